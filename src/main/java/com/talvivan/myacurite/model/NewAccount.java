package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Class used to send new account with user attributes to server in order to create new account
 */
public class NewAccount {

    @SerializedName("user_attributes")
    @Expose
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
