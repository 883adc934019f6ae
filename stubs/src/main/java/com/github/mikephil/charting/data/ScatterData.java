package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's ScatterData. */
public class ScatterData extends BarLineScatterCandleBubbleData<IScatterDataSet> {
    public ScatterData() { }
    public ScatterData(List<IScatterDataSet> dataSets) { super(dataSets); }
}
