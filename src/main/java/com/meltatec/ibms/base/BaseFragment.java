/*
 * Fragment base that calls CommonUtils.switchLanguage with its host activity when its view is
 * created and again each time the fragment starts, so the setting is reapplied whenever it comes
 * back into view.
 */
package com.meltatec.ibms.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meltatec.ibms.util.CommonUtils;

public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.switchLanguage(getActivity());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        CommonUtils.switchLanguage(getActivity());
    }

}
