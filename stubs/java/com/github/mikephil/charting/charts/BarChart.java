/*
 * Draws one data set with no touch handling in this stub, so taps, highlighting, zoom and drag do
 * nothing, unlike MPAndroidChart, whose BarChart highlights a tapped bar and can scale and drag by
 * default.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.x BarChart (MileageStatistics' daily mileage chart): a View that keeps its data,
 * axes, legend and description and draws the bars with their values and x labels, or the no-data text.
 */
public class BarChart extends View {

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private BarData data;
    private String noDataText = "No chart data available.";
    private String description = "Description";
    private float descriptionTextSize = 8f;
    private int descriptionColor = Color.BLACK;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float phaseY = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** This chart never zooms, so there is no scaling to turn on or off. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setDescriptionTextSize(float size) {
        descriptionTextSize = size;
    }

    public void setDescriptionColor(int color) {
        descriptionColor = color;
    }

    /** Grows the bars from the x axis to their values over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private boolean hasData() {
        return data != null && data.getDataSet() != null && !data.getDataSet().getEntries().isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        if (!hasData()) {
            paint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        List<String> labels = data.getXVals();
        float textSize = 10 * density;
        float valueSize = set.getValueTextSize() * density;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float labelSpace = 0;
        paint.setTextSize(textSize);
        if (xAxis.isEnabled() && labels != null) {
            double angle = Math.toRadians(Math.abs(xAxis.getLabelRotationAngle()));
            for (String l : labels) {
                float w = paint.measureText(l == null ? "" : l);
                labelSpace = Math.max(labelSpace, (float) (w * Math.sin(angle) + textSize * Math.cos(angle)));
            }
            labelSpace += 4 * density;
        }
        float max = axisLeft.getAxisMaxValue();
        if (Float.isNaN(max) || max <= 0) {
            // The top here is the largest bar value itself, unlike MPAndroidChart, whose YAxis
            // adds 10% top space above the data's maximum by default.
            max = 0;
            for (BarEntry e : entries) max = Math.max(max, e.getVal());
            if (max <= 0) max = 1;
        }
        float step = labelStep(max, axisLeft);
        float labelWidth = 0;
        for (int i = 0; i * step <= max * 1.0001f; i++) labelWidth = Math.max(labelWidth, paint.measureText(format(i * step)));
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth + 8 * density : 4 * density);
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelWidth + 8 * density : 4 * density);
        float legendSpace = legend.isEnabled() ? textSize * 2 : 0;
        float descSpace = description == null || description.isEmpty() ? 0 : descriptionTextSize * density * 1.5f;
        float top = getPaddingTop() + valueSize * 1.5f + (bottom ? 0 : labelSpace);
        float bot = getHeight() - getPaddingBottom() - (bottom ? labelSpace : 0) - Math.max(legendSpace, descSpace);
        RectF content = viewPortHandler.getContentRect();
        content.set(left, top, right, bot);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(gridBackgroundColor);
        canvas.drawRect(content, paint);

        paint.setColor(Color.GRAY);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) continue;
            boolean isLeft = axis == axisLeft;
            paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float axisStep = labelStep(max, axis);
            for (int i = 0; i * axisStep <= max * 1.0001f; i++) {
                float v = i * axisStep;
                float y = bot - (bot - top) * v / max;
                canvas.drawText(format(v), isLeft ? left - 4 * density : right + 4 * density, y + textSize / 3, paint);
                if (axis.isDrawGridLinesEnabled()) canvas.drawLine(left, y, right, y, paint);
            }
            canvas.drawLine(isLeft ? left : right, top, isLeft ? left : right, bot, paint);
        }

        int slots = Math.max(labels == null ? 0 : labels.size(), entries.size());
        float slot = (right - left) / slots;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float cx = left + slot * (e.getXIndex() + 0.5f);
            float barTop = bot - (bot - top) * Math.min(e.getVal() / max, 1f) * phaseY;
            paint.setColor(set.getColor());
            canvas.drawRect(cx - slot * 0.425f, barTop, cx + slot * 0.425f, bot, paint);
            String text = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(e.getVal(), e, 0, viewPortHandler) : format(e.getVal());
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(valueSize);
            canvas.drawText(text, cx, barTop - valueSize / 3, paint);
            paint.setTextSize(textSize);
        }

        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled() && labels != null) {
            float angle = xAxis.getLabelRotationAngle();
            paint.setTextAlign(angle < 0 ? Paint.Align.RIGHT : angle > 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
            // Every label is drawn here even when neighbours overlap, unlike MPAndroidChart, which
            // skips x labels that would not fit.
            for (int i = 0; i < labels.size(); i++) {
                float cx = left + slot * (i + 0.5f);
                float y = bottom ? bot + textSize + 2 * density : top - 4 * density;
                canvas.save();
                canvas.rotate(angle, cx, y - textSize / 2);
                canvas.drawText(labels.get(i) == null ? "" : labels.get(i), cx, y, paint);
                canvas.restore();
                if (xAxis.isDrawGridLinesEnabled()) canvas.drawLine(cx, top, cx, bot, paint);
            }
            canvas.drawLine(left, bottom ? bot : top, right, bottom ? bot : top, paint);
        }

        float baseY = getHeight() - getPaddingBottom() - textSize / 2;
        if (legend.isEnabled() && set.getLabel() != null && !set.getLabel().isEmpty()) {
            float x = getPaddingLeft() + 4 * density;
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, baseY - textSize / 3 - density, x + textSize, baseY - textSize / 3 + density, paint);
            } else if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + textSize / 2, baseY - textSize / 3, textSize / 2, paint);
            } else {
                canvas.drawRect(x, baseY - textSize * 0.8f, x + textSize, baseY + textSize * 0.2f, paint);
            }
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), x + textSize * 1.5f, baseY, paint);
        }
        if (descSpace > 0) {
            paint.setColor(descriptionColor);
            paint.setTextSize(descriptionTextSize * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * density, baseY, paint);
        }
    }

    /** Distance between y labels: the top split evenly when forced, otherwise the next round step (1, 2, 2.5 or 5 x 10^n). */
    private static float labelStep(float max, YAxis axis) {
        float raw = max / (axis.getLabelCount() - 1);
        if (axis.isForceLabelCount()) return raw;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        for (float f : new float[]{1f, 2f, 2.5f, 5f}) {
            if (f * magnitude >= raw) return f * magnitude;
        }
        return 10 * magnitude;
    }

    private static String format(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100f);
    }
}
