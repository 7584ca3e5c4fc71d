/*
 * Serves a fixed list of fragments to a ViewPager by position, and labels each tab from the titles
 * array at the same index.
 */
package com.galnolia.runtogether.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment; the tab of page i shows titles[i]. Both fields must be set before the
 * adapter is given to the ViewPager.
 */
public final class SectionsPagerAdapter extends FragmentPagerAdapter {
    public String[] titles;
    public List<Fragment> fragments;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as no pages; getItem still needs the list to be set.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must be at least as long as fragments, or asking for the title of a later page
        // throws.
        return titles[position];
    }
}
