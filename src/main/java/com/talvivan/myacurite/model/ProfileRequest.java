package com.talvivan.myacurite.model;

import S2.a_2;
import S2.c_2;

/**
 * user stays null until setUser is called.
 */
public class ProfileRequest {

    @c_2("account_user")
    @a_2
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

        @a_2
        @c_2("account_attributes")
        private AccountAttributes accountAttributes;
        @a_2
        @c_2("user_attributes")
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

        @a_2
        @c_2("city")
        private String city;
        @a_2
        @c_2("country_code")
        private String countryCode;
        /**
         * Primitive long, so it reads 0 until setId is called.
         */
        @c_2("id")
        @a_2
        private long id;
        @a_2
        @c_2("state_province")
        private String state;
        @a_2
        @c_2("street_address_1")
        private String streetAddressOne;
        @a_2
        @c_2("street_address_2")
        private String streetAddressTwo;
        @a_2
        @c_2("zip")
        private String zip;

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
