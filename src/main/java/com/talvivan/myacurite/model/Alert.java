/*
 * Carries one alert as Gson reads it from JSON, with read-only getters for the display fields. The
 * only write path is setDisabledAt, which fills the one field meant for sending a dismissal back.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one active alert. Two alerts are equal when their ids are.
 */
public class Alert {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("title") private String title;
    @Expose @SerializedName("message") private String message;
    @Expose @SerializedName("asset_id") private long assetId;
    @Expose @SerializedName("device_name") private String deviceName;
    @Expose @SerializedName("timezone") private String timeZone;
    /**
     * The start time stays a raw string, with its zone held separately in timeZone, and no parsing
     * happens in this class.
     */
    @Expose @SerializedName("started_at") private String startedAtTime;
    /**
     * These codes are ints here, while AlertRule carries its evaluator code as a string.
     */
    @Expose @SerializedName("alert_type_code") private int alertTypeCode;
    @Expose @SerializedName("alert_evaluator_code") private int alertEvaluatorCode;
    @Expose @SerializedName("is_system") private boolean systemAlert;
    /**
     * Sent only when dismissing; null otherwise, so Gson leaves it out.
     */
    @Expose @SerializedName("disabled_at") private String disabledAt;

    public int getAlertEvaluatorCode() {
        return alertEvaluatorCode;
    }

    public int getAlertTypeCode() {
        return alertTypeCode;
    }

    public long getAssetId() {
        return assetId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getId() {
        return id;
    }

    public String getStartedAtTime() {
        return startedAtTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSystemAlert() {
        return systemAlert;
    }

    public void setDisabledAt(String disabledAt) {
        this.disabledAt = disabledAt;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so a fresh copy from the server with a new title or disabledAt still
        // matches the held one in lists and sets.
        return o instanceof Alert && ((Alert) o).id == id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing the id alone; an id of 5 hashes to 5.
        return Long.hashCode(id);
    }
}
