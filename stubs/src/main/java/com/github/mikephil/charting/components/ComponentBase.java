package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

/** Stand-in for MPAndroidChart's ComponentBase: on/off, text look and offsets of a chart part. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = Utils.convertDpToPixel(5f);
    protected float mYOffset = Utils.convertDpToPixel(5f);
    protected float mTextSize = Utils.convertDpToPixel(10f);
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
    public void setTextColor(int color) { mTextColor = color; }
    public int getTextColor() { return mTextColor; }


    /**
     * Text size stays at 10 dp because this stub has no setTextSize; MPAndroidChart's setter
     * clamps the size to 6 to 24 dp.
     */
    public float getTextSize() { return mTextSize; }
    public float getXOffset() { return mXOffset; }
    public float getYOffset() { return mYOffset; }
}
