package com.talvivan.myacurite.http;

import S2.a_2;
import S2.c_2;

import com.talvivan.myacurite.model.ReactivateAccountUser;

public class ReactivateAccountResponse
{
    /**
     * Reactivation returns a token_id together with the account user.
     */
    @a_2
    @c_2("token_id")
    public String token;

    @a_2
    @c_2("account_user")
    public ReactivateAccountUser accountUser;
}
