/*
 * Builds the dialog and its wheels on the first show() and reuses them until onDestroy(), while
 * mSelected holds the moment being picked. Each wheel change goes to onWheelChanged(), which
 * writes the wheels into mSelected, and then to refresh(), which clamps it and rebuilds every
 * wheel's range from it; confirm reports mSelected. Setters take effect at the next show(). With
 * precise time off, the hour and minute wheels are hidden and the day starts at midnight, though
 * the clamp can still move it to begin's time.
 */
package com.meltatec.ibms.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A bottom dialog of wheels (year, month, day and, with precise time, hour and minute) limited
 * to [begin, end]. Confirm reports the picked moment in milliseconds through Callback.
 * Its views carry the tags "year", "month", "day", "hour", "minute", "cancel" and "confirm".
 */
public class CustomDatePicker {

    /**
     * Receives the confirmed moment in epoch milliseconds; it is not called on cancel or on any
     * other dismissal.
     */
    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Context mContext;
    private final Callback mCallback;
    private final long mBeginTime, mEndTime;
    /**
     * The moment being picked, shared by show(), onWheelChanged(), refresh() and the confirm
     * button; it is the only value the callback gets.
     */
    private final Calendar mSelected = Calendar.getInstance();
    /**
     * Defaults: cancelable, looping wheels and the open animation are on, and precise time is off.
     */
    private boolean mCancelable = true, mCanShowPreciseTime, mScrollLoop = true, mCanShowAnim = true;
    private Dialog mDialog;
    private NumberPicker mYear, mMonth, mDay, mHour, mMinute;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mContext = context;
        mCallback = callback;
        // min and max order the bounds, so passing them in reverse gives the same range.
        mBeginTime = Math.min(beginTimestamp, endTimestamp);
        mEndTime = Math.max(beginTimestamp, endTimestamp);
    }

    /**
     * Dates as "yyyy-MM-dd HH:mm".
     */
    public CustomDatePicker(Context context, Callback callback, String beginDateStr, String endDateStr) {
        // A string that does not parse becomes 0, the epoch, for that bound; an unparsable begin
        // therefore opens the range back to the epoch.
        this(context, callback, DateFormatUtils.str2Long(beginDateStr, true), DateFormatUtils.str2Long(endDateStr, true));
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
    }

    public void setScrollLoop(boolean scrollLoop) {
        mScrollLoop = scrollLoop;
    }

    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    /**
     * Opens the dialog on the given moment, brought into [begin, end].
     */
    public void show(long timestamp) {
        // Built once; later calls reuse the same dialog and wheels, so only the settings below are
        // applied again.
        if (mDialog == null) initDialog();
        mSelected.setTimeInMillis(timestamp);
        // Without precise time the day starts at midnight; if begin falls later on that day,
        // refresh() moves the selection up to begin itself.
        if (!mCanShowPreciseTime) {
            mSelected.set(Calendar.HOUR_OF_DAY, 0);
            mSelected.set(Calendar.MINUTE, 0);
        }
        // Seconds and milliseconds are dropped because no wheel shows them, so two picks of the
        // same minute report the same value.
        mSelected.set(Calendar.SECOND, 0);
        mSelected.set(Calendar.MILLISECOND, 0);
        mHour.setVisibility(mCanShowPreciseTime ? View.VISIBLE : View.GONE);
        mMinute.setVisibility(mCanShowPreciseTime ? View.VISIBLE : View.GONE);
        mDialog.setCancelable(mCancelable);
        mDialog.setCanceledOnTouchOutside(mCancelable);
        // An animation of 0 means the dialog opens without one.
        mDialog.getWindow().setWindowAnimations(mCanShowAnim ? android.R.style.Animation_InputMethod : 0);
        // Runs before show() so the wheels open with their ranges and values already set.
        refresh();
        mDialog.show();
    }

    /**
     * After this the next show() builds a new dialog, since initDialog() runs whenever mDialog is
     * null.
     */
    public void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void initDialog() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button(android.R.string.cancel, "cancel");
        TextView confirm = button(android.R.string.ok, "confirm");
        bar.addView(cancel);
        // A zero-width view with weight 1 takes the spare width, pushing confirm to the right end
        // of the bar.
        bar.addView(new View(mContext), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(mContext);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        // Wheels go left to right in this order; hour and minute are always built and only hidden
        // by show().
        mYear = wheel(wheels, "year");
        mMonth = wheel(wheels, "month");
        mDay = wheel(wheels, "day");
        mHour = wheel(wheels, "hour");
        mMinute = wheel(wheels, "minute");
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Cancel only dismisses; the callback is not called.
        cancel.setOnClickListener(v -> mDialog.dismiss());
        confirm.setOnClickListener(v -> {
            // By now refresh() has already clamped mSelected, so the reported moment always lies
            // in [begin, end].
            mDialog.dismiss();
            if (mCallback != null) mCallback.onTimeSelected(mSelected.getTimeInMillis());
        });
    }

    private TextView button(int textRes, String tag) {
        TextView tv = new TextView(mContext);
        tv.setText(textRes);
        tv.setTag(tag);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#FF0384E6"));
        // Converts 14 dp to pixels with the screen density, for example 42 px at density 3.0.
        int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private NumberPicker wheel(LinearLayout parent, String tag) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setTag(tag);
        // Blocking descendant focus keeps the picker's text field from taking focus and opening a
        // keyboard, so values change only by scrolling.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Every wheel but the year shows two digits, for example 5 as "05".
        if (!"year".equals(tag)) picker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        // All wheels share one handler, which reads all five wheels each time, so it does not
        // matter which one moved.
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
        // Weight 1 on each wheel gives the visible wheels equal widths.
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void onWheelChanged() {
        // The day goes to 1 before the year and month change, so a day past the new month's end
        // cannot roll the lenient Calendar forward: from day 31, choosing month 2 would otherwise
        // land in month 3.
        mSelected.set(Calendar.DAY_OF_MONTH, 1);
        mSelected.set(Calendar.YEAR, mYear.getValue());
        // The month wheel shows 1..12 while Calendar.MONTH is 0..11.
        mSelected.set(Calendar.MONTH, mMonth.getValue() - 1);
        // Keeps the day wheel's number unless the new month is shorter, in which case day 31 in a
        // 30-day month becomes 30.
        mSelected.set(Calendar.DAY_OF_MONTH, Math.min(mDay.getValue(), mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // Without precise time, hour and minute keep what mSelected already held, which is
        // midnight or begin's time after a clamp.
        if (mCanShowPreciseTime) {
            mSelected.set(Calendar.HOUR_OF_DAY, mHour.getValue());
            mSelected.set(Calendar.MINUTE, mMinute.getValue());
        }
        refresh();
    }

    /**
     * Brings the selection into [begin, end] and narrows each wheel to what the wheels left of it allow.
     */
    private void refresh() {
        // Clamps the selection to [mBeginTime, mEndTime]; every field below is read after this, so
        // the wheels always show a moment in range.
        mSelected.setTimeInMillis(Math.max(mBeginTime, Math.min(mEndTime, mSelected.getTimeInMillis())));
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(mBeginTime);
        Calendar e = Calendar.getInstance();
        e.setTimeInMillis(mEndTime);
        int y = mSelected.get(Calendar.YEAR), m = mSelected.get(Calendar.MONTH), d = mSelected.get(Calendar.DAY_OF_MONTH);
        int h = mSelected.get(Calendar.HOUR_OF_DAY);
        // Each flag holds only while every larger field matches begin (the b flags) or end (the e
        // flags); for example, bm means the same year and month as begin. Only then does the next
        // wheel start at begin's value or stop at end's.
        boolean by = y == b.get(Calendar.YEAR), ey = y == e.get(Calendar.YEAR);
        boolean bm = by && m == b.get(Calendar.MONTH), em = ey && m == e.get(Calendar.MONTH);
        boolean bd = bm && d == b.get(Calendar.DAY_OF_MONTH), ed = em && d == e.get(Calendar.DAY_OF_MONTH);
        boolean bh = bd && h == b.get(Calendar.HOUR_OF_DAY), eh = ed && h == e.get(Calendar.HOUR_OF_DAY);
        setRange(mYear, b.get(Calendar.YEAR), e.get(Calendar.YEAR), y);
        // Example: begin is day 15 at 10:30, and the selection is in begin's year and month on day
        // 20. The month wheel starts at begin's month, the day wheel at 15, and because bd is
        // false, hour and minute span 0..23 and 0..59.
        setRange(mMonth, by ? b.get(Calendar.MONTH) + 1 : 1, ey ? e.get(Calendar.MONTH) + 1 : 12, m + 1);
        // Away from the end month, the day's upper limit is the selected month's length, for
        // example 29 for February in a leap year.
        setRange(mDay, bm ? b.get(Calendar.DAY_OF_MONTH) : 1, em ? e.get(Calendar.DAY_OF_MONTH) : mSelected.getActualMaximum(Calendar.DAY_OF_MONTH), d);
        setRange(mHour, bd ? b.get(Calendar.HOUR_OF_DAY) : 0, ed ? e.get(Calendar.HOUR_OF_DAY) : 23, h);
        setRange(mMinute, bh ? b.get(Calendar.MINUTE) : 0, eh ? e.get(Calendar.MINUTE) : 59, mSelected.get(Calendar.MINUTE));
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // The order keeps min <= max at every step. When the new min lies above the current max
        // (old range 1..12, new range 15..31), max is raised first. Otherwise min goes first, and
        // the new max, being at least the new min, is never below it.
        if (min > picker.getMaxValue()) {
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        // The value is set after the range because it must lie inside it; it always does, since
        // refresh() takes it from the clamped selection.
        picker.setValue(value);
        // Applied again on every range change, since the range differs from one call to the next.
        picker.setWrapSelectorWheel(mScrollLoop);
    }
}
