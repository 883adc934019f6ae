/*
 * Activity with no layout: its onCreate enqueues a single WidgetUpdateJob run through WorkManager
 * and finishes at once, so the refresh goes on in the background after the activity is gone.
 */
package com.talvivan.myacurite.widget;

import android.app.Activity;
import android.os.Bundle;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Schedules a one-off widget update job and closes right away.
 */
public class WidgetUpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag lets these requests be found or cancelled together through WorkManager.
        OneTimeWorkRequest updateRequest =
                new OneTimeWorkRequest
                        .Builder(WidgetUpdateJob.class)
                        .addTag("widget_update_tag")
                        .build();
        WorkManager.getInstance(this).enqueue(updateRequest);
        finish();
    }
}
