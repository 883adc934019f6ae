/*
 * Gson model of the reply to AccountAPI.reactivateAccount, carrying a token read from token_id
 * together with the reactivated account user.
 */
package com.talvivan.myacurite.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.talvivan.myacurite.model.ReactivateAccountUser;

public class ReactivateAccountResponse
{
    @Expose
    @SerializedName("token_id")
    public String token;

    @Expose
    @SerializedName("account_user")
    public ReactivateAccountUser accountUser;
}
