/*
 * Carries the sign-in e-mail and password, which Gson writes under the keys email and password;
 * the class has no getters.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the sign-in request.
 */
public class Login {
    @Expose @SerializedName("email") private String email;
    @Expose @SerializedName("password") private String password;

    public Login(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
