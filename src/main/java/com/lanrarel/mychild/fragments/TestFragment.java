package com.lanrarel.mychild.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrarel.mychild.R;
import com.lanrarel.mychild.model.Child;

/**
 * Responsibility: Test Main Fragment
 * 
 */
public class TestFragment extends Fragment {

	private View view;
    /**
     * The position and child are handed on in the arguments by newInstance() and read back in
     * onCreateView, so each instance keeps its own and a recreated one gets them again.
     */
    private Child child;
    private int position=0;
    private RecyclerView childDetailsContainer;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;


    public static TestFragment newInstance(int pos, Child child) {
        Bundle args = new Bundle();
        args.putInt("position", pos);
        args.putSerializable("child", child);
        TestFragment test = new TestFragment();
        test.setArguments(args);
        return test;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        child = (Child) getArguments().getSerializable("child");
        position = getArguments().getInt("position");

        view = inflater.inflate(R.layout.fragment_test, container, false);

        mPager = (ViewPager)view.findViewById(R.id.question_pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Items are created lazily, so jumping to position works only if it is below getCount().
        mPager.setCurrentItem(position);

        return view;
    }


    /**
     * Paging Adapter for fragments
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TestQuestionFragment test = new TestQuestionFragment();
            // Every page shows the child handed on to this fragment.
            return test.create(position,child);
        }

        @Override
        public int getCount() {
            // The page count follows the shared list held by AnsweredQuestionFragment. If that
            // list changes, notifyDataSetChanged() must be called, or the pager becomes
            // inconsistent.
            return (AnsweredQuestionFragment.getQuestionList()).size();
        }
    }


}
