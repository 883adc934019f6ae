/*
 * A record-grid cell for the all-time last strike, built only through its constructor.
 */
package com.talvivan.myacurite.model;

/**
 * The all-time last-strike record: no data set behind it.
 */
public class AllTimeChartLastStrikeRecordValue extends ChartRecordValue {
    public AllTimeChartLastStrikeRecordValue(String formattedValue, String chartUnit, int valueTextSize, String valueSubText,
              String timestamp, String label, int labelTextSize, String descriptor, int chartGraphColor) {
        // Fixed as not selected, data index -1 and not linked, the same arguments
        // AllTimeChartRecordValue passes.
        super(formattedValue, chartUnit, valueTextSize, valueSubText, timestamp, label, labelTextSize,
                descriptor, false, -1, false, chartGraphColor);
    }
}
