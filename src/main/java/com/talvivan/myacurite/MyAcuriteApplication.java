/*
 * Application class that hands out a single, lazily created analytics tracker for the whole app.
 */
package com.talvivan.myacurite;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyAcuriteApplication extends MultiDexApplication {
    private Tracker tracker;

    /**
     * Synchronized so that concurrent first calls build only one tracker from the configuration
     * resource.
     */
    public synchronized Tracker getTracker() {
        if (this.tracker == null) {
            this.tracker = GoogleAnalytics.getInstance(this).newTracker(2132148225);
        }
        return this.tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
