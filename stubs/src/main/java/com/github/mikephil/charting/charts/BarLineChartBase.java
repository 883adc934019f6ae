package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarLineChartBase: a chart with an x axis and left and right y axes
 * whose ranges follow the data (or the values set on the axes). It draws axis labels,
 * the data, highlights, the marker and the description.
 */
public abstract class BarLineChartBase<T extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>
        extends Chart<T> implements BarLineScatterCandleBubbleDataProvider {
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    private Paint paint;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mChartTouchListener = new BarLineChartTouchListener(this, mViewPortHandler.getMatrixTouch(), 3f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }
    @Override
    public float getLowestVisibleX() { return mXAxis.mAxisMinimum; }
    @Override
    public float getHighestVisibleX() { return mXAxis.mAxisMaximum; }

    @Override
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    /** Resets zoom and pan (this stand-in has none) and redraws. */
    public void fitScreen() {
        mViewPortHandler.fitScreen();
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
            calcMinMax();
        }
    }

    protected void calcMinMax() {
        boolean empty = mData.getEntryCount() == 0;
        mXAxis.calculate(empty ? 0f : mData.getXMin(), empty ? 0f : mData.getXMax());
        for (YAxis a : new YAxis[]{mAxisLeft, mAxisRight}) {
            YAxis.AxisDependency side = a.getAxisDependency();
            a.calculate(empty ? 0f : mData.getYMin(side), empty ? 0f : mData.getYMax(side));
        }
    }

    /** The highlight of the value nearest to a touch point, or null when there is none. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        boolean combined = mData instanceof CombinedData;
        List<ChartData<?>> parts = combined ? new ArrayList<>(((CombinedData) mData).getAllData())
                : Collections.singletonList(mData);
        Highlight best = null;
        // Any nearer entry wins here, with no distance limit; MPAndroidChart's highlighter drops
        // values farther away than the chart's max highlight distance, 500 dp by default.
        double bestDist = Double.MAX_VALUE;
        for (int di = 0; di < parts.size(); di++) {
            for (int si = 0; si < parts.get(di).getDataSetCount(); si++) {
                IDataSet<?> set = parts.get(di).getDataSetByIndex(si);
                if (!set.isVisible() || !set.isHighlightEnabled()) continue;
                Transformer t = getTransformer(set.getAxisDependency());
                Entry e = set.getEntryForXValue((float) t.getValuesByTouchPoint(x, y).x, Float.NaN);
                if (e == null) continue;
                MPPointD p = t.getPixelForValues(e.getX(), e.getY());
                double dist = Math.hypot(p.x - x, p.y - y);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = new Highlight(e.getX(), e.getY(), si);
                    if (combined) best.setDataIndex(di);
                }
            }
        }
        return best;
    }

    private float textHeight(float size) {
        paint.setTextSize(size);
        return paint.getFontMetrics(null);
    }

    /** Width of the widest label of a y axis, with its margins; 0 when it is off. */
    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        paint.setTextSize(axis.getTextSize());
        float w = 0f;
        for (int i = 0; i < axis.mEntryCount; i++) w = Math.max(w, paint.measureText(axis.getFormattedLabel(i)));
        return w + 2 * axis.getXOffset();
    }

    /** Lays out the content rectangle around the axis labels and sets the value windows. */
    protected void calculateOffsets() {
        mXAxis.computeEntries(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum);
        mAxisLeft.computeEntries(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRight.computeEntries(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        // Each content edge keeps at least this 4 dp here, while MPAndroidChart's BarLineChartBase
        // uses a minimum offset of 15 dp by default.
        float pad = Utils.convertDpToPixel(4f);
        float xLabels = mXAxis.isEnabled() ? textHeight(mXAxis.getTextSize()) + mXAxis.getYOffset() : 0f;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float yHalf = textHeight(mAxisLeft.getTextSize()) / 2f;
        mViewPortHandler.restrainViewPort(Math.max(pad, labelWidth(mAxisLeft)), pad + (top ? xLabels : yHalf),
                Math.max(pad, labelWidth(mAxisRight)), pad + (top ? 0f : xLabels) + mExtraBottomOffset);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
    }

    /** Labels of a y axis beside the content. */
    private void drawYAxis(Canvas c, YAxis axis) {
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        paint.setTextSize(axis.getTextSize());
        paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        paint.setColor(axis.getTextColor());
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = left ? mViewPortHandler.contentLeft() - axis.getXOffset() : mViewPortHandler.contentRight() + axis.getXOffset();
        for (int i = 0; i < axis.mEntryCount; i++) {
            float y = (float) getTransformer(axis.getAxisDependency()).getPixelForValues(0f, axis.mEntries[i]).y;
            c.drawText(axis.getFormattedLabel(i), x, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            return;
        }
        calculateOffsets();
        if (mAxisLeft.isEnabled()) drawYAxis(canvas, mAxisLeft);
        if (mAxisRight.isEnabled()) drawYAxis(canvas, mAxisRight);
        // This gray line along the content's bottom is the only axis line drawn here, with no grid
        // lines, limit lines or legend, while MPAndroidChart draws grid and axis lines and a
        // legend by default.
        paint.setColor(Color.GRAY);
        canvas.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), paint);
        mXAxisRenderer.renderAxisLabels(canvas);
        int saved = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            if (valuesToHighlight()) mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
            mRenderer.drawExtras(canvas);
        }
        canvas.restoreToCount(saved);
        drawMarkers(canvas);
        drawDescription(canvas);
    }
}
