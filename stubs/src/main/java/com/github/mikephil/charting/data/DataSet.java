package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's DataSet: a labelled, coloured list of entries ordered by x, with
 * its axis side, visibility, highlight settings and value bounds.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    private String label;
    private int color = Color.rgb(140, 234, 255);
    private int highLightColor = Color.rgb(255, 187, 115);
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean visible = true;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;

    public DataSet(List<T> values, String label) {
        this.mValues = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    /** Appends an entry; a null entry is refused. */
    public boolean addEntry(T e) {
        if (e == null) {
            return false;
        }
        return mValues.add(e);
    }

    @Override
    public int getEntryCount() { return mValues.size(); }
    @Override
    public T getEntryForIndex(int index) { return mValues.get(index); }

    /** The entry whose x is nearest to xValue (the first of equals), or null when there are none. */
    @Override
    public T getEntryForXValue(float xValue, float closestToY) {
        // closestToY is ignored here; MPAndroidChart's DataSet binary-searches entries sorted by x
        // and, among those at the found x, takes the one whose y is nearest closestToY.
        T best = null;
        for (T e : mValues) {
            if (best == null || Math.abs(e.getX() - xValue) < Math.abs(best.getX() - xValue)) best = e;
        }
        return best;
    }

    private float bound(boolean x, boolean max) {
        float m = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (T e : mValues) m = max ? Math.max(m, x ? e.getX() : e.getY()) : Math.min(m, x ? e.getX() : e.getY());
        return m;
    }

    @Override
    public float getXMin() { return bound(true, false); }
    @Override
    public float getXMax() { return bound(true, true); }
    @Override
    public float getYMin() { return bound(false, false); }
    @Override
    public float getYMax() { return bound(false, true); }

    @Override
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    @Override
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getHighLightColor() { return highLightColor; }
    public void setHighLightColor(int color) { this.highLightColor = color; }
    @Override
    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }
    public void setAxisDependency(YAxis.AxisDependency dependency) { this.axisDependency = dependency; }
    @Override
    public boolean isVisible() { return visible; }
    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }
    @Override
    public boolean isHighlightEnabled() { return highlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { this.highlightEnabled = enabled; }
}
