/*
 * Builds a request that changes one contact of a user. The caller fills a UserContactAttributes
 * and passes it to setUserContactAttributes, which nests it under user. Values left unset stay
 * null.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a contact change on a user: {"user": {"user_contacts_attributes": [{...}]}}. An id
 * names an existing contact, no id adds one, and _destroy removes it.
 */
public class UserContactRequest {
    @Expose @SerializedName("user") private UserPart user = new UserPart();

    public void setUserContactAttributes(UserContactAttributes attributes) {
        // Each call replaces the array with a new one-item array, so only the last attributes
        // passed are sent.
        user.contacts = new UserContactAttributes[] {attributes};
    }

    private static class UserPart {
        @Expose @SerializedName("user_contacts_attributes") private UserContactAttributes[] contacts;
    }

    public static class UserContactAttributes {
        @Expose @SerializedName("id") private Long id;
        @Expose @SerializedName("name") private String name;
        @Expose @SerializedName("value") private String value;
        @Expose @SerializedName("contact_type") private String contactType;
        @Expose @SerializedName("_destroy") private Boolean destroy;

        public void setContactType(String contactType) {
            this.contactType = contactType;
        }

        /**
         * destroy can only be set to true; if never set it stays null.
         */
        public void setDestroy() {
            this.destroy = true;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
