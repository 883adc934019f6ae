package com.talvivan.myacurite.http;

import S2.a_2;
import S2.c_2;

public class AccountAlertSettingResponse
{
    /**
     * Filled from the is_suspended value of the account alert settings.
     */
    @a_2
    @c_2("is_suspended")
    public boolean isSuspended;
}
