/*
 * Holds one sensor, either read by Gson from a device or built locally with just a code and name,
 * and returns each value through a getter unchanged. The channel ties a sensor to a summary
 * channel: SummaryFileParser compares its String.valueOf with the channel key and takes this
 * sensor's chart unit for that series.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one sensor reading of a device (an item of its sensors or wired_sensors). The
 * reading is passed through as the string sent.
 */
public class Sensor {
    @Expose @SerializedName("sensor_code") private String sensorCode;
    @Expose @SerializedName("name") private String name;
    /**
     * Stays 0 when the JSON has no channel key.
     */
    @Expose @SerializedName("channel") private int channel;
    /**
     * When this is null, SummaryFileParser falls back to the hub's unit at this sensor's index in
     * its sensor list.
     */
    @Expose @SerializedName("chart_unit") private String chartUnit;
    @Expose @SerializedName("display_unit") private String displayUnit;
    @Expose @SerializedName("last_reading_value") private String lastReadingValue;
    @Expose @SerializedName("show_tenths") private boolean showTenths;
    @Expose @SerializedName("wind_direction") private WindDirection windDirection;
    @Expose @SerializedName("previous_wind_direction") private WindDirection previousWindDirection;
    @Expose @SerializedName("wind_speed_peak") private String windSpeedPeak;
    @Expose @SerializedName("pressure_trend") private String pressureTrend;

    /**
     * Used by Gson; every field keeps its default (null, 0 or false) until the JSON supplies it.
     */
    public Sensor() {
    }

    /**
     * A sensor made on the device, e.g. a placeholder tile.
     */
    public Sensor(String sensorCode, String name) {
        // Every other field stays at its default, so channel is 0 and all readings are null.
        this.sensorCode = sensorCode;
        this.name = name;
    }

    public int getChannel() {
        return channel;
    }

    public String getChartUnit() {
        return chartUnit;
    }

    public String getDisplayUnit() {
        return displayUnit;
    }

    public String getLastReadingValue() {
        return lastReadingValue;
    }

    public String getName() {
        return name;
    }

    public String getPressureTrend() {
        return pressureTrend;
    }

    public WindDirection getPreviousWindDirection() {
        return previousWindDirection;
    }

    public String getSensorCode() {
        return sensorCode;
    }

    public WindDirection getWindDirection() {
        return windDirection;
    }

    public String getWindSpeedPeak() {
        return windSpeedPeak;
    }

    public boolean showTenths() {
        return showTenths;
    }
}
