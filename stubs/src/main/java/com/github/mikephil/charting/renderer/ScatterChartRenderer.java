package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ScatterDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Stand-in for MPAndroidChart's ScatterChartRenderer: a dot or square per entry, a ring on highlight. */
public class ScatterChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected ScatterDataProvider mChart;

    public ScatterChartRenderer(ScatterDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        ScatterData data = mChart.getScatterData();
        if (data == null) return;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IScatterDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            float half = set.getScatterShapeSize() / 2f;
            mRenderPaint.setColor(set.getColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                float[] p = pixel(mChart.getTransformer(set.getAxisDependency()), set.getEntryForIndex(j));
                if (!mViewPortHandler.isInBounds(p[0], p[1])) continue;
                // Any shape but the circle becomes a square; the library draws triangles, crosses
                // and the other shapes through shape renderers.
                if (set.getScatterShape() == ScatterChart.ScatterShape.CIRCLE) c.drawCircle(p[0], p[1], half, mRenderPaint);
                else c.drawRect(p[0] - half, p[1] - half, p[0] + half, p[1] + half, mRenderPaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        ScatterData data = mChart.getScatterData();
        if (data == null) return;
        for (Highlight high : indices) {
            IScatterDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            Entry e = set == null || !set.isHighlightEnabled() ? null : set.getEntryForXValue(high.getX(), high.getY());
            if (e == null) continue;
            float[] p = pixel(mChart.getTransformer(set.getAxisDependency()), e);
            high.setDraw(p[0], p[1]);
            // The library marks a highlight with crosshair lines instead of a ring.
            mHighlightPaint.setColor(set.getHighLightColor());
            c.drawCircle(p[0], p[1], set.getScatterShapeSize() / 2f + 2f, mHighlightPaint);
        }
    }
}
