package com.talvivan.myacurite.model;

import S2.a_2;
import S2.c_2;

/**
 * Public fields; primitives read 0 or false until assigned.
 */
public class Profile {

    @c_2("web_theme")
    @a_2
    public String theme;

    @c_2("user")
    @a_2
    public User user;

    @c_2("is_active")
    @a_2
    public boolean isActive;

    @c_2("account_id")
    @a_2
    public long accountId;

    @c_2("id")
    @a_2
    public long id;

    @c_2("account")
    @a_2
    public Account account;

}
