package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x YAxis: a value axis from 0 with an optional fixed top and a label count. */
public class YAxis extends AxisBase {

    private float axisMaxValue = Float.NaN;
    private int labelCount = 6;
    private boolean forceLabelCount;

    /** The top that setAxisMaxValue fixed, or NaN when the chart takes it from its data. */
    public float getAxisMaxValue() {
        return axisMaxValue;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelCount() {
        return forceLabelCount;
    }

    /** At most count labels from 0 up to the top, at round steps unless force asks for exactly count. */
    public void setLabelCount(int count, boolean force) {
        // Only a lower bound of 2 is applied here, unlike MPAndroidChart, which also caps the
        // count at 25.
        labelCount = Math.max(2, count);
        forceLabelCount = force;
    }
}
