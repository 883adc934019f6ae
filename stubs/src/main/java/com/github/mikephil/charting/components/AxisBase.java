package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for MPAndroidChart's AxisBase: an axis' range (from the data or set by hand), its label
 * count and granularity, the label values that follow from them, and their formatter.
 */
public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum;
    public float mAxisMaximum;
    public float mAxisRange;
    /** Label values, from the last computeEntries. */
    public float[] mEntries = new float[0];
    public int mEntryCount;
    public int mDecimals;

    protected boolean mCustomAxisMin;
    protected boolean mCustomAxisMax;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private ValueFormatter formatter;
    private final ValueFormatter defaultFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return BigDecimal.valueOf(value).setScale(mDecimals, RoundingMode.HALF_UP).toPlainString();
        }
    };

    /** Label count between 2 and 25; force places exactly that many, evenly, from min to max. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public int getLabelCount() { return labelCount; }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
        mAxisRange = Math.abs(mAxisMaximum - min);
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - mAxisMinimum);
    }

    public void resetAxisMinimum() { mCustomAxisMin = false; }
    public void resetAxisMaximum() { mCustomAxisMax = false; }

    /** Null brings back the default number formatter. */
    public void setValueFormatter(ValueFormatter formatter) { this.formatter = formatter; }
    public ValueFormatter getValueFormatter() { return formatter != null ? formatter : defaultFormatter; }

    public String getFormattedLabel(int index) {
        return index < 0 || index >= mEntryCount ? "" : getValueFormatter().getAxisLabel(mEntries[index], this);
    }


    /** Sets the range from the data's bounds, keeping a minimum or maximum set by hand. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max - min == 0f) {
            max += 1f;
            min -= 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    /** Works out the label values between min and max. */
    public void computeEntries(float min, float max) {
        double range = Math.abs(max - min);
        if (range == 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mEntries = new float[0];
            mEntryCount = 0;
            return;
        }
        double step;
        if (forceLabels) {
            step = range / (labelCount - 1);
            mEntries = new float[labelCount];
            for (int i = 0; i < labelCount; i++) mEntries[i] = (float) (min + i * step);
        } else {
            double raw = range / labelCount;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double r = raw / magnitude;
            step = (r > 5 ? 10 : r > 2 ? 5 : r > 1 ? 2 : 1) * magnitude;
            if (granularityEnabled && step < granularity) {
                step = granularity;
            }
            double first = Math.ceil(min / step) * step;
            int n = Math.max(0, (int) Math.floor((max - first) / step + 1e-6) + 1);
            mEntries = new float[n];
            for (int i = 0; i < n; i++) mEntries[i] = (float) (first + i * step);
        }
        mEntryCount = mEntries.length;
        mDecimals = step < 1 ? (int) Math.ceil(-Math.log10(step)) : 0;
    }
}
