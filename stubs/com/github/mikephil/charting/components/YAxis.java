/*
 * Stand-in for MPAndroidChart (not served by any registry): only the members the app calls; the
 * chart draws each data set as a plain polyline.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float textSize = 10f;

    public void setDrawZeroLine(boolean enabled) {
    }

    /** The labels' text size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public void setAxisMaxValue(float max) {
        setAxisMaximum(max);
    }

    public void setYOffset(float offset) {
    }

    public void setSpaceBottom(float percent) {
    }
}
