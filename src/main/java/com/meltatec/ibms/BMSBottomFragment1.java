/*
 * Static page of the BMS bottom pager with no logic or state: it only inflates
 * bms_bottom_fragment1, and attachToRoot is false because the pager attaches it.
 */
package com.meltatec.ibms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BMSBottomFragment1 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bms_bottom_fragment1, container, false);
    }
}
