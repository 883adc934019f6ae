package com.github.mikephil.charting.charts;

/** Stand-in for MPAndroidChart's ScatterChart: only its point shapes, which scatter sets use (drawn as circles or squares). */
public class ScatterChart {
    public enum ScatterShape { SQUARE, CIRCLE, TRIANGLE, CROSS, X, CHEVRON_UP, CHEVRON_DOWN }
}
