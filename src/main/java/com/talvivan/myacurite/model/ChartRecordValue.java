package com.talvivan.myacurite.model;

/**
 * One cell of the record grid under a chart: a value with its unit, label and time, and the data
 * set it shows or hides.
 */
public class ChartRecordValue {
    public String formattedValue;
    public String chartUnit;
    public int valueTextSize;
    public String valueSubText;
    public String timestamp;
    public String label;
    public int labelTextSize;
    public String descriptor;
    public boolean selected;
    public int dataIndex;
    public boolean linked;
    public int chartGraphColor;

    public ChartRecordValue(String formattedValue, String chartUnit, int valueTextSize, String valueSubText,
                            String timestamp, String label, int labelTextSize, String descriptor,
                            boolean selected, int dataIndex, boolean linked, int chartGraphColor) {
        this.formattedValue = formattedValue;
        this.chartUnit = chartUnit;
        this.valueTextSize = valueTextSize;
        this.valueSubText = valueSubText;
        this.timestamp = timestamp;
        this.label = label;
        this.labelTextSize = labelTextSize;
        this.descriptor = descriptor;
        this.selected = selected;
        this.dataIndex = dataIndex;
        this.linked = linked;
        this.chartGraphColor = chartGraphColor;
    }
}
