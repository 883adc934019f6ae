/*
 * Exercises the home-screen widgets end to end under Robolectric. place binds a widget id to a
 * provider sized from its info XML, configure launches the configure activity for that id, and
 * broadcast delivers the host's update, deleted and disabled intents. Tests either go through the
 * settings screen or write settings straight into preferences with saved. They then check the
 * stored settings, the views the manager holds for each id, and the work stored under WORK.
 * testDriver must run before anything enqueues work whenever a test needs the periodic run at
 * once.
 */
package com.talvivan.myacurite.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.Gson;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.Map;

import dashboard.DashboardWidgetState;
import stubserver.StubServer;

/**
 * The widgets placed, configured, refreshed and removed the way the home screen does it
 * (Robolectric's AppWidgetManager); the app's own WorkManager runs the work, or its test driver where a
 * test needs the periodic run at once.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class WidgetJobsTest {

    /**
     * Serves both as the unique work name and as the tag, and lookups use it both ways.
     */
    private static final String WORK = "widget_update_tag";

    private StubServer server;
    private Context context;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = TestApp.startServer();
        manager = AppWidgetManager.getInstance(context);
    }

    /** WorkManager's test driver in place of the one the app started, to run the work at once. */
    private void testDriver() {
        // The synchronous executor runs each worker on the calling thread, and later
        // WorkManager.getInstance calls return this test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /** The host binds a new id to the provider, its size read from the provider's meta-data. */
    private void place(int id, Class<? extends AppWidgetProvider> provider, int infoXml) throws Exception {
        // Robolectric's manager knows only the providers added here; both sizes share the same
        // configure activity.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, provider);
        info.configure = new ComponentName(context, MyAcuriteWidgetConfigureActivity.class);
        XmlResourceParser parser = context.getResources().getXml(infoXml);
        // Skips the XML prolog up to the root start tag, so the attribute set read next belongs to
        // <appwidget-provider>.
        while (parser.next() != XmlPullParser.START_TAG) {
            // to <appwidget-provider>
        }
        // Resolves minWidth and minHeight as the framework would, turning dp into pixels for the
        // w360dp-h760dp screen; a missing attribute gives 0.
        TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser),
                new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        info.minWidth = a.getDimensionPixelSize(0, 0);
        info.minHeight = a.getDimensionPixelSize(1, 0);
        a.recycle();
        ShadowAppWidgetManager shadow = shadowOf(manager);
        shadow.addInstalledProvider(info);
        // Binding attaches the id to the provider, so updates the app pushes for that id are kept
        // and can be read through getViewFor.
        shadow.bindAppWidgetId(id, info.provider);
    }

    /** The host opens the provider's configure activity for the new id. */
    private Activity configure(int id) {
        return TestApp.launch(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(context, MyAcuriteWidgetConfigureActivity.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    /** The host's broadcast to a provider (update, deleted, disabled). */
    private void broadcast(Class<? extends AppWidgetProvider> provider, String action, int... ids) {
        Intent intent = new Intent(action).setComponent(new ComponentName(context, provider));
        // A deleted broadcast carries one id under EXTRA_APPWIDGET_ID, while update and disabled
        // carry the array; disabled is sent with no ids, so the array is empty.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]);
        } else {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        }
        context.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling runs the provider's onReceive
        // before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings as the form saves them, for a widget that was configured earlier. */
    private void saved(int id, String size, String... sensors) {
        // Token and account id come from the signed-in session, so call this after TestApp.signIn.
        DashboardWidgetState s = new DashboardWidgetState();
        Context c = context;
        s.authToken = c.getSharedPreferences(c.getString(R.string.ACURITE_PREFS), 0).getString(c.getString(R.string.access_token), "");
        s.accountId = c.getSharedPreferences(c.getString(R.string.ACURITE_PREFS), 0).getLong(c.getString(R.string.preference_user_id), 0);
        // Hub 10 and device 100 are the ones the configure tests get from the server, and the
        // readings added later go to device 100.
        s.hubId = 10;
        s.deviceId = 100;
        s.deviceType = "pretium";
        s.widgetSize = size;
        // The 15-minute setting matches the periodic work's repeat interval checked in the first
        // test.
        s.interval = c.getString(R.string.setting_widget_updates_15min);
        // Only the first row's primary and secondary sensors are set, so at least two names must
        // be passed.
        s.row1Primary = sensors[0];
        s.row1Secondary = sensors[1];
        // The key is the settings key with the id appended, so widget 5's entry ends in "5";
        // loadSavedSettings reads that entry back.
        c.getSharedPreferences(c.getString(R.string.ACURITE_WIDGET_MANAGER), 0).edit()
                .putString(c.getString(R.string.WIDGET_SETTINGS_KEY) + id, new Gson().toJson(s)).commit();
    }

    private List<WorkInfo> work() throws Exception {
        // Returns every work entry stored under the tag, finished runs included, so the count
        // grows with each refresh that is queued.
        return WorkManager.getInstance(context).getWorkInfosByTag(WORK).get();
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // Only each view's own visibility is checked. Every text is followed by '|', so a view
        // showing Rain adds "Rain|", and the assertions can match whole labels.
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

    /**
     * Only the grid's laid-out children are searched, and a missing label is skipped silently. A
     * click toggles the box, so naming a label twice unchecks it.
     */
    private static void check(RecyclerView grid, String... labels) {
        for (String label : labels) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                CheckBox box = grid.getChildAt(i).findViewById(R.id.sensor_checkbox);
                if (box.getText().toString().equals(label)) {
                    box.performClick();
                }
            }
        }
    }

    @Test
    public void placingASmallWidgetSavesTheChosenSensorsAndShowsTheDevice() throws Exception {
        TestApp.signIn("station@example.com", "Weather123");
        place(5, MyAcuriteFourOneWidget.class, R.xml.small_widget_info);
        Activity activity = configure(5);
        TestApp.settle();

        // The hub spinner's selected row reads Home.
        assertEquals("Home|", texts(((Spinner) activity.findViewById(R.id.spinner_hubs)).getSelectedView()));
        Spinner devices = activity.findViewById(R.id.spinner_widget_devices);
        // A small widget is offered two devices; the tall widget below is offered one.
        assertEquals(2, devices.getCount());
        assertEquals("Choose 4 sensors to show", ((TextView) activity.findViewById(R.id.selectSensorsLabel)).getText().toString());
        Button ok = activity.findViewById(R.id.button_ok);
        // Three of the required four sensors leave OK disabled; the fourth enables it.
        check(activity.findViewById(R.id.sensorListView), "Temperature", "Humidity", "Wind speed");
        assertFalse(ok.isEnabled());
        check(activity.findViewById(R.id.sensorListView), "Rain");
        assertTrue(ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result hands the widget id back to the host, as the framework's configure contract
        // requires.
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        DashboardWidgetState s = new Gson().fromJson(WidgetConfigFragment.loadSavedSettings(context, 5), DashboardWidgetState.class);
        assertEquals(10, s.hubId);
        assertEquals(100, s.deviceId);
        assertEquals(1, s.accountId);
        assertEquals("small", s.widgetSize);
        assertEquals("temperature", s.row1Primary);
        // Checked sensors fill the row slots in order: the first goes to row1Primary and the
        // fourth to row1Quaternary, each saved as a lowercase code.
        assertEquals("rain", s.row1Quaternary);
        WorkInfo periodic = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK).get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, periodic.getState());
        // One unique periodic work is enqueued, repeating every 15 minutes, that is 900000 ms.
        assertEquals(15 * 60 * 1000L, periodic.getPeriodicityInfo().getRepeatIntervalMillis());
        // The first refresh runs at once and fills the widget from the server.
        TestApp.waitFor(() -> texts(shadowOf(manager).getViewFor(5)).contains("Rain|"));
        // getViewFor returns the views the provider last pushed for this id.
        String shown = texts(shadowOf(manager).getViewFor(5));
        assertTrue(shown, shown.contains("Backyard|") && shown.contains("Temperature|") && shown.contains("Rain|"));
    }

    @Test
    public void aTallWidgetOffersOnlyTallDevicesAndWantsEightSensors() throws Exception {
        TestApp.signIn("station@example.com", "Weather123");
        place(7, MyAcuriteFourTwoWidget.class, R.xml.tall_widget_info);
        Activity activity = configure(7);
        TestApp.settle();

        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_widget_devices)).getCount());
        assertEquals("Choose 8 sensors to show", ((TextView) activity.findViewById(R.id.selectSensorsLabel)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.sensorListView);
        check(grid, "Temperature", "Humidity", "Wind speed", "Rainfall");
        // Four of the eight sensors leave OK disabled.
        assertFalse(((Button) activity.findViewById(R.id.button_ok)).isEnabled());
    }

    @Test
    public void placingATallWidgetForTheStationShowsEightReadingsEachOverItsLabel() throws Exception {
        TestApp.signIn("station@example.com", "Weather123");
        place(7, MyAcuriteFourTwoWidget.class, R.xml.tall_widget_info);
        Activity activity = configure(7);
        TestApp.settle();

        Button ok = activity.findViewById(R.id.button_ok);
        check(activity.findViewById(R.id.sensorListView), "Temperature", "Humidity", "Wind speed", "Rain",
                "Barometric Pressure", "UV Index", "Light Intensity", "Measured Light");
        assertTrue(ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DashboardWidgetState s = new Gson().fromJson(WidgetConfigFragment.loadSavedSettings(context, 7), DashboardWidgetState.class);
        assertEquals("tall", s.widgetSize);
        // The eighth checked sensor lands in row2Quaternary as light_duration.
        assertEquals("light_duration", s.row2Quaternary);
        TestApp.waitFor(() -> texts(shadowOf(manager).getViewFor(7)).contains("Daylight|"));
        String shown = texts(shadowOf(manager).getViewFor(7));
        for (String label : new String[] {"Temperature", "Humidity", "Wind", "Rain", "Pressure", "uv", "Light", "Daylight"}) {
            // Each label must directly follow some non-empty text piece, so every label sits right
            // after its reading, for example "|73.4|Temperature|".
            assertTrue(shown, shown.matches(".*\\|[^|]+\\|" + label + "\\|.*"));
        }
    }

    @Test
    public void withoutASessionTheSettingsScreenSignsInFirst() throws Exception {
        place(5, MyAcuriteFourOneWidget.class, R.xml.small_widget_info);
        // Without a session, the configure activity shows the sign-in form, and its forgot link
        // adds a fragment under forgot_tag.
        FragmentActivity forgot = (FragmentActivity) configure(5);
        forgot.findViewById(R.id.forgotPasswordLink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(forgot.getSupportFragmentManager().findFragmentByTag(forgot.getString(R.string.forgot_tag)));

        // A second configure for the same id starts again at sign-in, with no hub spinner yet.
        Activity activity = configure(5);
        assertNull(activity.findViewById(R.id.spinner_hubs));
        ((TextView) activity.findViewById(R.id.emailEditText)).setText("station@example.com");
        ((TextView) activity.findViewById(R.id.passwordEditText)).setText("Weather123");
        activity.findViewById(R.id.loginButton).performClick();
        TestApp.settle();
        TestApp.settle();

        Spinner hubs = activity.findViewById(R.id.spinner_hubs);
        // After sign-in the same activity shows the settings: one hub and two devices.
        assertEquals(1, hubs.getCount());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner_widget_devices)).getCount());
    }

    @Test
    public void theWorkerRebuildsWidgetsOfBothSizesFromNewReadings() throws Exception {
        // Must come before the update broadcast that schedules the periodic work.
        testDriver();
        TestApp.signIn("station@example.com", "Weather123");
        place(5, MyAcuriteFourOneWidget.class, R.xml.small_widget_info);
        place(7, MyAcuriteFourTwoWidget.class, R.xml.tall_widget_info);
        saved(5, "small", "temperature", "humidity");
        saved(7, "tall", "temperature", "humidity");
        // The host's update: one refresh now, and the periodic one scheduled.
        broadcast(MyAcuriteFourOneWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, 5);
        assertTrue(texts(shadowOf(manager).getViewFor(5)).contains("Backyard|"));
        assertTrue(texts(shadowOf(manager).getViewFor(7)).contains("Backyard|"));

        // These new readings can appear only after a later run fetches them.
        server.store().addReading(100, 1, 73.4);
        server.store().addReading(100, 2, 37);
        WorkInfo periodic = WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK).get().get(0);
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver(context);
        // Marking constraints and the period delay as met makes the driver run the periodic worker
        // now, synchronously.
        driver.setAllConstraintsMet(periodic.getId());
        driver.setPeriodDelayMet(periodic.getId());

        for (int id : new int[] {5, 7}) {
            String shown = texts(shadowOf(manager).getViewFor(id));
            // Humidity is rendered with a percent sign.
            assertTrue(shown, shown.contains("73.4|") && shown.contains("37%|"));
        }
    }

    @Test
    public void theRefreshButtonQueuesOneRefresh() throws Exception {
        testDriver();
        TestApp.signIn("station@example.com", "Weather123");
        place(5, MyAcuriteFourOneWidget.class, R.xml.small_widget_info);
        saved(5, "small", "temperature", "humidity");
        broadcast(MyAcuriteFourOneWidget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, 5);
        // The number of work entries after the host's update; the tap must add exactly one.
        int runs = work().size();

        server.store().addReading(100, 1, 80.2);
        // The refresh area's click starts an activity rather than running work itself, and
        // Robolectric records that start on the application.
        shadowOf(manager).getViewFor(5).findViewById(R.id.widget_refresh_layout).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WidgetUpdateActivity.class.getName(), tap.getComponent().getClassName());
        // Launching the recorded intent queues one refresh and finishes the activity at once.
        Activity activity = TestApp.launch(tap);

        assertTrue(activity.isFinishing());
        assertEquals(runs + 1, work().size());
        assertTrue(texts(shadowOf(manager).getViewFor(5)).contains("80.2|"));
    }

    @Test
    public void removingWidgetsDropsTheirSettingsAndLastlyTheWork() throws Exception {
        testDriver();
        TestApp.signIn("station@example.com", "Weather123");
        place(5, MyAcuriteFourOneWidget.class, R.xml.small_widget_info);
        place(7, MyAcuriteFourTwoWidget.class, R.xml.tall_widget_info);
        saved(5, "small", "temperature", "humidity");
        saved(7, "tall", "temperature", "humidity");
        // Schedules the periodic work directly, without an update broadcast.
        WidgetProvider.scheduleUpdates(context);
        // Robolectric's internal map of bound widgets, read by reflection; removing an entry stops
        // the manager from listing that id before the deleted broadcast.
        Map<Integer, ?> bound = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");

        bound.remove(5);
        broadcast(MyAcuriteFourOneWidget.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, 5);
        // The small provider is disabled once it has no widgets, yet widget 7 keeps the periodic
        // work enqueued.
        broadcast(MyAcuriteFourOneWidget.class, AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertNull(WidgetConfigFragment.loadSavedSettings(context, 5));
        assertNotNull(WidgetConfigFragment.loadSavedSettings(context, 7));
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK).get().get(0).getState());

        bound.remove(7);
        broadcast(MyAcuriteFourTwoWidget.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, 7);
        assertNull(WidgetConfigFragment.loadSavedSettings(context, 7));
        // Deleting the last widget cancels the work even without a disabled broadcast.
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(context).getWorkInfosForUniqueWork(WORK).get().get(0).getState());
    }
}
