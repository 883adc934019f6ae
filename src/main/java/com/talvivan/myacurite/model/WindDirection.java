package com.talvivan.myacurite.model;

import S2.a_2;
import S2.c_2;

/**
 * Values have no setters, so other code can only read them through the getters.
 */
public class WindDirection {
    @a_2
    @c_2("abbreviation")
    private String abbreviation;

    @a_2
    @c_2("direction")
    private float direction;

    @a_2
    @c_2("point")
    private String point;

    public String getAbbreviation() {
        return abbreviation;
    }

    public float getDirection() {
        return direction;
    }
}
