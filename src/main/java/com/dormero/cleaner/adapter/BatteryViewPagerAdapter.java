/*
 * Pages through a supplied list of fragments: page i is fragments[i], and a null list gives zero
 * pages.
 */
package com.dormero.cleaner.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class BatteryViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The empty default is replaced by the constructor argument, which may be null.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public BatteryViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }
}
