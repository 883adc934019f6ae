package com.talvivan.myacurite;

import I0.d_2;
import I0.k_2;

public class MyAcuriteApplication extends T.b_2 {
    private k_2 tracker;

    /**
     * Synchronized so concurrent first calls create one tracker and all share it.
     */
    public synchronized k_2 getTracker() {
        if (this.tracker == null) {
            this.tracker = d_2.k(this).m(2132148225);
        }
        return this.tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
