/*
 * Builds its four child views in code inside a RelativeLayout, without a layout file. Sizes come
 * from dp, and each tap goes first to the optional listener. Every setter works on a field made in
 * the constructor, so they can be called in any order after construction.
 */
package com.meltatec.ibms.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltatec.ibms.R;

/**
 * Title bar: back icon (id iv_back) on the left, a centred title, and on the right a text or an
 * image. The setters return the view so calls chain. Taps report MODE_BACK or MODE_RIGHT.
 */
public class QSTitleNavigationView extends RelativeLayout {

    public static final int MODE_BACK = 1;
    public static final int MODE_RIGHT = 2;

    public interface OnTitleClickListener {
        void onTitleClick(int mode);
    }

    private ImageView ivBack;
    private ImageView ivRight;
    private TextView tvTitle;
    private TextView tvRight;
    private Activity autoFinishActivity;
    private OnTitleClickListener onTitleClickListener;

    public QSTitleNavigationView(Context context) {
        this(context, null);
    }

    public QSTitleNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QSTitleNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int pad = dp(12);
        setMinimumHeight(dp(48));

        ivBack = new ImageView(context);
        // The fixed id lets outside code find the back icon with findViewById(R.id.iv_back).
        ivBack.setId(R.id.iv_back);
        ivBack.setImageResource(R.drawable.abc_ic_ab_back_material);
        ivBack.setColorFilter(Color.parseColor("#FF333333"));
        ivBack.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_START);
        lp.addRule(CENTER_VERTICAL);
        addView(ivBack, lp);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.parseColor("#FF333333"));
        tvTitle.setSingleLine(true);
        tvTitle.setGravity(Gravity.CENTER);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred on the whole bar and not between the side views, so a long
        // single-line title can run under them.
        lp.addRule(CENTER_IN_PARENT);
        addView(tvTitle, lp);

        tvRight = new TextView(context);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvRight.setTextColor(Color.parseColor("#FF333333"));
        tvRight.setPadding(pad, pad, pad, pad);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_END);
        lp.addRule(CENTER_VERTICAL);
        addView(tvRight, lp);

        ivRight = new ImageView(context);
        ivRight.setPadding(pad, pad, pad, pad);
        ivRight.setVisibility(GONE);
        // This is a copy of the right text's params, so the image takes the same place at the
        // right end. It starts GONE and only setTitleRightImage shows it. The text stays as set
        // unless setTitleRightTextVisible hides it.
        addView(ivRight, new LayoutParams(lp));

        // The listener hears MODE_BACK before the activity finishes, so it can still act on that
        // activity.
        ivBack.setOnClickListener(v -> {
            if (onTitleClickListener != null) onTitleClickListener.onTitleClick(MODE_BACK);
            if (autoFinishActivity != null) autoFinishActivity.finish();
        });
        View.OnClickListener right = v -> {
            if (onTitleClickListener != null) onTitleClickListener.onTitleClick(MODE_RIGHT);
        };
        tvRight.setOnClickListener(right);
        ivRight.setOnClickListener(right);
    }

    public QSTitleNavigationView getInstance() {
        return this;
    }

    /**
     * A tap on the back icon finishes the activity.
     */
    public QSTitleNavigationView setAutoFinish(Activity activity) {
        // Passing null turns the automatic finish off again.
        autoFinishActivity = activity;
        return this;
    }

    public QSTitleNavigationView setTitleCenterText(String text) {
        tvTitle.setText(text);
        return this;
    }

    public QSTitleNavigationView setTitleRightText(String text) {
        tvRight.setText(text);
        return this;
    }

    public QSTitleNavigationView setTitleRightTextVisible(int visibility) {
        tvRight.setVisibility(visibility);
        return this;
    }

    public QSTitleNavigationView setTitleRightImage(int resId) {
        ivRight.setImageResource(resId);
        // Any earlier image is replaced and the view becomes visible; nothing in this class hides
        // it again.
        ivRight.setVisibility(VISIBLE);
        return this;
    }

    public QSTitleNavigationView setOnTitleClickListener(OnTitleClickListener listener) {
        onTitleClickListener = listener;
        return this;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 12 dp at density 2.75 is 33 + 0.5, cut to 33 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
