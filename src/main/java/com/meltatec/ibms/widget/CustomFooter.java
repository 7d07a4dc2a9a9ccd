/*
 * Builds a loading footer for a SmartRefresh layout entirely in code: a centred horizontal row
 * holding a 24dp frame-animation icon and small gray text, on a light gray background with a 50dp
 * minimum height. Both animations are started once in the constructor rather than from the refresh
 * callbacks. Of the callbacks, only onFinish, getSpinnerStyle, getView, isSupportHorizontalDrag
 * and setLoadmoreFinished do anything, and each returns a fixed value. The rest leave the view
 * unchanged.
 */
package com.meltatec.ibms.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.meltatec.ibms.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class CustomFooter extends LinearLayout implements RefreshFooter {

    private TextView textView;
    private ImageView mAnimView;

    private LinearLayout linearLayout;

    public CustomFooter(Context context) {
        // Delegates with null attrs, so all styling comes from the two-argument constructor.
        this(context, null);
    }

    public CustomFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.setGravity(Gravity.CENTER);
        // An eight-digit string is read as ARGB, so the leading ff makes the background fully
        // opaque.
        this.setBackgroundColor(Color.parseColor("#fff0f0f0"));
        linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(HORIZONTAL);

//        init anim
        mAnimView = new ImageView(context);
        mAnimView.setBackgroundResource(R.drawable.animation_footer_cutom);
        // dp2px converts to pixels here, so the icon stays 24dp square on any screen density.
        linearLayout.addView(mAnimView, DensityUtil.dp2px(24), DensityUtil.dp2px(24));

//        text
        textView = new TextView(context);
        textView.setText(context.getString(R.string.loadingFromInternet));
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(13);
        linearLayout.addView(textView);

        this.addView(linearLayout);
        this.setMinimumHeight(DensityUtil.dp2px(50));

        // The cast only succeeds if the background resource is an animation-list; any other
        // drawable type throws ClassCastException during construction.
        AnimationDrawable drawable = (AnimationDrawable) mAnimView.getBackground();
        // Nothing in this class stops the drawable, so it keeps cycling for the life of the view.
        if(!drawable.isRunning()) {
            drawable.start();
        }

        // The entrance animation plays once when the footer is created, not on each load-more.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.footer_in_translate_top);
        textView.startAnimation(animation);

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onPullingUp(float percent, int offset, int height, int max) {

    }

    @Override
    public void onPullReleasing(float percent, int offset, int height, int max) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int footerHeight, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The refresh layout waits this many milliseconds, here 500, before it completes the
        // finish step.
        return 500;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the footer move up with the content instead of staying fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLoadmoreFinished(boolean success) {
        // Returning false tells the layout that this footer does not switch to a "no more data"
        // display.
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }

}
