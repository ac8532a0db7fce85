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
     * The position and child are held in static fields set by newInstance(), not in arguments.
     * They are shared by every instance and are not restored if the process is recreated.
     */
    private static Child child;
    private static int position=0;
    private RecyclerView childDetailsContainer;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;


    public static TestFragment newInstance(int pos, Child child1) {
        TestFragment.position = pos;
        TestFragment.child = child1;
        TestFragment test = new TestFragment();
        return test;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_test, container, false);

        mPager = (ViewPager)view.findViewById(R.id.question_pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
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
            // The child comes from the static field, so every page shows the child passed to the
            // most recent newInstance() call.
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
