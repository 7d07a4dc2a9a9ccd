/*
 * Adds nothing to ViewPagerAdapter beyond a type of its own for the BMS bottom pager. The pages
 * keep the order of the list passed in.
 */
package com.meltatec.ibms;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meltatec.ibms.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * The three pages of BMSBottom (see ViewPagerAdapter).
 */
public class BMSBottomFragmentPagerAdapter extends ViewPagerAdapter {

    public BMSBottomFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
