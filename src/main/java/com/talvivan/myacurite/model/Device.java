/*
 * Gson target for one device's readings: identity, model, status, battery and signal, daily
 * temperature extremes with their timestamps, lightning and light totals, and attached wired and
 * wireless sensors. Values arrive as the JSON carries them, mostly as strings, and the getters
 * return them unchanged. Fields in the second group lack @Expose, so they stay null whenever the
 * Gson instance excludes unexposed fields.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Device {
    @SuppressWarnings("unused")
    public static class Model {
        @Expose @SerializedName("code") private String code;
        @Expose @SerializedName("description") private String description;
        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    // === Annotated properties ===
    @Expose @SerializedName("created_at") private String createdAt;
    @Expose @SerializedName("name") private String name;
    /**
     * Primitive, so a missing id reads as 0.
     */
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("model_code") private String modelCode;
    @Expose @SerializedName("status_code") private String statusCode;
    @Expose @SerializedName("battery_level") private String batteryLevel;
    /**
     * Gson calls the implicit no-arg constructor, so this -1 survives when signal_strength is
     * missing from the JSON.
     */
    @Expose @SerializedName("signal_strength") private int signalStrength = -1;
    @Expose @SerializedName("temp_high_value") private String temperatureHigh;
    @Expose @SerializedName("temp_high_at") private String temperatureHighTimestamp;
    @Expose @SerializedName("temp_low_value") private String temperatureLow;
    @Expose @SerializedName("temp_low_at") private String temperatureLowTimestamp;
    /**
     * The same holds for -999 here and on the next line: a value the JSON never sent stays -999,
     * which keeps it apart from a real count of 0.
     */
    @Expose @SerializedName("daily_cumulative_strikes") private long dailyTotalStrikes = -999;
    @Expose @SerializedName("daily_cumulative_measured_light")private long dailyMeasuredLight = -999;
    @Expose @SerializedName("wired_sensors")private List<Sensor> wiredSensors;
    /**
     * Wireless and wired sensors come in separate lists, and either is null if its key is absent.
     */
    @Expose @SerializedName("sensors")private List<Sensor> sensors;
    @Expose @SerializedName("summary_files")private List<String> summaryFiles;
    @Expose @SerializedName("placement_code")private String placementCode;
    @Expose @SerializedName("last_check_in_at")private String lastReceivedAtDate;

    // === NOT annotated properties === //
    @SerializedName("current_comfort_index")private String comfortIndex;
    @SerializedName("meta_file")private String metadataUrl;
    @SerializedName("model")private Model model;
    @SerializedName("timezone")private String timezone;

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getComfortIndex() {
        return comfortIndex;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getDailyMeasuredLight() {
        return dailyMeasuredLight;
    }

    public long getDailyTotalStrikes() {
        return dailyTotalStrikes;
    }

    public long getId() {
        return id;
    }

    public String getLastReceivedAtDate() {
        return lastReceivedAtDate;
    }

    /**
     * Returns the meta_file value as received; nothing here fetches it.
     */
    public String getMetadataUrl() {
        return metadataUrl;
    }

    public Model getModel() {
        return model;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getName() {
        return name;
    }

    public String getPlacementCode() {
        return placementCode;
    }

    public List<Sensor> getSensors() {
        return sensors;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getTemperatureHigh() {
        return temperatureHigh;
    }

    public String getTemperatureHighTimestamp() {
        return temperatureHighTimestamp;
    }

    public String getTemperatureLow() {
        return temperatureLow;
    }

    public String getTemperatureLowTimestamp() {
        return temperatureLowTimestamp;
    }

    public String getTimezone() {
        return timezone;
    }

    public List<Sensor> getWiredSensors() {
        return wiredSensors;
    }
}
