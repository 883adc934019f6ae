package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.utils.ViewPortHandler;

/** Stand-in for MPAndroidChart's Renderer: a drawing part bound to a chart's viewport. */
public abstract class Renderer {
    protected ViewPortHandler mViewPortHandler;

    public Renderer(ViewPortHandler viewPortHandler) { this.mViewPortHandler = viewPortHandler; }
}
