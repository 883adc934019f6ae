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

import k0.B_2;
import k0.g_2;
import k0.p_2;
import k0.r_2;
import k0.u_2;

/**
 * All work is scheduled under "widget_update_tag", so cancelling that tag stops both periodic and
 * one-time refreshes.
 */
public class WidgetProvider extends AppWidgetProvider {

    static RemoteViews remoteViews;

    /**
     * Maps the stored interval to minutes: 30min gives 30, 1hr gives 60, and anything else,
     * including an unrecognised value, gives 15. The manual setting schedules nothing here.
     */
    public static void scheduleUpdates(Context context) {
        SharedPreferences widgetPrefs = context.getSharedPreferences(context.getString(R.string.default_sharedprefs_settings_key), Context.MODE_PRIVATE);
        String interval = widgetPrefs.getString(context.getString(R.string.widget_updates_preference_key), context.getString(R.string.setting_widget_updates_15min));

        if (!interval.equalsIgnoreCase(context.getString(R.string.setting_widget_updates_manual))) {
            int minutes;
            if (interval.equalsIgnoreCase(context.getString(R.string.setting_widget_updates_30min))) {
                minutes = 30;
            } else if (interval.equalsIgnoreCase(context.getString(R.string.setting_widget_updates_1hr))) {
                minutes = 60;
            } else {
                minutes = 15;
            }

            // Cancel previous periodic work before re-registering
            B_2.e(context).a("widget_update_tag");

            // Periodic refreshes run only while the network is connected.
            k0.d_2 constraints = new k0.d_2.a_2()
                    .b(p_2.CONNECTED)
                    .a();

            u_2 periodicRequest = new u_2.a_2(
                    WidgetUpdateJob.class, minutes, TimeUnit.MINUTES)
                    .a("widget_update_tag")
                    .i(constraints)
                    .b();

            // Uses one fixed name with REPLACE, so the repeated calls from onUpdate and onEnabled
            // re-register a single schedule rather than adding another.
            B_2.e(context).d(
                    "widget_update_tag", g_2.REPLACE, periodicRequest);
        }
    }

    /**
     * One refresh with no network constraint, tagged like the periodic work so the same
     * cancellations cover it.
     */
    static void scheduleOneTimeUpdate(Context context) {
        r_2 oneTimeRequest = new r_2.a_2(
                WidgetUpdateJob.class)
                .a("widget_update_tag")
                .b();

        B_2.e(context).c(oneTimeRequest);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetConfigFragment.clearSavedWidget(context, appWidgetId);
        }
        // Cancel updates when the last widget is removed
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] ids = awm.getAppWidgetIds(new ComponentName(
                context.getPackageName(), getClass().getName()));
        // Tagged work is cancelled only after the last widget of this provider is removed, so the
        // remaining widgets keep refreshing.
        if (ids.length == 0) {
            B_2.e(context).a("widget_update_tag");
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Log.i(context.getString(R.string.logger_nameSpace), "onDisable canceling alarms");
        B_2.e(context).a("widget_update_tag");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        r_2 oneTimeRequest = new r_2.a_2(
                WidgetUpdateJob.class)
                .a("widget_update_tag")
                .b();
        B_2.e(context).c(oneTimeRequest);
        scheduleUpdates(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every update request from the system triggers an immediate refresh and re-reads the
        // interval setting.
        r_2 oneTimeRequest = new r_2.a_2(
                WidgetUpdateJob.class)
                .a("widget_update_tag")
                .b();
        B_2.e(context).c(oneTimeRequest);
        scheduleUpdates(context);
    }
}
