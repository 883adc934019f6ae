package com.github.mikephil.charting.animation;

/** Stand-in for MPAndroidChart's ChartAnimator: no animation, the drawing phase stays complete (1). */
public class ChartAnimator {
    public float getPhaseY() { return 1f; }
}
