package com.talvivan.myacurite.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The parsed summary of one device over a period: per channel (the sensor's channel number as a
 * string) the chart series and the records, plus the period's sampling frequency in minutes
 * (-1 for the all-time metadata), its time zone and the last strike.
 */
public class SummaryFile {
    private int frequency;
    private String timezone;
    private boolean multipleDay;
    private String lastStrikeTimeStamp;
    private final Map<String, GraphData> graphData = new HashMap<>();
    private final Map<String, RecordData> recordData = new HashMap<>();

    public int getFrequency() {
        return frequency;
    }

    /**
     * Null when the channel has no series (always so for the all-time metadata).
     */
    public GraphData getGraphData(String channel) {
        return graphData.get(channel);
    }

    /**
     * ISO time of the last lightning strike, or null.
     */
    public String getLastStrikeTimeStamp() {
        return lastStrikeTimeStamp;
    }

    public RecordData getRecordData(String channel) {
        return recordData.get(channel);
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * True when the period spans more than one calendar day.
     */
    public boolean isMultipleDay() {
        return multipleDay;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    void put(String channel, GraphData data, RecordData records) {
        if (data != null) {
            graphData.put(channel, data);
        }
        recordData.put(channel, records);
    }

    void setLastStrikeTimeStamp(String lastStrikeTimeStamp) {
        this.lastStrikeTimeStamp = lastStrikeTimeStamp;
    }

    void setMultipleDay(boolean multipleDay) {
        this.multipleDay = multipleDay;
    }
}
