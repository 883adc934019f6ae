package com.talvivan.myacurite.model;

import S2.a_2;
import S2.c_2;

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
    @c_2("device")
    @a_2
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
        @c_2("name")
        @a_2
        private String name;
        @c_2("id")
        @a_2
        private Long assetId;
        @c_2("timezone")
        @a_2
        private String timezone;
        @c_2("time_zone_id")
        @a_2
        private Long timezoneId;
        @c_2("elevation")
        @a_2
        private Double elevation;
        @c_2("street_address_1")
        @a_2
        private String streetAddressOne;
        @c_2("street_address_2")
        @a_2
        private String streetAddressTwo;
        @c_2("city")
        @a_2
        private String city;
        @c_2("state_province")
        @a_2
        private String state;
        @c_2("zip")
        @a_2
        private String zip;
        @c_2("country_code")
        @a_2
        private String countryCode;
        @c_2("update_account")
        @a_2
        private Boolean updateAccount;
    }

    private static class SensorAttributes {

        /**
         * Primitive long, so it is always present, as 0 when unset.
         */
        @c_2("id")
        @a_2
        private long id;
        @c_2("adjustment")
        @a_2
        private Double adjustment;
        @c_2("use_adjusted_pressure")
        @a_2
        private Boolean useAcuritePressure;
    }

    /**
     * Holds the one payload object; constructors set only some of its fields.
     */
    public static class ConnectionDevice {

        @c_2("asset_attributes")
        @a_2
        private AssetAttributes assetAttributes;
        @c_2("mac_address")
        @a_2
        private String macAddress;
        @c_2("one_minute_page_refresh")
        @a_2
        private Boolean oneMinuteRefresh;
        @c_2("sensors_attributes")
        @a_2
        private List<SensorAttributes> sensorsAttributes;
        @c_2("is_shared")
        @a_2
        private Boolean shared;

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }
    }
}
