package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for a user: name, e-mail, the account users it belongs to and its alert contacts.
 */
public class User {
    @Expose @SerializedName("id") public long id;
    @Expose @SerializedName("first_name") public String first_name;
    @Expose @SerializedName("last_name") public String last_name;
    @Expose @SerializedName("email") public String email;
    @Expose @SerializedName("account_users") public List<AccountUser> accountUsers;
    @Expose @SerializedName("user_contacts") public List<Contact> userContacts;
    /**
     * Id of the contact alerts go to by default.
     */
    @Expose @SerializedName("default_contact_id") public long defaultContact;

    public static class AccountUser {
        @Expose @SerializedName("id") public long id;
        @Expose @SerializedName("account_id") public long accountId;
        @Expose @SerializedName("is_active") public boolean isActive;
        @Expose @SerializedName("web_theme") public String theme;
    }
}
