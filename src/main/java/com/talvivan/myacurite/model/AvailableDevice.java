package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a device a hub has heard but the account has not claimed yet.
 */
public class AvailableDevice {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("device_key") private String deviceKey;
    @Expose @SerializedName("product_code") private String productCode;
    @Expose @SerializedName("description") private String description;

    public String getDescription() {
        return description;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public long getId() {
        return id;
    }

    public String getProductCode() {
        return productCode;
    }
}
