package com.talvivan.myacurite.http.alert;

import S2.a_2;
import S2.c_2;

import app.ui.DateFormats;

import com.talvivan.myacurite.model.Alert;

import java.util.Calendar;

public class DismissAlertRequest
{
    @a_2
    @c_2("alert")
    private Alert alert;

    /**
     * Stamps disabledAt with the current time in ISO form when the request is built.
     */
    public DismissAlertRequest()
    {
        alert = new Alert();
        alert.setDisabledAt(DateFormats.formatIsoDate(Calendar.getInstance().getTime(), null, true));
    }
}
