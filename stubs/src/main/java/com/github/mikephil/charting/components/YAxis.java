package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart's YAxis: a left or right value axis with 10% space above and below the data. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency axisDependency;

    /**
     * The y offset keeps the 5 dp default here, while MPAndroidChart's YAxis constructor sets it
     * to 0.
     */
    public YAxis(AxisDependency axisDependency) { this.axisDependency = axisDependency; }
    public AxisDependency getAxisDependency() { return axisDependency; }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax;
        if (max - min == 0f) {
            max += 1f;
            min -= 1f;
        }
        float space = Math.abs(max - min) / 10f;
        mAxisMinimum = mCustomAxisMin ? min : min - space;
        mAxisMaximum = mCustomAxisMax ? max : max + space;
        mAxisRange = Math.abs(mAxisMaximum - mAxisMinimum);
    }
}
