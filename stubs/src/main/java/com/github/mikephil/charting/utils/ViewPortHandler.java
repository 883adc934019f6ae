package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart's ViewPortHandler: the chart's content rectangle. This stand-in
 * neither zooms nor pans, so the scale stays 1 and the zoom limits are only kept.
 */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    private final Matrix matrixTouch = new Matrix();
    private float chartWidth;
    private float chartHeight;
    private float maxScaleX = Float.MAX_VALUE;
    private float maxScaleY = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
        // Resets all content offsets to zero; the library keeps the current offsets when the chart
        // size changes.
        restrainViewPort(0, 0, 0, 0);
    }

    public void restrainViewPort(float left, float top, float right, float bottom) {
        contentRect.set(left, top, chartWidth - right, chartHeight - bottom);
    }

    public RectF getContentRect() { return contentRect; }
    public float contentLeft() { return contentRect.left; }
    public float contentRight() { return contentRect.right; }
    public float contentTop() { return contentRect.top; }
    public float contentBottom() { return contentRect.bottom; }
    public float contentWidth() { return contentRect.width(); }
    public float contentHeight() { return contentRect.height(); }
    public Matrix getMatrixTouch() { return matrixTouch; }
    public void fitScreen() { matrixTouch.reset(); }
    /** 0 lifts the limit. */
    public void setMaximumScaleX(float xScale) { maxScaleX = xScale == 0f ? Float.MAX_VALUE : xScale; }
    /** 0 lifts the limit. */
    public void setMaximumScaleY(float yScale) { maxScaleY = yScale == 0f ? Float.MAX_VALUE : yScale; }
    public float getScaleX() { return 1f; }
    public float getScaleY() { return 1f; }
    public boolean isInBoundsLeft(float x) { return contentRect.left <= x + 1f; }
    public boolean isInBoundsRight(float x) { return contentRect.right >= x - 1f; }
    public boolean isInBoundsX(float x) { return isInBoundsLeft(x) && isInBoundsRight(x); }
    public boolean isInBoundsY(float y) { return contentRect.top <= y + 1f && contentRect.bottom >= y - 1f; }
    public boolean isInBounds(float x, float y) { return isInBoundsX(x) && isInBoundsY(y); }
}
