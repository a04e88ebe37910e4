/*
 * FragmentPagerAdapter over a fragment list supplied by the caller: page p is fragments.get(p),
 * and the page count is the list size.
 */
package com.quataren.exp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments, in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page's fragment only when its FragmentManager holds none
        // for that position yet, so each list entry is handed over once per page.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
