/*
 * Checks how the app widget draws and schedules itself under Robolectric. Devices and sensors are
 * built from JSON with Gson and drawn into RemoteViews. The views are then inflated into real
 * views, and each visible TextView's text is joined into one pipe-separated string for the
 * assertions to search. The schedule test writes the update interval into shared preferences,
 * calls WidgetProvider.scheduleUpdates, and reads back WorkManager's work under the unique name
 * "widget_update_tag".
 */
package com.talvivan.myacurite.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.Gson;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.widget.render.DashboardRenderer;
import dashboard.DashboardWidgetState;

/** The renderer chosen per model code and mode, the values' formats, and the schedule per interval. */
@RunWith(AppTestRunner.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Device device(String model) {
        // Every device has the same two sensors, temperature 68.9 and humidity 41, and no wired
        // sensors; only the model code changes, so any difference in output comes from the model
        // code and the mode.
        return new Gson().fromJson("{\"id\":1,\"name\":\"Dev\",\"model_code\":\"" + model + "\",\"sensors\":["
                + "{\"sensor_code\":\"temperature\",\"name\":\"Temperature\",\"chart_unit\":\"F\",\"display_unit\":\"°F\",\"last_reading_value\":\"68.9\"},"
                + "{\"sensor_code\":\"humidity\",\"name\":\"Humidity\",\"chart_unit\":\"%\",\"display_unit\":\"%\",\"last_reading_value\":\"41\"}],\"wired_sensors\":[]}", Device.class);
    }

    private static Sensor sensor(String code, String unit, String value) {
        // A null value leaves last_reading_value out of the JSON altogether, so the sensor has no
        // reading; the rain test uses this to reach the N/A text.
        return new Gson().fromJson("{\"sensor_code\":\"" + code + "\",\"chart_unit\":\"" + unit + "\",\"display_unit\":\""
                + unit + "\"" + (value == null ? "" : ",\"last_reading_value\":\"" + value + "\"") + "}", Sensor.class);
    }

    private String shown(RemoteViews views) {
        // apply inflates the RemoteViews into real views under a throwaway FrameLayout, so their
        // texts can be read like any view tree.
        return texts(views.apply(context, new FrameLayout(context)));
    }

    /**
     * Walks the tree depth first in child order, so the string keeps the on-screen order that the
     * pretium check relies on.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // Only visible TextViews count, each followed by '|', so "Actual|" matches a whole label
        // and hidden or gone labels add nothing.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private String render(String model, String mode) {
        DashboardWidgetState state = new DashboardWidgetState();
        state.mode = mode;
        // Humidity is set as the first choice and temperature as the second, so a renderer that
        // keeps the chosen order must show Humidity before Temperature.
        state.row1Primary = "humidity";
        state.row1Secondary = "temperature";
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_myacurite_compact);
        DashboardRenderer.render(context, views, device(model), state, Color.WHITE, true, null);
        return shown(views);
    }

    @Test
    public void theRendererFollowsTheModelCodeAndTheMode() {
        String paired = render("wtt", null);
        assertTrue(paired, paired.contains("Feels like|") && paired.contains("68.9"));
        String wired = render("wtt", "temperature");
        assertTrue(wired, wired.contains("Actual|") && !wired.contains("Feels like|"));
        // The multi-sensor station shows the chosen sensors in the chosen order.
        String chosen = render("pretium", null);
        assertTrue(chosen, chosen.indexOf("Humidity|") >= 0 && chosen.indexOf("Humidity|") < chosen.indexOf("Temperature|"));
        // Another model leaves the widget as it was.
        assertEquals(shown(new RemoteViews(context.getPackageName(), R.layout.widget_myacurite_compact)), render("no_data", null));
    }

    @Test
    public void readingsAreFormattedPerKind() {
        // Rain of 0.5 is expected without its leading zero (".5") and followed by its unit; a
        // whole 2 gets one decimal ("2.0"); a missing reading shows "N/A".
        assertTrue(shown(SensorWidgetViews.buildRainViews(context, sensor("rain", "in", "0.5"), Color.WHITE)).startsWith(".5|in|"));
        assertTrue(shown(SensorWidgetViews.buildRainViews(context, sensor("rain", "in", "2"), Color.WHITE)).startsWith("2.0|"));
        assertTrue(shown(SensorWidgetViews.buildRainViews(context, sensor("rain", "in", null), Color.WHITE)).startsWith("N/A|"));
        // Pressure in hPa is rounded to a whole number (1013.6 gives 1014), while inHg keeps two
        // decimals (29.9 gives 29.90).
        assertEquals("1014|", shown(SensorWidgetViews.buildPressureViews(context, sensor("pressure", "hPa", "1013.6"), Color.WHITE)));
        assertEquals("29.90|", shown(SensorWidgetViews.buildPressureViews(context, sensor("pressure", "inHg", "29.9"), Color.WHITE)));
    }

    private void interval(int setting) {
        // commit writes synchronously, so scheduleUpdates, called right after, already reads the
        // new interval.
        context.getSharedPreferences(context.getString(R.string.default_sharedprefs_settings_key), 0).edit()
                .putString(context.getString(R.string.widget_updates_preference_key), context.getString(setting)).commit();
        WidgetProvider.scheduleUpdates(context);
    }

    @Test
    public void theScheduleFollowsTheIntervalAndKeepsAQueuedRefresh() throws Exception {
        // The SynchronousExecutor runs WorkManager's internal tasks on the calling thread, so each
        // schedule is visible as soon as the call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        WorkManager work = WorkManager.getInstance(context);
        interval(R.string.setting_widget_updates_30min);
        // 30 minutes is 1,800,000 ms.
        assertEquals(30 * 60_000L, work.getWorkInfosForUniqueWork("widget_update_tag").get().get(0).getPeriodicityInfo().getRepeatIntervalMillis());
        interval(R.string.setting_widget_updates_1hr);
        List<WorkInfo> periodic = work.getWorkInfosForUniqueWork("widget_update_tag").get();
        // Reads the last entry, so the check does not depend on whether the earlier schedule's
        // record is still listed; 60 minutes is 3,600,000 ms.
        assertEquals(60 * 60_000L, periodic.get(periodic.size() - 1).getPeriodicityInfo().getRepeatIntervalMillis());

        // A refresh queued by the main screen (waiting for the network) survives a new schedule.
        OneTimeWorkRequest queued = new OneTimeWorkRequest.Builder(WidgetUpdateJob.class).addTag("widget_update_tag")
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
        // Waiting on getResult makes sure the request is stored before the schedule changes.
        work.enqueue(queued).getResult().get();
        interval(R.string.setting_widget_updates_manual);
        // With manual updates, nothing under the unique name may still be waiting to run.
        for (WorkInfo info : work.getWorkInfosForUniqueWork("widget_update_tag").get()) {
            assertFalse(info.getState() == WorkInfo.State.ENQUEUED);
        }
        // The queued refresh carries only the tag, not the unique work name, and it must stay
        // ENQUEUED after the switch to manual.
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfoById(queued.getId()).get().getState());
    }
}
