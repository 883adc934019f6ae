package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Stand-in for MPAndroidChart's LineChartRenderer: straight segments, optional circles, a vertical highlight line. */
public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {
    protected LineDataProvider mChart;
    private final Path path = new Path();

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    /**
     * Ignores the set's mode, fill and the animation phase; the library also draws stepped and
     * cubic lines and filled areas.
     */
    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            path.reset();
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                float[] p = pixel(trans, set.getEntryForIndex(j));
                if (j == mXBounds.min) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            mRenderPaint.setPathEffect(set.getDashPathEffect());
            c.drawPath(path, mRenderPaint);
            mRenderPaint.setPathEffect(null);
        }
    }

    @Override
    public void drawExtras(Canvas c) { drawCircles(c); }

    protected void drawCircles(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible() || !set.isDrawCirclesEnabled() || set.getEntryCount() == 0) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            mXBounds.set(mChart, set);
            for (int j = mXBounds.min; j <= mXBounds.min + mXBounds.range; j++) {
                float[] p = pixel(trans, set.getEntryForIndex(j));
                if (!mViewPortHandler.isInBounds(p[0], p[1])) continue;
                mRenderPaint.setColor(set.getCircleColor(j));
                c.drawCircle(p[0], p[1], set.getCircleRadius(), mRenderPaint);
                // Always drawn, at half the radius; the library uses the set's hole radius and can
                // turn the hole off.
                mRenderPaint.setColor(set.getCircleHoleColor());
                c.drawCircle(p[0], p[1], set.getCircleRadius() / 2f, mRenderPaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (Highlight high : indices) {
            ILineDataSet set = data.getDataSetByIndex(high.getDataSetIndex());
            Entry e = set == null || !set.isHighlightEnabled() ? null : set.getEntryForXValue(high.getX(), high.getY());
            if (e == null) continue;
            float[] p = pixel(mChart.getTransformer(set.getAxisDependency()), e);
            high.setDraw(p[0], p[1]);
            // Only a vertical line here; the library also draws a horizontal highlight line when
            // the set enables it.
            if (set.isVerticalHighlightIndicatorEnabled()) {
                mHighlightPaint.setColor(set.getHighLightColor());
                c.drawLine(p[0], mViewPortHandler.contentTop(), p[0], mViewPortHandler.contentBottom(), mHighlightPaint);
            }
        }
    }
}
