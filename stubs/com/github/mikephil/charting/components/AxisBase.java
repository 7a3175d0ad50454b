/*
 * Stand-in for MPAndroidChart (not served by any registry): only the members the app calls; the
 * chart draws each data set as a plain polyline.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum;
    public float mAxisMaximum;
    protected boolean customAxisMin;
    protected boolean customAxisMax;
    protected int labelCount = 6;
    protected int textColor = Color.BLACK;
    protected IAxisValueFormatter valueFormatter = (value, axis) -> String.valueOf(value);

    /** Takes the data's bounds where no bound was set. */
    public void calculate(float dataMin, float dataMax) {
        if (!customAxisMin) {
            mAxisMinimum = dataMin;
        }
        if (!customAxisMax) {
            mAxisMaximum = dataMax;
        }
        if (mAxisMinimum == mAxisMaximum) {
            mAxisMinimum -= 1;
            mAxisMaximum += 1;
        }
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        mAxisMaximum = max;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Labels are always spread evenly from the minimum to the maximum. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
