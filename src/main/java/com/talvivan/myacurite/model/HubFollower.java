/*
 * Holds one follower of a hub as read by Gson from the JSON keys named on the fields, with
 * read-only getters.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HubFollower {

    /**
     * Filled from created_at and kept as the raw string, with no date parsing.
     */
    @SerializedName("created_at")
    @Expose
    private String followingSince;

    @SerializedName("follower_address")
    @Expose
    private String followerAddress;

    @SerializedName("follower_name")
    @Expose
    private String followerName;

    @SerializedName("mac_address")
    @Expose
    private String macAddress;

    @SerializedName("name")
    @Expose
    private String hubName;

    /**
     * An empty constructor; Gson fills the fields.
     */
    public HubFollower() {

    }

    public String getFollowerAddress() {
        return followerAddress;
    }

    public String getFollowerName() {
        return followerName;
    }

    public String getFollowingSince() {
        return followingSince;
    }

    public String getHubName() {
        return hubName;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
