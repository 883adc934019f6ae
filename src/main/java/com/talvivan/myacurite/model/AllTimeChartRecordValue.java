package com.talvivan.myacurite.model;

/**
 * An all-time record (high, low, days since rain): no data set behind it.
 */
public class AllTimeChartRecordValue extends ChartRecordValue {
    public AllTimeChartRecordValue(String formattedValue, String chartUnit, int valueTextSize, String valueSubText,
              String timestamp, String label, int labelTextSize, String descriptor, int chartGraphColor) {
        super(formattedValue, chartUnit, valueTextSize, valueSubText, timestamp, label, labelTextSize,
                descriptor, false, -1, false, chartGraphColor);
    }
}
