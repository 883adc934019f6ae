package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart's Entry: one x,y point of a data set. */
public class Entry extends BaseEntry {
    private float x;

    public Entry() { }
    public Entry(float x, float y) { this(x, y, null); }

    public Entry(float x, float y, Object data) {
        super(y, data);
        this.x = x;
    }

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
}
