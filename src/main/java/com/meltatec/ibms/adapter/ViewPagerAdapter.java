/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per entry in list order.
 */
package com.meltatec.ibms.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of fragments. Built with BEHAVIOR_SET_USER_VISIBLE_HINT, so every page gets
 * setUserVisibleHint as it becomes (in)visible; the pages read getUserVisibleHint().
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Never null, because the setter swaps a null list for an empty one; getCount then returns 0
     * instead of throwing.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    /**
     * The behavior constant is deprecated in AndroidX, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        this(fm);
        setFragmentList(fragmentList);
    }

    public void setFragmentList(ArrayList<Fragment> fragmentList) {
        // The caller's list is kept by reference, not copied. Later changes to it show after the
        // next notifyDataSetChanged.
        this.fragmentList = fragmentList == null ? new ArrayList<>() : fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount. FragmentPagerAdapter caches fragments it has already
        // created, so replacing the list does not swap pages that already exist.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
