package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one entry of the alert type list; AlertType holds the full type.
 */
public class AlertTypeListItem {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("name") private String name;
    @Expose @SerializedName("code") private String code;

    public String getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
