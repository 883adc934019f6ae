/*
 * Holds the server's answer for one alert type. Details names the type and lists its evaluators,
 * Device lists the assets a rule of that type can target with their unit and hub, and
 * NoDevicePopup carries what to show when there are none. Each nested class is filled by Gson and
 * read only through getters.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one alert type with its evaluators and the devices it can watch. With no such
 * devices the server answers 226 and fills only the pop-up.
 */
public class AlertType {
    @Expose @SerializedName("alert_type") private Details alertTypeDetails;
    /**
     * In the 226 answer this may be null or empty rather than filled, so check both before
     * looping.
     */
    @Expose @SerializedName("devices") private Device[] devices;
    @Expose @SerializedName("no_device_popup") private NoDevicePopup noDevicePopup;

    public Details getAlertTypeDetails() {
        return alertTypeDetails;
    }

    public Device[] getDevices() {
        return devices;
    }

    public NoDevicePopup getNoDevicePopup() {
        return noDevicePopup;
    }

    public static class Details {
        @Expose @SerializedName("id") private long id;
        @Expose @SerializedName("code") private String code;
        @Expose @SerializedName("name") private String name;
        /**
         * Lists the evaluators offered for this type; it is null if the key is missing.
         */
        @Expose @SerializedName("evaluators") private AlertEvaluator[] evaluators;

        public String getCode() {
            return code;
        }

        public AlertEvaluator[] getEvaluators() {
            return evaluators;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class AlertEvaluator {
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

    /**
     * A device an alert of this type can be set on.
     */
    public static class Device {
        @Expose @SerializedName("asset_id") private long assetId;
        @Expose @SerializedName("asset_name") private String assetName;
        @Expose @SerializedName("hub_name") private String hubName;
        /**
         * displayUnit and unitCode arrive as separate strings, and neither is derived from the
         * other here.
         */
        @Expose @SerializedName("display_unit") private String displayUnit;
        @Expose @SerializedName("unit_code") private String unitCode;
        /**
         * The device's zone is a plain string and is not checked against known zone ids.
         */
        @Expose @SerializedName("timezone") private String timeZone;

        public long getAssetId() {
            return assetId;
        }

        public String getAssetName() {
            return assetName;
        }

        public String getDisplayUnit() {
            return displayUnit;
        }

        public String getHubName() {
            return hubName;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public String getUnitCode() {
            return unitCode;
        }
    }

    public static class NoDevicePopup {
        @Expose @SerializedName("popup_message") private String popupMessage;
        /**
         * The link is kept as the raw string sent, and nothing here checks or opens it.
         */
        @Expose @SerializedName("link") private String link;

        public String getLink() {
            return link;
        }

        public String getPopupMessage() {
            return popupMessage;
        }
    }
}
