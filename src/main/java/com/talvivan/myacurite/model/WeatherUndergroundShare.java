package com.talvivan.myacurite.model;

import S2.a_2;
import S2.c_2;

/**
 * Holds one device-to-station share; only the sensor, station id and station password can be
 * changed after construction.
 */
public class WeatherUndergroundShare {

    @a_2
    @c_2("id")
    private Long deviceId;

    @a_2
    @c_2("wu_device_asset_name")
    private String deviceName;

    @a_2
    @c_2("hub_asset_name")
    private String hubName;

    @a_2
    @c_2("wu_device_id")
    private Long sensorId;

    @a_2
    @c_2("wu_station_id")
    private String stationId;

    @a_2
    @c_2("wu_station_password")
    private String stationPassword;

    /**
     * Unboxes the Long field, so calling this while deviceId is null throws NullPointerException.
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

    /**
     * Same unboxing rule as getDeviceId: a null sensorId throws here.
     */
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
