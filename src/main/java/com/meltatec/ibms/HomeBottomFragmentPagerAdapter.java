/*
 * Adds nothing to ViewPagerAdapter beyond a type of its own. The tabs appear in the order of the
 * fragment list given to the constructor.
 */
package com.meltatec.ibms;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meltatec.ibms.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * The five tabs of HomeBottom; the tabs rely on setUserVisibleHint (see ViewPagerAdapter).
 */
public class HomeBottomFragmentPagerAdapter extends ViewPagerAdapter {

    public HomeBottomFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
