package com.talvivan.myacurite.model;

/**
 * Definition for relational field objects that carry an identifier,
 * a short code and a name.
 */
public interface MarObject {
    /**
     *
     * @return long A long data type containing the object identifying value number
     */
    long getId();

    /**
     *
     * @return String short code value
     */
    String getCode();

    /**
     *
     * @return The name value of this object
     */
    String getName();
}
