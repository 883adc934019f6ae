/*
 * Holds one alert rule as Gson reads it: its target device, type, evaluator and threshold value,
 * the contacts to notify, and its suspended and system flags, all exposed through getters only.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for one alert rule of the account.
 */
public class AlertRule {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("device_name") private String deviceName;
    @Expose @SerializedName("asset_id") private long assetId;
    @Expose @SerializedName("alert_type_id") private long alertTypeId;
    @Expose @SerializedName("alert_evaluator_id") private long alertEvaluatorId;
    /**
     * Both the evaluator id and its code are kept, and unlike in Alert the code here is a string.
     */
    @Expose @SerializedName("alert_evaluator_code") private String alertEvaluatorCode;
    /**
     * The threshold is a double, and a missing key reads as 0, which cannot be told apart from a
     * real zero threshold.
     */
    @Expose @SerializedName("value") private double value;
    /**
     * Null when the key is absent; the getter hands out this list itself, so changing it changes
     * the rule.
     */
    @Expose @SerializedName("user_contact_ids") private List<Long> userContactIds;
    @Expose @SerializedName("is_suspended") private boolean suspended;
    /**
     * The label the rule's on/off switch shows.
     */
    @Expose @SerializedName("enabled_text") private String enabled;
    @Expose @SerializedName("is_system") private boolean systemAlert;

    public String getAlertEvaluatorCode() {
        return alertEvaluatorCode;
    }

    public long getAlertEvaluatorId() {
        return alertEvaluatorId;
    }

    public long getAlertTypeId() {
        return alertTypeId;
    }

    public long getAssetId() {
        return assetId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getEnabled() {
        return enabled;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Long> getUserContactIds() {
        return userContactIds;
    }

    public double getValue() {
        return value;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isSystemAlert() {
        return systemAlert;
    }
}
