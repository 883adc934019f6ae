package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;

/** Stand-in for MPAndroidChart's IScatterDataSet. */
public interface IScatterDataSet extends IBarLineScatterCandleBubbleDataSet<Entry> {
    float getScatterShapeSize();

    /**
     * MPAndroidChart's interface has no such getter and gives a shape renderer instead.
     */
    ScatterChart.ScatterShape getScatterShape();
}
