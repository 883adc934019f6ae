/*
 * Holds the account's postal address and its display preferences as Gson reads them from JSON.
 * Every field is private and read through a plain getter, and there are no setters, so an instance
 * only changes by being parsed again.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the account of an account user: its address and display settings.
 */
public class Account {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("street_address_1") private String streetAddressLineOne;
    @Expose @SerializedName("street_address_2") private String streetAddressLineTwo;
    @Expose @SerializedName("city") private String city;
    @Expose @SerializedName("state_province") private String state;
    @Expose @SerializedName("zip") private String zip;
    @Expose @SerializedName("country_code") private String countryCode;
    /**
     * A missing key leaves this false, the same as the server turning the setting off.
     */
    @Expose @SerializedName("show_tenths") private boolean showTenths;
    /**
     * Kept as a raw id: nothing here maps it to a unit system, and a missing key reads as 0.
     */
    @Expose @SerializedName("measurement_system_id") private long measurementSystemId;
    /**
     * Both format strings are returned as the server sent them, unchecked and possibly null.
     */
    @Expose @SerializedName("date_format") private String dateFormat;
    @Expose @SerializedName("time_format") private String timeFormat;

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public long getMeasurementSystemId() {
        return measurementSystemId;
    }

    public String getState() {
        return state;
    }

    public String getStreetAddressLineOne() {
        return streetAddressLineOne;
    }

    public String getStreetAddressLineTwo() {
        return streetAddressLineTwo;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public String getZip() {
        return zip;
    }

    public boolean isShowTenths() {
        return showTenths;
    }
}
