package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for a hub with the devices that have charts. Whether it is followed is known from
 * the list it came in, not from the JSON.
 */
public class ChartHub {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("devices") private List<Device> chartDevices;
    private transient boolean followed;

    public List<Device> getChartDevices() {
        return chartDevices;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed() {
        followed = true;
    }
}
