/*
 * Binds HomeBottomFragment3 to its layout with ButterKnife. The scan icon becomes both the ivScan
 * field and a debounced click target that forwards to onClick, and four more views fill the
 * fragment's fields. unbind may run once: it nulls those five fields and removes the scan icon's
 * listener.
 */
package com.meltatec.ibms;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeBottomFragment3_ViewBinding implements Unbinder {
    private HomeBottomFragment3 target;

    private View ivScanView;

    public HomeBottomFragment3_ViewBinding(final HomeBottomFragment3 target, View source) {
        this.target=target;

        View view;
        // ivScan is both a field and a click target, so it is looked up once without a type and
        // then cast, and the error description names both uses.
        view=Utils.findRequiredView(source,R.id.ivScan,"field 'ivScan' and method 'onClick'");
        target.ivScan=Utils.castView(view,R.id.ivScan,"field 'ivScan'",ImageView.class);
        // Kept only so unbind can detach the listener.
        ivScanView=view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.progressBar =Utils.findRequiredViewAsType(source,R.id.progressBar,"field 'progressBar'",ProgressBar.class);
        target.etSearch =Utils.findRequiredViewAsType(source,R.id.etSearch,"field 'etSearch'",EditText.class);
        target.rlAlertDetail=Utils.findRequiredViewAsType(source,R.id.rlAlertDetail,"field 'rlAlertDetail'",RelativeLayout.class);
        // The field rlRoot comes from id rl_root; the fragment's initData empties this container
        // and fills it with each new WebView.
        target.rlRoot=Utils.findRequiredViewAsType(source,R.id.rl_root,"field 'rlRoot'",RelativeLayout.class);
    }

    @Override
    public void unbind() {
        HomeBottomFragment3 target=this.target;
        // A null target means unbind already ran, and ivScanView has already been cleared.
        if (target==null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target=null;

        target.ivScan = null;
        target.progressBar = null;
        target.etSearch = null;
        target.rlAlertDetail = null;
        target.rlRoot = null;

        ivScanView.setOnClickListener(null);
        ivScanView=null;
    }
}
