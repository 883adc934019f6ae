/*
 * Body for AlertAPI.dimissAlert, serialized under the alert key, that marks the alert as disabled.
 */
package com.talvivan.myacurite.http.alert;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.ui.DateFormats;

import com.talvivan.myacurite.model.Alert;

import java.util.Calendar;

public class DismissAlertRequest
{
    @Expose
    @SerializedName("alert")
    private Alert alert;

    public DismissAlertRequest()
    {
        alert = new Alert();
        // The disabled time is the clock when the request is constructed, not when it is sent, so
        // build it just before the call.
        alert.setDisabledAt(DateFormats.formatIsoDate(Calendar.getInstance().getTime(), null, true));
    }
}
