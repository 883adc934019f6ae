/*
 * Carries a claimed device as Gson reads it, then turns the edited settings back into a JSON body.
 * Screens change the asset name and placement, and each sensor's adjustment and unit, through the
 * setters, and toJson reads those same fields to build the update. Sensors come in two lists,
 * plain and wired, which toJson merges into one array with the plain ones first. The sensor type,
 * unit choices and model are read-only and never sent.
 */
package com.talvivan.myacurite.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Gson target for a device the account has claimed on one of its hubs, with its sensors'
 * settings. toJson gives the body of the device update.
 */
public class ClaimedDevice {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("asset") private Asset asset;
    @Expose @SerializedName("model") private Model model;
    @Expose @SerializedName("sensors") private List<Sensor> sensors;
    @Expose @SerializedName("wired_sensors") private List<Sensor> wiredSensors;

    public Asset getAsset() {
        return asset;
    }

    public long getId() {
        return id;
    }

    public Model getModel() {
        return model;
    }

    public List<Sensor> getSensors() {
        return sensors;
    }

    public List<Sensor> getWiredSensors() {
        return wiredSensors;
    }

    /**
     * {"device": {"asset_attributes": {id, name, placement_id},
     * "sensors_attributes": [{id, adjustment, sensor_type_unit_id}, ...]}}, wired sensors included.
     */
    public JSONObject toJson(Context context) throws JSONException {
        JSONObject assetAttributes = new JSONObject();
        // With no asset the key still goes out, holding an empty object. org.json drops a name put
        // with a null value, so a null asset name is left out rather than sent as null.
        if (asset != null) {
            assetAttributes.put("id", asset.id);
            assetAttributes.put("name", asset.name);
            assetAttributes.put("placement_id", asset.placementId);
        }
        JSONArray sensorsAttributes = new JSONArray();
        // Plain sensors go first and wired ones after, so one plain sensor with id 7 and one wired
        // sensor with id 9 give [{id 7,...},{id 9,...}] in that order.
        addSensors(sensorsAttributes, sensors);
        addSensors(sensorsAttributes, wiredSensors);

        JSONObject device = new JSONObject();
        device.put("asset_attributes", assetAttributes);
        device.put("sensors_attributes", sensorsAttributes);
        return new JSONObject().put("device", device);
    }

    /**
     * Appends one object per sensor with its id, adjustment and unit id. A null list adds nothing,
     * and org.json throws JSONException for an adjustment that is NaN or infinite.
     */
    private static void addSensors(JSONArray array, List<Sensor> list) throws JSONException {
        if (list == null) {
            return;
        }
        for (Sensor sensor : list) {
            JSONObject attributes = new JSONObject();
            attributes.put("id", sensor.id);
            attributes.put("adjustment", sensor.adjustment);
            attributes.put("sensor_type_unit_id", sensor.sensorTypeUnitId);
            array.put(attributes);
        }
    }

    public static class Asset {
        /**
         * Private with no accessor; toJson is its only reader, and it sends the value back
         * unchanged.
         */
        @Expose @SerializedName("id") private long id;
        @Expose @SerializedName("name") private String name;
        @Expose @SerializedName("placement_id") private int placementId;

        public String getName() {
            return name;
        }

        public int getPlacementId() {
            return placementId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlacementId(int placementId) {
            this.placementId = placementId;
        }
    }

    public static class Model {
        @Expose @SerializedName("product_code") private String productCode;
        @Expose @SerializedName("description") private String description;

        public String getDescription() {
            return description;
        }

        public String getProductCode() {
            return productCode;
        }
    }

    /**
     * A sensor's settings: its calibration adjustment and chosen display unit.
     */
    public static class Sensor {
        /**
         * Like the asset id, only toJson reads it, echoing it in each sensor entry.
         */
        @Expose @SerializedName("id") private long id;
        @Expose @SerializedName("sensor_type") private SensorType type;
        @Expose @SerializedName("adjustment") private double adjustment;
        /**
         * -1 when no unit is chosen.
         */
        @Expose @SerializedName("sensor_type_unit_id") private int sensorTypeUnitId = -1;
        /**
         * Holds the choices for sensorTypeUnitId; toJson does not send it back.
         */
        @Expose @SerializedName("unit_precisions") private List<UnitPrecision> unitPrecisions;

        public double getAdjustment() {
            return adjustment;
        }

        public int getSensorTypeUnitId() {
            return sensorTypeUnitId;
        }

        public SensorType getType() {
            return type;
        }

        public List<UnitPrecision> getUnitPrecisions() {
            return unitPrecisions;
        }

        /**
         * The adjustment goes out as a plain number in toJson, and nothing here limits its range.
         */
        public void setAdjustment(double adjustment) {
            this.adjustment = adjustment;
        }

        /**
         * Stored as given with no check against unitPrecisions; whatever is set here, including
         * -1, is what toJson sends.
         */
        public void setSensorTypeUnitId(int sensorTypeUnitId) {
            this.sensorTypeUnitId = sensorTypeUnitId;
        }
    }

    public static class SensorType {
        @Expose @SerializedName("code") private String code;

        public String getCode() {
            return code;
        }
    }

    /**
     * A display unit the sensor can be set to.
     */
    public static class UnitPrecision {
        @Expose @SerializedName("sensor_type_unit_id") private long sensorTypeUnitId;
        @Expose @SerializedName("display_unit") private String displayUnit;

        public String getDisplayUnit() {
            return displayUnit;
        }

        public long getSensorTypeUnitId() {
            return sensorTypeUnitId;
        }
    }
}
