/*
 * Holds one country, either read by Gson or built in code with the constructor. It exposes id,
 * code and name through the MarObject getters, so it can be listed with the other MarObject
 * choices.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for a country.
 */
public class Country implements MarObject {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("code") private String code;
    @Expose @SerializedName("name") private String name;

    public Country(long id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
