package com.talvivan.myacurite.http.alert;

import S2.a_2;
import S2.c_2;

public class AlertCountResponse
{
    /**
     * Number of unread alerts, read from unread_alert_count.
     */
    @a_2
    @c_2("unread_alert_count")
    public int unreadAlertCount;
}
