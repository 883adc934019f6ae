/*
 * Holds one hub's dashboard as Gson reads it. Each getter returns its value unchanged: the
 * latitude, longitude and elevation strings are never converted to numbers, and the class has no
 * setters.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the dashboard of one hub: its devices with their readings and where it stands.
 * Place values are kept as the strings sent.
 */
public class ZalvoVelDashboard {
    /**
     * 0 when the JSON has no account_id.
     */
    @Expose @SerializedName("account_id") private long accountId;
    /**
     * Null, not an empty list, when the JSON has no devices key.
     */
    @Expose @SerializedName("devices") private List<Device> devices;
    @Expose @SerializedName("timezone") private String timeZone;
    @Expose @SerializedName("country_code") private String countryCode;
    @Expose @SerializedName("latitude") private String latitude;
    @Expose @SerializedName("longitude") private String longitude;
    @Expose @SerializedName("elevation") private String elevation;
    /**
     * False when the key is absent.
     */
    @Expose @SerializedName("one_minute_page_refresh") private boolean oneMinutePageRefresh;

    public long getAccountId() {
        return accountId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public String getElevation() {
        return elevation;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isOneMinutePageRefresh() {
        return oneMinutePageRefresh;
    }
}
