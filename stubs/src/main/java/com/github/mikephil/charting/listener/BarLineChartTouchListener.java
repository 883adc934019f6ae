package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * Stand-in for MPAndroidChart's BarLineChartTouchListener: a tap selects the nearest value, or
 * clears the selection when it hits the selected one again or nothing. No drag or zoom.
 */
public class BarLineChartTouchListener extends ChartTouchListener<BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>>> {
    private final float tapSlop;
    private float startX, startY;
    private Highlight last;

    public BarLineChartTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart,
                                     Matrix touchMatrix, float dragTriggerDistance) {
        super(chart);
        // touchMatrix is ignored here; MPAndroidChart's listener changes it to drag and zoom the
        // chart.
        tapSlop = Utils.convertDpToPixel(Math.max(dragTriggerDistance, 3f));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
            mLastGesture = ChartGesture.NONE;
            if (l != null) l.onChartGestureStart(event, mLastGesture);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (Math.hypot(event.getX() - startX, event.getY() - startY) <= tapSlop && mChart.isHighlightPerTapEnabled()) {
                mLastGesture = ChartGesture.SINGLE_TAP;
                Highlight h = mChart.getHighlightByTouchPoint(event.getX(), event.getY());
                last = h == null || h.equalTo(last) ? null : h;
                mChart.highlightValue(last, true);
                if (l != null) l.onChartSingleTapped(event);
            }
            if (l != null) l.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }
}
