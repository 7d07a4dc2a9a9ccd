package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** Stand-in for SmartRefreshLayout 1.0.x RefreshFooter: the members that widget.CustomFooter implements. */
public interface RefreshFooter {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    void onPullingUp(float percent, int offset, int footerHeight, int extendHeight);

    void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight);

    void onStartAnimator(RefreshLayout layout, int footerHeight, int extendHeight);

    /** Returns how many milliseconds the layout waits before it hides the footer. */
    int onFinish(RefreshLayout layout, boolean success);

    /** Tells the footer whether all data is loaded; true when it shows that itself. */
    boolean setLoadmoreFinished(boolean finished);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
