package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight: a selected value (x, y), the data set it belongs to,
 * in a combined chart the data part (-1: any), and where it was last drawn on screen.
 */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;
    private int dataIndex = -1;
    private float drawX;
    private float drawY;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public int getDataSetIndex() { return dataSetIndex; }
    public int getDataIndex() { return dataIndex; }
    public void setDataIndex(int dataIndex) { this.dataIndex = dataIndex; }

    public void setDraw(float x, float y) {
        drawX = x;
        drawY = y;
    }

    public float getDrawX() { return drawX; }
    public float getDrawY() { return drawY; }

    public boolean equalTo(Highlight h) {
        return h != null && h.x == x && h.dataSetIndex == dataSetIndex && h.dataIndex == dataIndex;
    }
}
