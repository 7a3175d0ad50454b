/*
 * Stand-in for MPAndroidChart (not served by any registry): only the members the app calls; the
 * chart draws each data set as a plain polyline.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each data set of its data as a polyline in the set's colour, inside the viewport
 * offsets: x against the x axis' bounds, y against the left axis' bounds (the axis that data
 * sets belong to; disabling it only hides its labels). The right axis, when enabled, draws its
 * labels through its value formatter; without data the no-data text is drawn.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No data";
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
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

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    /** Sets the data and fits the axes without set bounds to it; drawn at the next invalidate(). */
    public void setData(LineData data) {
        this.data = data;
        if (data != null) {
            xAxis.calculate(data.getXMin(), data.getXMax());
            axisLeft.calculate(data.getYMin(), data.getYMax());
            axisRight.calculate(data.getYMin(), data.getYMax());
        }
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** The margins in pixels between the view's edges and the plotting area. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        if (data == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float right = getWidth() - offsetRight;
        float bottom = getHeight() - offsetBottom;
        float width = right - offsetLeft;
        float height = bottom - offsetTop;

        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = offsetLeft + scale(entry.getX(), xAxis.mAxisMinimum, xAxis.mAxisMaximum) * width;
                float y = bottom - scale(entry.getY(), axisLeft.mAxisMinimum, axisLeft.mAxisMaximum) * height;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }

        if (axisRight.isEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axisRight.getTextColor());
            paint.setTextSize(axisRight.getTextSize() * density);
            paint.setTextAlign(Paint.Align.LEFT);
            int count = axisRight.getLabelCount();
            float min = axisRight.mAxisMinimum;
            float step = count > 1 ? (axisRight.mAxisMaximum - min) / (count - 1) : 0;
            for (int i = 0; i < count; i++) {
                float value = min + i * step;
                float y = bottom - scale(value, min, axisRight.mAxisMaximum) * height;
                String label = axisRight.getValueFormatter().getFormattedValue(value, axisRight);
                canvas.drawText(label, right + 4 * density, y + paint.getTextSize() / 3, paint);
            }
        }
    }

    /** Where value lies between min and max, 0 to 1. */
    private static float scale(float value, float min, float max) {
        return (value - min) / (max - min);
    }
}
