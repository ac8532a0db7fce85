/*
 * Pages a list of children, one page per child, with each child's name as the tab title. The page
 * count is fixed when the adapter is constructed, so later changes to the list do not change it.
 * Every page is a new TestFragment with no arguments, so callers use getChildId or getChild to
 * find the child for a page.
 */
package com.lanrarel.mychild.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanrarel.mychild.fragments.TestFragment;
import com.lanrarel.mychild.model.Child;

import java.util.ArrayList;

public class ChildFragmentPagerAdapter extends FragmentPagerAdapter{
    public int PAGE_COUNT = 3;
    private ArrayList<Child> children = new ArrayList<>();
    private Context context;


    public ChildFragmentPagerAdapter(FragmentManager fm, Context context, ArrayList<Child> children) {
        super(fm);
        this.children = children;
        this.context = context;
        // Replaces the default of 3 with the list size. For example, two children give two pages.
        PAGE_COUNT = children.size();
    }

    // Number of pages, one per child
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        // The position is not passed on, so each page's fragment starts the same.
        return new TestFragment();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    // Returns the page title for the top indicator
    @Override
    public String getPageTitle(int position) {
        return children.get(position).getName().toString();
    }

    public String getChildId(int position){
        return children.get(position).getId();
    }

    public Child getChild(int position){
        return children.get(position);
    }
}
