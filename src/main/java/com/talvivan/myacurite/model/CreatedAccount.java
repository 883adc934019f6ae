package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the answer to an account creation: the session token and the new account user.
 */
public class CreatedAccount {
    @Expose @SerializedName("token_id") public String token;
    @Expose @SerializedName("account_user") public ReactivateAccountUser accountUser;
}
