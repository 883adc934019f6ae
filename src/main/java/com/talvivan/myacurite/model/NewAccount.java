package com.talvivan.myacurite.model;

import S2.a_2;
import S2.c_2;

/**
 * Class used to send new account with user attributes to server in order to create new account
 */
public class NewAccount {

    @c_2("user_attributes")
    @a_2
    private UserAttributes attributes;

    /**
     * All four values go straight into one UserAttributes; no checks are made here.
     */
    public NewAccount(String i_email, String i_password, String i_firstName, String i_lastName) {
        attributes = new UserAttributes(i_email, i_password, i_firstName, i_lastName);
    }

    public UserAttributes getAttributes() {
        return attributes;
    }

}
