package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Stand-in for MPAndroidChart's ValueFormatter: turns values into label text. */
public abstract class ValueFormatter {

    public String getFormattedValue(float value) { return String.valueOf(value); }

    /** Text of an axis label; by default the formatted value. */
    public String getAxisLabel(float value, AxisBase axis) { return getFormattedValue(value); }
}
