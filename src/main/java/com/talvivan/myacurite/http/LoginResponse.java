package com.talvivan.myacurite.http;

import S2.a_2;
import S2.c_2;

import com.talvivan.myacurite.model.User;

public class LoginResponse
{
    /**
     * Token read from token_id, returned together with the user.
     */
    @a_2
    @c_2("token_id")
    public String token;

    @a_2
    @c_2("user")
    public User user;
}
