/*
 * Stand-in for MPAndroidChart (not served by any registry): only the members the app calls; the
 * chart draws each data set as a plain polyline.
 */
package com.github.mikephil.charting.utils;

/** Zoom limits; the stand-in chart does not zoom, so they are only kept. */
public class ViewPortHandler {
    private float maxScaleX = Float.MAX_VALUE;

    public void setMaximumScaleX(float scale) {
        maxScaleX = scale;
    }
}
