/*
 * Gson model holding one elevation value read from the JSON field of the same name.
 */
package com.talvivan.myacurite.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Elevation
{
    @Expose
    @SerializedName("elevation")
    public float elevation;
}
