/*
 * Carries a hub as Gson reads it, with public mutable fields for its identity, sharing, refresh
 * setting, location asset, model and pressure sensor. Only the two elevation values are private
 * and read through getters.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a hub of the account, with the place (asset) it stands at. Not the request-only
 * HubRequest.ConnectionDevice.
 */
public class ConnectionDevice {
    @Expose @SerializedName("id") public long id;
    @Expose @SerializedName("mac_address") public String macAddress;
    @Expose @SerializedName("is_shared") public boolean isShared;
    /**
     * A boxed Boolean, unlike isShared: a missing or null key leaves it null rather than false, so
     * unboxing it without a check throws NullPointerException.
     */
    @Expose @SerializedName("one_minute_page_refresh") public Boolean oneMinutePageRefresh;
    @Expose @SerializedName("asset") public Asset asset;
    @Expose @SerializedName("model") public Model model;
    /**
     * May be null when the hub's JSON has no pressure_sensor key, so check before reading its
     * fields.
     */
    @Expose @SerializedName("pressure_sensor") public PressureSensor pressureSensor;

    public static class Asset {
        @Expose @SerializedName("id") public long id;
        @Expose @SerializedName("name") public String name;
        @Expose @SerializedName("street_address_1") public String streetAddressOne;
        @Expose @SerializedName("street_address_2") public String streetAddressTwo;
        @Expose @SerializedName("city") public String city;
        @Expose @SerializedName("state_province") public String state;
        @Expose @SerializedName("zip") public String zip;
        @Expose @SerializedName("country_code") public String countryCode;
        @Expose @SerializedName("timezone") public String timezone;
        /**
         * In meters.
         */
        @Expose @SerializedName("elevation") private double elevation;
        /**
         * In feet, as the server rounds it (one decimal, as the elevation form takes it).
         */
        @Expose @SerializedName("elevation_feet") private double elevationFeet;

        /**
         * Both elevation getters return the server's values as they are. The feet value is not
         * worked out from the meters here, so 100 m arrives as whatever the server rounded, for
         * example 328.1 rather than 328.084.
         */
        public double getElevationFeet() {
            return elevationFeet;
        }

        public double getElevationMeters() {
            return elevation;
        }
    }

    public static class Model {
        @Expose @SerializedName("code") public String code;
    }

    public static class PressureSensor {
        @Expose @SerializedName("id") public long id;
        @Expose @SerializedName("use_adjusted_pressure") public boolean useAdjustedPressure;
        @Expose @SerializedName("adjustment") public double adjustment;
    }
}
