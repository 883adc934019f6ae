package com.talvivan.myacurite.http;

import S2.a_2;
import S2.c_2;

public class Elevation
{
    /**
     * Elevation read from the elevation key, held as a float.
     */
    @a_2
    @c_2("elevation")
    public float elevation;
}
