package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart's FSize: a width and height. Not pooled. */
public class FSize {
    public float width;
    public float height;

    public FSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** Kept for callers that hand sizes back; nothing is pooled here. */
    public static void recycleInstance(FSize size) { }
}
