package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.Chart;

/** Stand-in for MPAndroidChart's ChartTouchListener: the touch handling of a chart. */
public abstract class ChartTouchListener<T extends Chart<?>> extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {

    public enum ChartGesture { NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    protected ChartGesture mLastGesture = ChartGesture.NONE;
    protected T mChart;

    public ChartTouchListener(T chart) {
        // No GestureDetector is created here; MPAndroidChart's ChartTouchListener builds one on
        // the chart's context.
        this.mChart = chart;
    }
}
