package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.dataprovider.CombinedDataProvider;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;

/**
 * Stand-in for MPAndroidChart's CombinedChart: bar, line and scatter data in one chart; setting
 * data rebuilds the sub-renderers of its CombinedChartRenderer.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> implements CombinedDataProvider {
    public CombinedChart(Context context) { super(context); }
    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void init() {
        super.init();
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public void setData(CombinedData data) {
        super.setData(data);
        ((CombinedChartRenderer) mRenderer).createRenderers();
    }

    @Override
    protected void calcMinMax() {
        super.calcMinMax();
        BarData bars = mData.getBarData();
        if (bars != null && bars.getEntryCount() > 0) {
            float half = bars.getBarWidth() / 2f;
            mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        }
    }

    /**
     * Only bar, line and scatter parts exist in this stub, while MPAndroidChart's CombinedChart
     * also returns candle and bubble data.
     */
    @Override
    public CombinedData getCombinedData() { return mData; }
    @Override
    public LineData getLineData() { return mData == null ? null : mData.getLineData(); }
    @Override
    public BarData getBarData() { return mData == null ? null : mData.getBarData(); }
    @Override
    public ScatterData getScatterData() { return mData == null ? null : mData.getScatterData(); }
}
