/*
 * Stand-in for MPAndroidChart (not served by any registry): only the members the app calls; the
 * chart draws each data set as a plain polyline.
 */
package com.github.mikephil.charting.components;

/** The chart's legend; never drawn by this stand-in. */
public class Legend extends ComponentBase {
}
