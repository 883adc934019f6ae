/*
 * Builds the body of a profile update: an account_user object that nests account_attributes and
 * user_attributes, each filled through setters. Under Gson's default settings, fields left null
 * are omitted from the JSON.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileRequest {

    /**
     * Null until setUser is called, and each setUser call replaces the earlier value.
     */
    @SerializedName("account_user")
    @Expose
    private AccountUser user;

    public AccountUser getUser() {
        return user;
    }

    public void setUser(AccountUser user) {
        this.user = user;
    }

    /**
     * Combination of user and account attributes.
     */
    public static class AccountUser {

        /**
         * Both parts are optional; with nulls omitted, setting only one sends only that part.
         */
        @Expose
        @SerializedName("account_attributes")
        private AccountAttributes accountAttributes;
        @Expose
        @SerializedName("user_attributes")
        private UserAttributes userAttributes;

        public AccountUser() {

        }

        public AccountAttributes getAccountAttributes() {
            return accountAttributes;
        }

        public UserAttributes getUserAttributes() {
            return userAttributes;
        }

        public void setAccountAttributes(AccountAttributes accountAttributes) {
            this.accountAttributes = accountAttributes;
        }

        public void setUserAttributes(UserAttributes userAttributes) {
            this.userAttributes = userAttributes;
        }
    }

    /**
     * Account data that user will edit, to match required ProfileRequest format.
     */
    public static class AccountAttributes {

        /**
         * Address values go out under the account's keys; for example state is sent as
         * state_province.
         */
        @Expose
        @SerializedName("city")
        private String city;
        @Expose
        @SerializedName("country_code")
        private String countryCode;
        /**
         * Because id is a primitive long, it is always written, as 0 when setId was never called.
         */
        @SerializedName("id")
        @Expose
        private long id;
        @Expose
        @SerializedName("state_province")
        private String state;
        @Expose
        @SerializedName("street_address_1")
        private String streetAddressOne;
        @Expose
        @SerializedName("street_address_2")
        private String streetAddressTwo;
        @Expose
        @SerializedName("zip")
        private String zip;

        /**
         * Sets no fields; each address field stays null until its setter runs.
         */
        public AccountAttributes() {

        }

        public long getId() {
            return id;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setStreetAddressOne(String streetAddressOne) {
            this.streetAddressOne = streetAddressOne;
        }

        public void setStreetAddressTwo(String streetAddressTwo) {
            this.streetAddressTwo = streetAddressTwo;
        }

        public void setZip(String zip) {
            this.zip = zip;
        }
    }
}
