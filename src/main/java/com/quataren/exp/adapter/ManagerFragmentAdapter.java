/*
 * Backs a four-tab pager of tender management lists. The compiling, inviting, invited and bids
 * fragments are created once in the constructor and held in a public array, so callers can reach
 * them directly.
 */
package com.quataren.exp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quataren.exp.activity.ManagerBaseFragment;
import com.quataren.exp.activity.ManagerBidsFragment;
import com.quataren.exp.activity.ManagerCompileFragment;
import com.quataren.exp.activity.ManagerInvitedFragment;
import com.quataren.exp.activity.ManagerInvitingFragment;

public class ManagerFragmentAdapter extends FragmentPagerAdapter {
    private static final String TAG = "ManagerFragmentAdapter";

    public ManagerBaseFragment[] fragments = null;


    public ManagerFragmentAdapter(FragmentManager fm) {
        super(fm);

        fragments = new ManagerBaseFragment[4];
        fragments[0] = new ManagerCompileFragment();
        fragments[1] = new ManagerInvitingFragment();
        fragments[2] = new ManagerInvitedFragment();
        fragments[3] = new ManagerBidsFragment();

    }

    @Override
    public Fragment getItem(int position) {
        // Indexes the array directly, so a position outside 0–3 throws
        // ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    @Override
    public int getCount() {
        // Fixed at 4 to match the array length set in the constructor.
        return 4;
    }
}
