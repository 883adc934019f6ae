package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's CombinedData: line, bar and scatter data in one chart. Its data
 * sets are those of the parts; a highlight's data index counts the present parts in the order
 * line, bar, scatter.
 */
public class CombinedData extends BarLineScatterCandleBubbleData<IBarLineScatterCandleBubbleDataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;
    private ScatterData scatterData;

    public CombinedData() { }

    public void setData(LineData data) {
        lineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        barData = data;
        notifyDataChanged();
    }

    public void setData(ScatterData data) {
        scatterData = data;
        notifyDataChanged();
    }

    public LineData getLineData() { return lineData; }
    public BarData getBarData() { return barData; }
    public ScatterData getScatterData() { return scatterData; }

    public List<BarLineScatterCandleBubbleData<?>> getAllData() {
        List<BarLineScatterCandleBubbleData<?>> all = new ArrayList<>();
        if (lineData != null) all.add(lineData);
        if (barData != null) all.add(barData);
        if (scatterData != null) all.add(scatterData);
        return all;
    }

    public BarLineScatterCandleBubbleData<?> getDataByIndex(int index) {
        List<BarLineScatterCandleBubbleData<?>> all = getAllData();
        return index < 0 || index >= all.size() ? null : all.get(index);
    }

    @Override
    protected void calcMinMax() {
        if (mDataSets == null) {
            mDataSets = new ArrayList<>();
        }
        mDataSets.clear();
        for (BarLineScatterCandleBubbleData<?> data : getAllData()) {
            data.calcMinMax();
            mDataSets.addAll(data.getDataSets());
        }
        super.calcMinMax();
    }

    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        BarLineScatterCandleBubbleData<?> data = getDataByIndex(highlight.getDataIndex());
        // An unknown part index falls back to the flat set list here; MPAndroidChart's
        // CombinedData searches only the indexed part and also requires the entry's y to match the
        // highlight's y, unless that y is NaN.
        return data == null ? super.getEntryForHighlight(highlight) : data.getEntryForHighlight(highlight);
    }
}
