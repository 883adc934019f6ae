package com.talvivan.myacurite.http.share;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a share of one sensor's readings to an outside weather station account.
 */
public class ShareToWeatherUndergroundRequest {
    @Expose @SerializedName("wu_station_id") private String stationId;
    @Expose @SerializedName("wu_station_password") private String stationPassword;
    @Expose @SerializedName("wu_device_id") private long sensorId;

    public ShareToWeatherUndergroundRequest(String stationId, String stationPassword, long sensorId) {
        this.stationId = stationId;
        this.stationPassword = stationPassword;
        this.sensorId = sensorId;
    }
}
