package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's CombinedChartRenderer: one sub-renderer per present data part, in
 * the order bar, line, scatter; each gets the highlights of its part.
 */
public class CombinedChartRenderer extends DataRenderer {
    protected List<DataRenderer> mRenderers = new ArrayList<>();
    private final CombinedChart chart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.chart = chart;
        createRenderers();
    }

    /** Rebuilds the sub-renderers for the chart's current data. */
    public void createRenderers() {
        // The order is fixed here; MPAndroidChart's renderer follows the chart's draw order
        // setting.
        mRenderers.clear();
        if (chart.getBarData() != null) mRenderers.add(new BarChartRenderer(chart, mAnimator, mViewPortHandler));
        if (chart.getLineData() != null) mRenderers.add(new LineChartRenderer(chart, mAnimator, mViewPortHandler));
        if (chart.getScatterData() != null) mRenderers.add(new ScatterChartRenderer(chart, mAnimator, mViewPortHandler));
    }

    public List<DataRenderer> getSubRenderers() { return mRenderers; }
    @Override
    public void drawData(Canvas c) { for (DataRenderer r : mRenderers) r.drawData(c); }
    @Override
    public void drawExtras(Canvas c) { for (DataRenderer r : mRenderers) r.drawExtras(c); }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        if (chart.getCombinedData() == null) {
            return;
        }
        for (DataRenderer r : mRenderers) {
            BarLineScatterCandleBubbleData<?> part = r instanceof BarChartRenderer ? chart.getBarData()
                    : r instanceof LineChartRenderer ? chart.getLineData()
                    : r instanceof ScatterChartRenderer ? chart.getScatterData() : null;
            int dataIndex = part == null ? -1 : chart.getCombinedData().getAllData().indexOf(part);
            List<Highlight> mine = new ArrayList<>();
            for (Highlight h : indices) {
                // A sub-renderer whose part is not found gets every highlight here;
                // MPAndroidChart's CombinedChartRenderer gives it only those with data index -1.
                if (dataIndex < 0 || h.getDataIndex() == dataIndex || h.getDataIndex() == -1) mine.add(h);
            }
            r.drawHighlighted(c, mine.toArray(new Highlight[0]));
        }
    }
}
