package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's BarDataSet: bar border and highlight look. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float barBorderWidth;
    private int barBorderColor;
    private int highLightAlpha = 120;

    /**
     * Keeps DataSet's orange highlight colour; MPAndroidChart's BarDataSet constructor resets it
     * to black.
     */
    public BarDataSet(List<BarEntry> values, String label) { super(values, label); }
    public void setBarBorderWidth(float width) { barBorderWidth = width; }
    @Override
    public float getBarBorderWidth() { return barBorderWidth; }
    public void setBarBorderColor(int color) { barBorderColor = color; }
    @Override
    public int getBarBorderColor() { return barBorderColor; }

    /** Alpha (0-255) of the highlight drawn over a selected bar. */
    public void setHighLightAlpha(int alpha) { highLightAlpha = alpha; }
    @Override
    public int getHighLightAlpha() { return highLightAlpha; }
}
