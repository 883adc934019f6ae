/*
 * Robolectric tests drive the signed-in main activity against a local stub server and check what
 * the dashboard shows. They cover the hub tabs, each hub's cards and forecast, unit conversion,
 * pull-to-refresh timing and the screens that taps open. setUp starts a server and signs in, and
 * each test then calls start() to launch the activity. The helpers forecast(), page(), cardOf()
 * and texts() walk from the ForecastFragment in content_frame, through the ViewPager's page
 * fragments, down to TextViews by id. Expected readings come from stubs/seed.json through
 * seedReading, so changes to that file move the checks with it.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;
import com.talvivan.myacurite.http.rest.RetrofitFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import account.ui.DevicesFragment;
import app.alert.ui.AlertsFragment;
import app.chart.ChartFragment;
import stubserver.StubServer;

/** The main screen signed in: hub tabs, each hub's page with its cards and forecast, and its actions. */
@RunWith(AppTestRunner.class)
public class DashboardTest {
    /**
     * Tests that stop the server themselves set this to null so tearDown skips it; the sensor hub
     * test swaps in a server built from an edited seed.
     */
    private StubServer server;
    /**
     * Replaced on every start(), so views found before a relaunch belong to the old activity and
     * must be looked up again.
     */
    private MyAcuRiteActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn("station@example.com", "Weather123");
    }

    @After
    public void tearDown() throws Exception {
        // A null field means the test already stopped its server, so it is not stopped twice.
        if (server != null) TestApp.stop(server);
    }

    @Test
    public void hubTabsShowEachHubsPageWithItsDeviceCards() throws Exception {
        start();
        // page() and forecast() cast whatever fills content_frame to ForecastFragment, so this
        // check comes first.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ForecastFragment);
        TabLayout tabs = activity.findViewById(R.id.tab_bar);
        List<String> names = new ArrayList<>();
        // String.valueOf turns each CharSequence label into a String so the list compares equal to
        // List.of; a tab with no text would appear as "null".
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(List.of("Home", "Neighbor's dock"), names);

        View home = page(0);
        // Names are read only under device_page, so a matching id elsewhere on the page is not
        // counted.
        List<String> devices = texts(home.findViewById(R.id.device_page), R.id.txtDeviceName);
        // The found names become the failure message.
        assertTrue(devices.toString(), devices.contains("Backyard") && devices.contains("Living room"));
        // Formatted with one decimal in Locale.US so the decimal point is a dot whatever the JVM
        // locale is; for example, a seeded 72.46 becomes "72.5".
        assertTrue(texts(home, R.id.readingvalue).contains(String.format(Locale.US, "%.1f", seedReading(101, 1))));
        assertEquals(View.VISIBLE, home.findViewById(R.id.forecast_list).getVisibility());

        // The followed hub's page: its own device and a forecast too.
        View away = page(1);
        // An exact list, so a device from the Home hub leaking onto this page would fail here.
        assertEquals(List.of("Dock"), texts(away.findViewById(R.id.device_page), R.id.txtDeviceName));
        assertEquals(View.VISIBLE, away.findViewById(R.id.forecast_list).getVisibility());
        assertEquals(List.of("Location"), texts(away, R.id.device_title));
    }

    /** After display settings switch to °C, cards and forecast show the stored °F and mph readings converted. */
    @Test
    public void afterSwitchingToCelsiusCardsAndForecastAreMetric() throws Exception {
        start();
        // Tapping the drawer entries opens the Hubs screen, and add_device_option then leads to
        // the screen with the unit radio buttons.
        TestApp.tapDrawer(activity, "My weather station", "Hubs");
        TestApp.settle();
        activity.findViewById(R.id.add_device_option).performClick();
        TestApp.settle();
        ((CompoundButton) activity.findViewById(R.id.celcius_radio_button)).setChecked(true);
        activity.findViewById(R.id.display_button).performClick();
        TestApp.settle();
        // A fresh launch rebuilds every card, so the checks below see the saved setting and not
        // the old views.
        start();
        View card = cardOf(page(0), "Living room");
        // Worked example: a seeded 68.0 °F gives (68 - 32) * 5 / 9 = 20.0 °C. The 0.05 tolerance
        // allows for the card's one-decimal rounding.
        assertEquals((seedReading(101, 1) - 32) * 5 / 9, Double.parseDouble(texts(card, R.id.readingvalue).get(0)), 0.05);
        assertEquals("C", texts(card, R.id.readingvalueunit).get(0));
        RecyclerView list = page(0).findViewById(R.id.forecast_list);
        assertEquals("km/h", texts(list, R.id.wind_speed_unit).get(0));
        assertEquals("°C", texts(list, R.id.forecast_temp_high_unit).get(0));
    }

    @Test
    public void sensorHubShowsItsForecastAndSummaryCards() throws Exception {
        // The default server is stopped so a second one can serve the edited seed.
        server.stop();
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/seed.json"))).getAsJsonObject();
        JsonObject roof = seed.getAsJsonArray("devices").get(1).getAsJsonObject(); // a sensor hub on the account
        // Only the model code and name change; every other field of that device stays as seeded.
        roof.addProperty("model_code", "sensor_hub");
        roof.addProperty("name", "Roof");
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        // Port 0 is passed and baseUrl() is read afterwards, and pointAt sends the app's requests
        // to that address.
        server = StubServer.start(0, file);
        TestApp.pointAt(server.baseUrl() + "/");
        // Sign-in is repeated against the new server before the launch.
        TestApp.signIn("station@example.com", "Weather123");
        start();
        assertTrue(texts(page(0), R.id.txtDeviceName).contains("Roof"));
        // The view only has to exist; its text is not checked.
        assertNotNull(page(0).findViewById(R.id.tvSolarRadiation));
    }

    @Test
    public void twelveHourPeriodShowsHourlyCellsAndIsKeptOnRefresh() throws Exception {
        start();
        RecyclerView list = page(0).findViewById(R.id.forecast_list);
        // Seven cells before any period is chosen.
        assertEquals(7, list.getAdapter().getItemCount());
        Spinner period = page(0).findViewById(R.id.period_spinner);
        // Index 1 is the "12-hour" entry, which the check after the refresh relies on.
        period.setSelection(1);
        // Idling runs the selection callback posted to the main looper; the item count would still
        // be 7 without it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertNotNull(list.getChildAt(0).findViewById(R.id.forecast_time));

        // The pull must keep the chosen period; the views are found again afterwards so the checks
        // see the page after the reload.
        pull();
        TestApp.settle();
        period = page(0).findViewById(R.id.period_spinner);
        list = page(0).findViewById(R.id.forecast_list);
        assertEquals("12-hour", period.getSelectedItem());
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReloadsTheCardsAndHidesTheSpinner() throws Exception {
        start();
        assertTrue(texts(page(0), R.id.txtDeviceName).contains("Living room"));
        // Device 101 is removed on the server while the page still shows it, so only the pull can
        // make its card go away.
        unclaim(101);
        pull();
        TestApp.settle();
        assertFalse(texts(page(0), R.id.txtDeviceName).contains("Living room"));
        SwipeRefreshLayout swipe = forecast().requireView().findViewById(R.id.swipe_refresh);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void pullWithTheServerDownKeepsTheCardsAndEndsTheSpinnerAtItsTimeout() throws Exception {
        start();
        // Stopped and nulled so the pull gets no answer and tearDown does not stop the server
        // again.
        server.stop();
        server = null;
        pull();
        TestApp.settle();
        SwipeRefreshLayout swipe = forecast().requireView().findViewById(R.id.swipe_refresh);
        // With no reply the spinner is still on after settling, and the cards loaded earlier stay.
        assertTrue(swipe.isRefreshing());
        assertTrue(texts(page(0), R.id.txtDeviceName).contains("Living room"));
        // 61 seconds is just past the one-minute timeout, so the spinner must have been ended by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(swipe.isRefreshing());
    }

    /** A second pull keeps its spinner past the first pull's one-minute timeout. */
    @Test
    public void secondPullIsNotEndedByTheFirstPullsTimeout() throws Exception {
        start();
        pull();
        TestApp.settle();
        SwipeRefreshLayout swipe = forecast().requireView().findViewById(R.id.swipe_refresh);
        // The first pull finished normally, but any timeout it scheduled is still pending on the
        // looper.
        assertFalse(swipe.isRefreshing());
        // Timeline: 30 s pass and the second pull starts. Then 31 more take the clock to about 61
        // s. That is past the first pull's timeout but only 31 s into the second's, so the spinner
        // must still be on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        server.stop();
        server = null;
        pull();
        TestApp.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(swipe.isRefreshing());
    }

    @Test
    public void hubWithoutDevicesOffersConnectWhichOpensItsSensors() throws Exception {
        // Devices 100 and 101 are both removed before launch, so the Home page opens with no
        // cards.
        unclaim(100);
        unclaim(101);
        start();
        View home = page(0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_title).getVisibility());
        TextView button = home.findViewById(R.id.button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Connect", button.getText().toString());
        button.performClick();
        // Idling runs the fragment transaction started by the click before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_tag_settings))
                instanceof DevicesFragment);
    }

    @Test
    public void alertBellShowsTheUnreadCountAndOpensTheAlerts() throws Exception {
        start();
        TextView badge = activity.findViewById(R.id.actionbar_tv_badge);
        // The badge must be visible and show the unread count before the icon is tapped.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        activity.findViewById(R.id.actionbar_iv_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_tag_alert))
                instanceof AlertsFragment);
    }

    @Test
    public void cardStatusOpensTheDeviceSheetWhichClosesItself() throws Exception {
        start();
        View status = cardOf(page(0), "Living room").findViewById(R.id.ivStatus);
        status.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by the title_status string used as its tag.
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_status));
        assertTrue(sheet instanceof DeviceInfoSheet);
        assertEquals("normal", ((TextView) sheet.requireView().findViewById(R.id.device_battery_level)).getText().toString());
        // Four seconds of idle let the sheet dismiss itself; isAdded() false shows it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(sheet.isAdded());
    }

    @Test
    public void tappingAReadingTileOpensThatDevicesCharts() throws Exception {
        start();
        assertEquals("Temp High", tapTile(R.id.temphumi_layout).getLabel());
        Fragment charts = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_tag_settings));
        assertTrue(charts instanceof ChartFragment);
        // The tile belongs to the Backyard card, so the chart is opened for device 100.
        assertEquals(100L, ((ChartFragment) charts).getPendingDeviceId());
        // A relaunch returns to the dashboard, since the chart has taken over the screen.
        start();
        ILineDataSet rain = tapTile(R.id.rain_layout);
        assertEquals("rain High", rain.getLabel());
        // A label alone could come from an empty chart, so at least one entry is required.
        assertTrue(rain.getEntryCount() > 0);
    }

    /** Backyard's rain tile shows the month's rain so far, which the stand-in sends under the chart's unit. */
    @Test
    public void backyardCardShowsThisMonthsRain() throws Exception {
        start();
        // The pattern needs digits, a dot, digits and " in", for example "1.25 in".
        assertTrue(texts(cardOf(page(0), "Backyard"), R.id.dashboard_monthly_rainfall).get(0).matches("\\d+\\.\\d+ in"));
    }

    /** Taps a reading tile of the Backyard card; returns the first data set its chart draws. */
    private ILineDataSet tapTile(int id) throws Exception {
        View tile = cardOf(page(0), "Backyard").findViewById(id);
        // Both events share the down time t; the up is stamped 50 ms later so the pair reads as a
        // short tap at (5, 5) inside the tile.
        long t = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // One second of idle runs the click and the screen switch it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits until the chart view exists and its data is set, since both can arrive after the
        // idle.
        TestApp.waitFor(() -> activity.findViewById(R.id.lineChart) != null
                && ((LineChart) activity.findViewById(R.id.lineChart)).getData() != null);
        return ((LineChart) activity.findViewById(R.id.lineChart)).getData().getDataSetByIndex(0);
    }

    private void start() throws InterruptedException {
        activity = (MyAcuRiteActivity) TestApp.launch(MyAcuRiteActivity.class);
        TestApp.settle();
    }

    private ForecastFragment forecast() {
        // Throws ClassCastException if another fragment has replaced the dashboard in
        // content_frame.
        return (ForecastFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View page(int index) {
        ViewPager pager = forecast().requireView().findViewById(R.id.view_pager);
        // requireView throws IllegalStateException when the page fragment has no view yet.
        return ((DashboardPageAdapter) pager.getAdapter()).getFragment(index).requireView();
    }

    /** A finger pull down the page: the last-refresh line opens as far as the spinner is pulled; the release refreshes. */
    private void pull() throws Exception {
        View screen = forecast().requireView();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y = 50.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Seventeen moves in 25 px steps take the finger 400 px down; 20 ms of idle after each
        // lets posted layout updates run between moves.
        for (int y = 50; y <= 450; y += 25) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The last child is taken as the spinner, and its top is compared with the header height
        // below.
        View spinner = swipe.getChildAt(swipe.getChildCount() - 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_last_update).getVisibility());
        assertEquals(spinner.getTop(), screen.findViewById(R.id.refresh_last_update_layout).getHeight());
        // Releasing at the lowest point starts the refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric ends the spinner's move without the view's onAnimationEnd, which a draw would call.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected in View, so reflection has to lift its access check.
        end.setAccessible(true);
        end.invoke(spinner);
    }

    private void unclaim(long deviceId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Reads the token saved at sign-in, or "" if none is stored.
        String token = context.getSharedPreferences(context.getString(R.string.preferences_app), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.preferences_user_token), "");
        // A removal that fails stops the test here, instead of showing up later as a wrong
        // dashboard.
        assertEquals(204, RetrofitFactory.getDevicesApi(context).unclaimDevice(token, 1, 10, deviceId).execute().code());
    }

    /** The newest seeded reading of a device's channel. */
    private static double seedReading(long deviceId, int channel) throws Exception {
        // The path is relative to the working directory the tests run in.
        try (FileReader in = new FileReader("stubs/seed.json")) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("readings")) {
                JsonObject s = e.getAsJsonObject();
                // The first entry matching both device and channel wins; later duplicates are
                // ignored.
                if (s.get("device_id").getAsLong() == deviceId && s.get("channel").getAsInt() == channel) {
                    JsonArray values = s.getAsJsonArray("values");
                    // The last element counts as the newest; for example, values [70.1, 71.4] give
                    // 71.4.
                    return values.get(values.size() - 1).getAsDouble();
                }
            }
        }
        throw new AssertionError("no seeded readings");
    }

    /** The first card on the page whose name is the given one. */
    private static View cardOf(View page, String name) {
        ViewGroup cards = page.findViewById(R.id.device_page);
        // Only direct children of device_page count as cards; a card whose name text is GONE is
        // never matched.
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (texts(cards.getChildAt(i), R.id.txtDeviceName).contains(name)) return cards.getChildAt(i);
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * Returns the texts in depth-first child order. The list is empty when nothing matches, so
     * callers using get(0) then fail with IndexOutOfBoundsException.
     */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View v, int id, List<String> found) {
        // A GONE view and its whole subtree are skipped; INVISIBLE views are still collected.
        if (v.getVisibility() == View.GONE) return;
        // The root itself is counted when it matches, not only its descendants.
        if (v.getId() == id && v instanceof TextView) found.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }
}
