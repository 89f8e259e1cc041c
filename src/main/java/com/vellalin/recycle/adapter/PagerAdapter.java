/*
 * Serves a fixed list of BaseFragment pages, with optional tab titles, to a ViewPager through
 * FragmentPagerAdapter. The constructors and setData differ only in which of the two lists they
 * fill. A null fragment list yields zero pages, and null titles yield empty tab labels.
 */
package com.vellalin.recycle.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.vellalin.recycle.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;
    private List<String> mTitles;

    public PagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public PagerAdapter(@NonNull FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public PagerAdapter(@NonNull FragmentManager fm, List<BaseFragment> fragments, String[] mTitles) {
        super(fm);
        this.fragments = fragments;
        // Arrays.asList gives a fixed-size list backed by the passed array, so later writes to
        // that array change the titles.
        this.mTitles = Arrays.asList(mTitles);
    }

    public PagerAdapter(@NonNull FragmentManager fm, List<BaseFragment> fragments, List<String> mTitles) {
        super(fm);
        this.fragments = fragments;
        this.mTitles = mTitles;
    }

    /**
     * Swaps both lists and notifies the pager. Titles must have at least as many entries as
     * fragments, or getPageTitle throws for the extra pages.
     */
    public void setData(List<BaseFragment> fragments, List<String> mTitles) {
        this.fragments = fragments;
        this.mTitles = mTitles;
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mTitles != null) {
            return mTitles.get(position);
        } else {
            return "";
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps the pager from calling getItem, which would otherwise
        // dereference null.
        return fragments == null ? 0 : fragments.size();
    }
}
