package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/** Stand-in for MPAndroidChart's Utils: the geometry and unit helpers the charts use. */
public final class Utils {
    private Utils() { }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** Size of the box that holds a width x height rectangle turned by the given degrees. */
    public static FSize getSizeOfRotatedRectangleByDegrees(float width, float height, float degrees) {
        double r = Math.toRadians(degrees);
        float cos = (float) Math.abs(Math.cos(r));
        float sin = (float) Math.abs(Math.sin(r));
        return new FSize(width * cos + height * sin, width * sin + height * cos);
    }
}
