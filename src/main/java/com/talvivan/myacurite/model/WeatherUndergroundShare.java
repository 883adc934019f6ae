/*
 * Gson mapping of one device's Weather Underground sharing entry: the device and hub asset names,
 * the device and sensor ids, and the station id and password. Each field is read from the JSON key
 * named on it, and every field has a getter. Only the sensor id and the station credentials can be
 * changed afterwards.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherUndergroundShare {

    @Expose
    @SerializedName("id")
    private Long deviceId;

    @Expose
    @SerializedName("wu_device_asset_name")
    private String deviceName;

    @Expose
    @SerializedName("hub_asset_name")
    private String hubName;

    @Expose
    @SerializedName("wu_device_id")
    private Long sensorId;

    @Expose
    @SerializedName("wu_station_id")
    private String stationId;

    @Expose
    @SerializedName("wu_station_password")
    private String stationPassword;

    /**
     * Unboxes the Long field, so the parsed JSON must have supplied an "id" value; a null field
     * throws NullPointerException here.
     */
    public long getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getHubName() {
        return hubName;
    }

    public long getSensorId() {
        return sensorId;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationPassword() {
        return stationPassword;
    }

    public void setSensorId(Long sensorId) {
        this.sensorId = sensorId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStationPassword(String stationPassword) {
        this.stationPassword = stationPassword;
    }
}
