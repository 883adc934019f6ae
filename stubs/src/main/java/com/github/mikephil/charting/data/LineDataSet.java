package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/** Stand-in for MPAndroidChart's LineDataSet: line width, dashes, circles and line mode. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /** How the line joins its points; this stand-in draws every mode as straight segments. */
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private float lineWidth = Utils.convertDpToPixel(1f);
    /**
     * setCircleRadius stores any radius here; MPAndroidChart's LineDataSet ignores radii below 1
     * and logs an error.
     */
    private float circleRadius = Utils.convertDpToPixel(4f);
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    private boolean drawCircles = true;
    private boolean drawHighlightIndicators = true;
    private DashPathEffect dashPathEffect;
    private Mode mode = Mode.LINEAR;

    public LineDataSet(List<Entry> values, String label) { super(values, label); }

    /** Width in dp, kept between 0.2 and 10. */
    public void setLineWidth(float width) {
        lineWidth = Utils.convertDpToPixel(Math.max(0.2f, Math.min(10f, width)));
    }

    @Override
    public float getLineWidth() { return lineWidth; }

    /** Radius in dp. */
    public void setCircleRadius(float radius) { circleRadius = Utils.convertDpToPixel(radius); }
    @Override
    public float getCircleRadius() { return circleRadius; }
    public void setCircleColor(int color) { circleColor = color; }
    @Override
    public int getCircleColor(int index) { return circleColor; }
    public void setCircleHoleColor(int color) { circleHoleColor = color; }
    @Override
    public int getCircleHoleColor() { return circleHoleColor; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    @Override
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawHighlightIndicators(boolean enabled) { drawHighlightIndicators = enabled; }
    @Override
    public boolean isVerticalHighlightIndicatorEnabled() { return drawHighlightIndicators; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    @Override
    public DashPathEffect getDashPathEffect() { return dashPathEffect; }
    public void setMode(Mode mode) { this.mode = mode; }
    public Mode getMode() { return mode; }
}
