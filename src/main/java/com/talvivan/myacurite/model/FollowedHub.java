/*
 * Gson target for a hub the user follows, carrying its identity, location and last reading time.
 * Only the MAC address and nickname have setters, so those two can change after parsing while the
 * rest stay as received. Timezone lacks @Expose and stays null under a Gson limited to exposed
 * fields.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds all available information for followed hubs.
 */
@SuppressWarnings("unused")
public class FollowedHub {
    // === Annotated properties === //
    @Expose @SerializedName("id") private Long id;
    @Expose @SerializedName("mac_address") private String macAddress;
    @Expose @SerializedName("hub_nickname") private String nickname;
    @Expose @SerializedName("city") private String city;
    @Expose @SerializedName("state_province") private String state;
    @Expose @SerializedName("zip") private String zip;
    @Expose @SerializedName("last_reading_received_at") private String lastReading;

    // === NOT annotated properties === //
    @SerializedName("timezone") private String timezone;

    public String getCity() {
        return city;
    }
    /**
     * Unboxes the Long id, so it throws NullPointerException if the JSON had no id.
     */
    public long getId() {
        return id;
    }
    public String getLastReading() {
        return lastReading;
    }
    public String getMacAddress() {
        return macAddress;
    }

    public String getNickname() {
        return nickname;
    }
    public String getState() {
        return state;
    }
    public String getTimezone() {
        return timezone;
    }
    public String getZip() {
        return zip;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
