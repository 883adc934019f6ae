package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' entry point (its implementation is not served): hands out
 * trackers that keep their hits in memory and send nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker configured by the xml resource {@code configResId}. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
