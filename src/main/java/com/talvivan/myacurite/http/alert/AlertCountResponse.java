/*
 * Gson model returned by AlertAPI.getActiveAlertCount, holding only the unread alert count.
 */
package com.talvivan.myacurite.http.alert;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlertCountResponse
{
    @Expose
    @SerializedName("unread_alert_count")
    public int unreadAlertCount;
}
