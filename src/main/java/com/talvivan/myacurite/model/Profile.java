/*
 * Plain data holder for a user profile as read by Gson. All fields are public and filled from the
 * JSON keys named on them, with no accessors.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profile {

    @SerializedName("web_theme")
    @Expose
    public String theme;

    @SerializedName("user")
    @Expose
    public User user;

    @SerializedName("is_active")
    @Expose
    public boolean isActive;

    @SerializedName("account_id")
    @Expose
    public long accountId;

    @SerializedName("id")
    @Expose
    public long id;

    @SerializedName("account")
    @Expose
    public Account account;

}
