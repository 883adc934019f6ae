/*
 * Builds the user part of a sign-up or profile request. Every field is a boxed type, so any value
 * left unset stays null and its key is left out.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user part of a sign-up or profile request. Values not set stay null and are not sent.
 */
public class UserAttributes {
    @Expose @SerializedName("id") private Long id;
    @Expose @SerializedName("first_name") private String firstName;
    @Expose @SerializedName("last_name") private String lastName;
    @Expose @SerializedName("email") private String email;
    @Expose @SerializedName("password") private String password;

    /**
     * Leaves every field null so the setters can fill them one at a time.
     */
    public UserAttributes() {
    }

    /**
     * A password change.
     */
    public UserAttributes(String password) {
        this.password = password;
    }

    public UserAttributes(String firstName, String lastName, String email, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Boxes the value to Long, so an id is sent only after this call.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
