/*
 * Gson model of the account alert settings reply, read for the account's suspension flag.
 */
package com.talvivan.myacurite.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountAlertSettingResponse
{
    @Expose
    @SerializedName("is_suspended")
    public boolean isSuspended;
}
