package com.talvivan.myacurite.model;

import S2.a_2;
import S2.c_2;

/**
 * Read-only view of a follower of a hub; values stay as received strings.
 */
public class HubFollower {

    @c_2("created_at")
    @a_2
    private String followingSince;

    @c_2("follower_address")
    @a_2
    private String followerAddress;

    @c_2("follower_name")
    @a_2
    private String followerName;

    @c_2("mac_address")
    @a_2
    private String macAddress;

    @c_2("name")
    @a_2
    private String hubName;

    /**
     * Fields are never set by the code shown here, so every getter returns null until they are
     * assigned from outside.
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
