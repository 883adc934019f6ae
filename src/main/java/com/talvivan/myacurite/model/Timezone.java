package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a time zone; its code is the zone id, e.g. America/Chicago.
 */
public class Timezone implements MarObject {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("timezone_id") private String timezoneId;

    @Override
    public String getCode() {
        return timezoneId;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getTimezoneId() {
        return timezoneId;
    }
}
