package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 2.x AxisBase: an axis that can be hidden and draw grid lines. */
public abstract class AxisBase {

    private boolean enabled = true;
    private boolean drawGridLines = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
