package com.talvivan.myacurite.model;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The records of one channel: where in the series the high and low fall and when, the total,
 * the last event (rain or strike), and the all-time values from the metadata file, kept per unit.
 */
public class RecordData {
    private int highIndex;
    private int lowIndex;
    private String highTimeStamp;
    private String lowTimeStamp;
    private float totalValue;
    private Calendar lastEventTime;
    private final Map<String, String> allTimeHigh = new HashMap<>();
    private final Map<String, String> allTimeLow = new HashMap<>();
    private String allTimeHighTimestamp;
    private String allTimeLowTimestamp;
    /**
     * Whole days since it last rained; -1 when unknown.
     */
    private long timeSinceLastRain = -1;
    private String lastRainDate;

    public String getAllTimeHigh(String unit) {
        return allTimeHigh.get(unit);
    }

    public String getAllTimeHighTimestamp() {
        return allTimeHighTimestamp;
    }

    public String getAllTimeLow(String unit) {
        return allTimeLow.get(unit);
    }

    public String getAllTimeLowTimestamp() {
        return allTimeLowTimestamp;
    }

    public int getHighIndex() {
        return highIndex;
    }

    public String getHighTimeStamp() {
        return highTimeStamp;
    }

    public String getLastRainDate() {
        return lastRainDate;
    }

    /**
     * The last event of the series, a strike on a lightning channel.
     */
    public Calendar getLastStrike() {
        return lastEventTime;
    }

    public int getLowIndex() {
        return lowIndex;
    }

    public String getLowTimeStamp() {
        return lowTimeStamp;
    }

    public long getTimeSinceLastRain() {
        return timeSinceLastRain;
    }

    public float getTotalValue() {
        return totalValue;
    }

    void putAllTimeHigh(String unit, String value) {
        allTimeHigh.put(unit, value);
    }

    void putAllTimeLow(String unit, String value) {
        allTimeLow.put(unit, value);
    }

    void setAllTimeHighTimestamp(String allTimeHighTimestamp) {
        this.allTimeHighTimestamp = allTimeHighTimestamp;
    }

    void setAllTimeLowTimestamp(String allTimeLowTimestamp) {
        this.allTimeLowTimestamp = allTimeLowTimestamp;
    }

    void setLastEventTime(Calendar lastEventTime) {
        this.lastEventTime = lastEventTime;
    }

    void setLastRain(String lastRainDate, long daysSince) {
        this.lastRainDate = lastRainDate;
        this.timeSinceLastRain = daysSince;
    }

    void setMaxIndex(int maxIndex) {
        this.highIndex = maxIndex;
    }

    void setMaxTime(String maxTime) {
        this.highTimeStamp = maxTime;
    }

    void setMinIndex(int minIndex) {
        this.lowIndex = minIndex;
    }

    void setMinTime(String minTime) {
        this.lowTimeStamp = minTime;
    }

    void setTotal(float total) {
        this.totalValue = total;
    }
}
