package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an account update: {"account": {...}}. Each constructor fills in only the values of one
 * kind of update; the rest stay null and are not sent.
 */
public class UpdateAccount {
    @Expose @SerializedName("account") private Attributes account = new Attributes();

    /**
     * Display units chosen during sign-up.
     * @param timeFormatId 1 for 12-hour time, 2 for 24-hour time
     * @param metricUnits  true for metric units
     */
    public UpdateAccount(int timeFormatId, boolean metricUnits) {
        account.timeFormatId = timeFormatId;
        account.metricUnits = metricUnits;
    }

    /**
     * Display settings.
     * @param measurementSystemId the unit system's id
     * @param alertNotifications  whether alert notifications are shown
     */
    public UpdateAccount(long measurementSystemId, boolean alertNotifications) {
        account.measurementSystemId = measurementSystemId;
        account.alertNotifications = alertNotifications;
    }

    /**
     * Marketing choices.
     * @param textOpt  the text-message opt-in value
     * @param emailOpt the e-mail opt-in value
     */
    public UpdateAccount(String textOpt, String emailOpt) {
        account.textOpt = textOpt;
        account.emailOpt = emailOpt;
    }

    private static class Attributes {
        @Expose @SerializedName("time_format_id") private Integer timeFormatId;
        @Expose @SerializedName("metric_units") private Boolean metricUnits;
        @Expose @SerializedName("measurement_system_id") private Long measurementSystemId;
        @Expose @SerializedName("alert_notifications") private Boolean alertNotifications;
        @Expose @SerializedName("text_opt") private String textOpt;
        @Expose @SerializedName("email_opt") private String emailOpt;
    }
}
