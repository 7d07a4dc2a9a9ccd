package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart 2.x BarEntry(float val, int xIndex), one bar of MileageStatistics' chart. */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
