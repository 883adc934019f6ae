package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constructor fills in only the fields for one kind of update and leaves everything else
 * null.
 */
public class HubRequest {

    /**
     * Created up front so every constructor can assign into it.
     */
    @SerializedName("device")
    @Expose
    private ConnectionDevice connectionDevice = new ConnectionDevice();

    /**
     * Use this to assign a hub with MAC address to an asset
     * @param assetName String
     * @param macAddress String
     * @param zip String
     * @param countryCode String
     */
    public HubRequest(String assetName, String macAddress, String zip, String countryCode) {
        // Assign form; assetId stays null, since the asset is identified by the MAC address here.
        AssetAttributes assetAttributes = new AssetAttributes();
        assetAttributes.name = assetName;
        assetAttributes.zip = zip;
        assetAttributes.countryCode = countryCode;
        connectionDevice.macAddress = macAddress;
        connectionDevice.assetAttributes = assetAttributes;
    }

    /**
     * To update the asset name and, when given, zip code and country code
     * @param assetName String
     * @param zip String (optional)
     * @param countryCode String (optional)
     * @param assetId long
     */
    public HubRequest(String assetName, String zip, String countryCode, long assetId) {
        AssetAttributes assetAttributes = new AssetAttributes();
        assetAttributes.name = assetName;
        // A null or empty zip or country code stays null instead of being sent as an empty string.
        if (zip != null && !zip.isEmpty()) {
            assetAttributes.zip = zip;
        }
        if (countryCode != null && !countryCode.isEmpty()) {
            assetAttributes.countryCode = countryCode;
        }
        assetAttributes.assetId = assetId;
        connectionDevice.assetAttributes = assetAttributes;
    }

    /**
     * To update the asset address
     * @param addressLine1 String
     * @param addressLine2 String
     * @param city String
     * @param state String
     * @param zip String
     * @param countryCode String (optional)
     * @param updateAccount boolean
     * @param assetId long
     */
    public HubRequest(String addressLine1, String addressLine2, String city, String state, String zip, String countryCode, boolean updateAccount, long assetId) {
        AssetAttributes assetAttributes = new AssetAttributes();
        assetAttributes.streetAddressOne = addressLine1;
        assetAttributes.streetAddressTwo = addressLine2;
        assetAttributes.city = city;
        assetAttributes.state = state;
        // Zip is set even when empty, unlike the country code below.
        assetAttributes.zip = zip;
        if (countryCode != null && !countryCode.isEmpty()) {
            assetAttributes.countryCode = countryCode;
        }
        assetAttributes.updateAccount = updateAccount;
        assetAttributes.assetId = assetId;
        connectionDevice.assetAttributes = assetAttributes;
    }

    /**
     * To update elevation and/or timezone
     * @param elevation double
     * @param timeZoneId long, -1 to leave the timezone unset
     * @param assetId long
     */
    public HubRequest(double elevation, long timeZoneId, long assetId) {
        AssetAttributes assetAttributes = new AssetAttributes();
        // -1 leaves timezoneId null; elevation is always set.
        if (timeZoneId != -1) {
            assetAttributes.timezoneId = timeZoneId;
        }
        assetAttributes.elevation = elevation;
        assetAttributes.assetId = assetId;
        connectionDevice.assetAttributes = assetAttributes;
    }

    /**
     * To update isShared
     * @param isShared boolean
     */
    public HubRequest(boolean isShared) {
        connectionDevice.shared = isShared;
    }

    /**
     * To update oneMinuteRefresh
     * @param i_isOneMinuteRefresh boolean
     */
    public HubRequest(boolean i_isOneMinuteRefresh, long temp) {
        connectionDevice.oneMinuteRefresh = i_isOneMinuteRefresh;
    }

    /**
     * To update the displayed pressure adjustment of a sensor
     * @param i_useAdjustedPressure boolean
     * @param localAirportAltitude double
     * @param sensorId long
     */
    public HubRequest(boolean i_useAdjustedPressure, double localAirportAltitude, long sensorId) {
        // The list always holds exactly this one sensor.
        List<SensorAttributes> sensorAttributesList = new ArrayList<>();
        SensorAttributes sensorAttributes = new SensorAttributes();
        sensorAttributes.adjustment = localAirportAltitude;
        sensorAttributes.id = sensorId;
        sensorAttributes.useAcuritePressure = i_useAdjustedPressure;
        sensorAttributesList.add(sensorAttributes);
        connectionDevice.sensorsAttributes = sensorAttributesList;
    }

    /**
     * To update MAC address for hub to get connected to asset
     * @param i_macAddress String
     */
    public HubRequest(String i_macAddress) {
        connectionDevice.macAddress = i_macAddress;
    }

    /**
     * Boxed types let unset fields stay null rather than 0 or false.
     */
    public static class AssetAttributes {
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("id")
        @Expose
        private Long assetId;
        @SerializedName("timezone")
        @Expose
        private String timezone;
        @SerializedName("time_zone_id")
        @Expose
        private Long timezoneId;
        @SerializedName("elevation")
        @Expose
        private Double elevation;
        @SerializedName("street_address_1")
        @Expose
        private String streetAddressOne;
        @SerializedName("street_address_2")
        @Expose
        private String streetAddressTwo;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("state_province")
        @Expose
        private String state;
        @SerializedName("zip")
        @Expose
        private String zip;
        @SerializedName("country_code")
        @Expose
        private String countryCode;
        @SerializedName("update_account")
        @Expose
        private Boolean updateAccount;
    }

    private static class SensorAttributes {

        /**
         * Primitive long, so it is always present, as 0 when unset.
         */
        @SerializedName("id")
        @Expose
        private long id;
        @SerializedName("adjustment")
        @Expose
        private Double adjustment;
        @SerializedName("use_adjusted_pressure")
        @Expose
        private Boolean useAcuritePressure;
    }

    /**
     * Holds the one payload object; constructors set only some of its fields.
     */
    public static class ConnectionDevice {

        @SerializedName("asset_attributes")
        @Expose
        private AssetAttributes assetAttributes;
        @SerializedName("mac_address")
        @Expose
        private String macAddress;
        @SerializedName("one_minute_page_refresh")
        @Expose
        private Boolean oneMinuteRefresh;
        @SerializedName("sensors_attributes")
        @Expose
        private List<SensorAttributes> sensorsAttributes;
        @SerializedName("is_shared")
        @Expose
        private Boolean shared;

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }
    }
}
