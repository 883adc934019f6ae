package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for one alert contact of a user (an e-mail address, phone or push target). The
 * selected and default flags are screen state, set by the app. Contacts are equal by id.
 */
public class Contact {
    @Expose @SerializedName("id") private long id;
    @Expose @SerializedName("name") private String contactName;
    @Expose @SerializedName("value") private String contactEmail;
    @Expose @SerializedName("contact_type") private String contactType;
    private transient boolean selected;
    private transient boolean defaultContact;

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactType() {
        return contactType;
    }

    public long getId() {
        return id;
    }

    public boolean isDefaultContact() {
        return defaultContact;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setDefaultContact(boolean defaultContact) {
        this.defaultContact = defaultContact;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Contact && ((Contact) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
