/*
 * Schedules dashboard widget refreshes through WorkManager, always running WidgetUpdateJob under
 * the tag "widget_update_tag". The periodic request also uses that string as its unique-work name.
 * As a result, cancelUniqueWork clears only the periodic schedule, while cancelAllWorkByTag also
 * removes queued one-off refreshes. Enable and update broadcasts queue one immediate refresh and
 * then reapply the schedule from the stored interval setting. Delete and disable broadcasts stop
 * all tagged work only when no widget of either size, MyAcuriteFourOneWidget or
 * MyAcuriteFourTwoWidget, is still placed.
 */
package com.talvivan.myacurite.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import com.talvivan.myacurite.R;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

public class WidgetProvider extends AppWidgetProvider {

    static RemoteViews remoteViews;

    public static void scheduleUpdates(Context context) {
        SharedPreferences widgetPrefs = context.getSharedPreferences(context.getString(R.string.default_sharedprefs_settings_key), Context.MODE_PRIVATE);
        // If the setting was never stored, the 15-minute option is assumed.
        String interval = widgetPrefs.getString(context.getString(R.string.widget_updates_preference_key), context.getString(R.string.setting_widget_updates_15min));

        // Cancel previous periodic work before re-registering; the manual setting keeps none.
        // Only the named periodic work goes, so a queued one-off refresh still runs.
        WorkManager.getInstance(context).cancelUniqueWork("widget_update_tag");

        // For the manual setting nothing is enqueued, so the cancel above leaves no periodic work.
        if (!interval.equalsIgnoreCase(context.getString(R.string.setting_widget_updates_manual))) {
            int minutes;
            // Any stored value other than the 30-minute or 1-hour option, including an unknown
            // one, maps to 15 minutes; for example, the 1-hour string gives 60.
            if (interval.equalsIgnoreCase(context.getString(R.string.setting_widget_updates_30min))) {
                minutes = 30;
            } else if (interval.equalsIgnoreCase(context.getString(R.string.setting_widget_updates_1hr))) {
                minutes = 60;
            } else {
                minutes = 15;
            }

            // Periodic runs wait until a network connection is available.
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // 15 minutes is also WorkManager's minimum repeat interval, so the shortest option is
            // not shortened further.
            PeriodicWorkRequest periodicRequest = new PeriodicWorkRequest.Builder(
                    WidgetUpdateJob.class, minutes, TimeUnit.MINUTES)
                    .addTag("widget_update_tag")
                    .setConstraints(constraints)
                    .build();

            // REPLACE swaps out any periodic request already registered under this name, so a
            // changed interval takes effect.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "widget_update_tag", ExistingPeriodicWorkPolicy.REPLACE, periodicRequest);
        }
    }

    /**
     * Refreshes every placed widget once now and keeps the chosen schedule.
     */
    static void updateAllWidgets(Context context) {
        scheduleOneTimeUpdate(context);
        scheduleUpdates(context);
    }

    /**
     * Counts the placed widgets of both sizes together; the result is true when the sum is above
     * zero.
     */
    private static boolean hasWidgets(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        return awm.getAppWidgetIds(new ComponentName(context, MyAcuriteFourOneWidget.class)).length
                + awm.getAppWidgetIds(new ComponentName(context, MyAcuriteFourTwoWidget.class)).length > 0;
    }

    /**
     * Unlike the periodic request, this one has no network constraint and runs once as soon as
     * WorkManager allows.
     */
    static void scheduleOneTimeUpdate(Context context) {
        OneTimeWorkRequest oneTimeRequest = new OneTimeWorkRequest.Builder(
                WidgetUpdateJob.class)
                .addTag("widget_update_tag")
                .build();

        WorkManager.getInstance(context).enqueue(oneTimeRequest);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each deleted widget's saved configuration is removed, whatever else remains.
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigFragment.clearSavedWidget(context, appWidgetId);
        }
        // Cancel updates when the last widget is removed
        // Tagged work is cancelled only after the last widget of either size is removed, so the
        // remaining widgets keep refreshing.
        if (!hasWidgets(context)) {
            WorkManager.getInstance(context).cancelAllWorkByTag("widget_update_tag");
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Log.i(context.getString(R.string.logger_nameSpace), "onDisable canceling alarms");
        // Both sizes share the work: it stops only when neither has a widget left.
        if (!hasWidgets(context)) {
            WorkManager.getInstance(context).cancelAllWorkByTag("widget_update_tag");
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Builds the same tagged one-off request as scheduleOneTimeUpdate, then sets up the
        // periodic schedule.
        OneTimeWorkRequest oneTimeRequest = new OneTimeWorkRequest.Builder(
                WidgetUpdateJob.class)
                .addTag("widget_update_tag")
                .build();
        WorkManager.getInstance(context).enqueue(oneTimeRequest);
        scheduleUpdates(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The widget ids are not passed to the job; each update broadcast queues one request,
        // however many ids it names.
        OneTimeWorkRequest oneTimeRequest = new OneTimeWorkRequest.Builder(
                WidgetUpdateJob.class)
                .addTag("widget_update_tag")
                .build();
        WorkManager.getInstance(context).enqueue(oneTimeRequest);
        scheduleUpdates(context);
    }
}
