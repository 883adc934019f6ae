package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for an account user as reactivation and account creation return it.
 */
public class ReactivateAccountUser {
    @Expose @SerializedName("account_id") public long accountId;
    @Expose @SerializedName("id") public long id;
    @Expose @SerializedName("user") public User user;
}
