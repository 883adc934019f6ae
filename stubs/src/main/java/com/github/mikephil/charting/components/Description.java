package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stand-in for MPAndroidChart's Description: a right-aligned text drawn on the chart, at a set
 * position or, with none, at the chart's bottom right.
 */
public class Description extends ComponentBase {
    private String text = "";
    private MPPointF position;

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
    /** Null until a position is set. */
    public MPPointF getPosition() { return position; }

    /** Pixel position of the text's right end and baseline. */
    public void setPosition(float x, float y) {
        position = new MPPointF(x, y);
    }
}
