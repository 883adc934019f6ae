package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart's Transformer: maps chart values to pixels of the content rectangle (y grows up) and back. */
public class Transformer {
    private final ViewPortHandler vph;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.vph = viewPortHandler;
    }

    /** Sets the value window that fills the content rectangle. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xRange = deltaX == 0f ? 1f : deltaX;
        yMin = yChartMin;
        yRange = deltaY == 0f ? 1f : deltaY;
    }

    /** Converts x,y value pairs to pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = vph.contentLeft() + (pts[i] - xMin) / xRange * vph.contentWidth();
            pts[i + 1] = vph.contentBottom() - (pts[i + 1] - yMin) / yRange * vph.contentHeight();
        }
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] pts = {x, y};
        pointValuesToPixel(pts);
        return new MPPointD(pts[0], pts[1]);
    }

    /** The values under a pixel position. */
    public MPPointD getValuesByTouchPoint(float x, float y) {
        double w = vph.contentWidth() == 0f ? 1 : vph.contentWidth();
        double h = vph.contentHeight() == 0f ? 1 : vph.contentHeight();
        return new MPPointD(xMin + (x - vph.contentLeft()) / w * xRange, yMin + (vph.contentBottom() - y) / h * yRange);
    }
}
