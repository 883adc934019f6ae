/*
 * Gson model of a login reply, holding the session token from token_id plus the signed-in user.
 */
package com.talvivan.myacurite.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.talvivan.myacurite.model.User;

public class LoginResponse
{
    @Expose
    @SerializedName("token_id")
    public String token;

    @Expose
    @SerializedName("user")
    public User user;
}
