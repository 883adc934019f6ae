package com.talvivan.myacurite.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager without predictive item animations, so rows inserted and removed
 * while a group expands or collapses don't trip over stale positions.
 */
public class NonPredictiveLinearLayoutManager extends LinearLayoutManager {

    public NonPredictiveLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
