/*
 * Gson mapping of a wind direction: a numeric bearing from the "direction" key, plus abbreviation
 * and point labels.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WindDirection {
    @Expose
    @SerializedName("abbreviation")
    private String abbreviation;

    /**
     * A float primitive, so it reads 0 rather than null when the key is absent.
     */
    @Expose
    @SerializedName("direction")
    private float direction;

    @Expose
    @SerializedName("point")
    private String point;

    public String getAbbreviation() {
        return abbreviation;
    }

    public float getDirection() {
        return direction;
    }
}
