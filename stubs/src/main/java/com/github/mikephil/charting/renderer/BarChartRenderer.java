package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Stand-in for MPAndroidChart's BarChartRenderer: filled bars from 0 to y, a translucent overlay on highlight. */
public class BarChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected BarDataProvider mChart;
    private final RectF rect = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    /** Sets rect to the bar of an entry. */
    private void barRect(IBarDataSet set, BarEntry e, float barWidth) {
        float[] pts = {e.getX() - barWidth / 2f, e.getY() * mAnimator.getPhaseY(), e.getX() + barWidth / 2f, 0f};
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        rect.set(pts[0], Math.min(pts[1], pts[3]), pts[2], Math.max(pts[1], pts[3]));
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (IBarDataSet set : data.getDataSets()) {
            // Every entry is drawn whatever the animator's x phase; MPAndroidChart's renderer
            // feeds only that fraction of the entries to its bar buffer.
            for (int j = 0; set.isVisible() && j < set.getEntryCount(); j++) {
                barRect(set, set.getEntryForIndex(j), data.getBarWidth());
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getColor());
                c.drawRect(rect, mRenderPaint);
                if (set.getBarBorderWidth() > 0f) {
                    mRenderPaint.setStyle(Paint.Style.STROKE);
                    mRenderPaint.setColor(set.getBarBorderColor());
                    mRenderPaint.setStrokeWidth(set.getBarBorderWidth());
                    c.drawRect(rect, mRenderPaint);
                }
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (Highlight high : indices) {
            IBarDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            BarEntry e = set == null || !set.isHighlightEnabled() ? null : set.getEntryForXValue(high.getX(), high.getY());
            if (e == null) continue;
            barRect(set, e, data.getBarWidth());
            // A negative bar reports its bottom edge here; MPAndroidChart's BarChartRenderer
            // always passes the bar's top as the draw position.
            high.setDraw(rect.centerX(), e.getY() >= 0 ? rect.top : rect.bottom);
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getHighLightColor());
            mRenderPaint.setAlpha(set.getHighLightAlpha());
            c.drawRect(rect, mRenderPaint);
            mRenderPaint.setAlpha(255);
        }
    }
}
