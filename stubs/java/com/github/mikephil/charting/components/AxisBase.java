// Stands for MPAndroidChart (com.github.mikephil.charting), a small replacement with only what RhythmChartFragment uses.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** Range and look of one axis. Without a set minimum/maximum the chart takes them from the data. */
public abstract class AxisBase {
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    protected boolean customMaximum, customMinimum;
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean granularityEnabled = false;

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        mAxisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        mAxisMinimum = min;
    }

    /** Takes the range from the data where no range was set; a flat range is widened by 1 each way. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMinimum ? mAxisMinimum : dataMin;
        float max = customMaximum ? mAxisMaximum : dataMax;
        if (max - min == 0f) {
            max += 1f;
            min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    public float textSizePx(android.content.res.Resources res) {
        return textSize * res.getDisplayMetrics().scaledDensity;
    }

    public int textColorValue() {
        return textColor;
    }

    public boolean gridLines() {
        return drawGridLines;
    }
}
