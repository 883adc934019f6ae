package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.util.List;

/** Stand-in for MPAndroidChart's ScatterDataSet: point shape and size. */
public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {
    private float shapeSize = 15f;
    private ScatterChart.ScatterShape shape = ScatterChart.ScatterShape.SQUARE;

    public ScatterDataSet(List<Entry> values, String label) { super(values, label); }
    /**
     * The enum is kept as given, whereas MPAndroidChart's set turns it into a shape renderer.
     */
    public void setScatterShape(ScatterChart.ScatterShape shape) { this.shape = shape; }
    @Override
    public ScatterChart.ScatterShape getScatterShape() { return shape; }

    /** Shape size in pixels. */
    public void setScatterShapeSize(float size) { shapeSize = size; }
    @Override
    public float getScatterShapeSize() { return shapeSize; }
}
