package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart's IDataSet: what charts and renderers read from a data set. */
public interface IDataSet<T extends Entry> {
    String getLabel();

    boolean isVisible();

    boolean isHighlightEnabled();

    int getColor();

    YAxis.AxisDependency getAxisDependency();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The entry whose x is closest to xValue, or null when the set is empty. */
    T getEntryForXValue(float xValue, float closestToY);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
