package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;
import com.talvivan.myacurite.http.LoginResponse;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.ForecastCell;
import com.talvivan.myacurite.model.Login;
import com.talvivan.myacurite.model.Sensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dashboard.cards.DeviceCardFactory;
import app.dashboard.cards.DeviceCardView;
import app.dashboard.cards.DeviceCardView2;
import app.dashboard.cards.SwipeDeviceCardView;
import app.styleables.HostCallbacks;
import dashboard.ComfortTile;
import stubserver.StubServer;

/** The hub list and a hub's dashboard loaded from the stand-in server, and the cards built from it. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private StubServer server;
    private Context context;
    private HostCallbacks host;
    private final List<String> hostCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        host = host(context.getTheme());
        LoginResponse login = RetrofitFactory.getUserApi(context)
                .login(new Login("station@example.com", "Weather123")).execute().body();
        context.getSharedPreferences(context.getString(R.string.preference_name), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.auth_token), login.token)
                .putLong(context.getString(R.string.current_profile), 1L).commit();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void hubPageShowsTheSeededStationsCardsAndSevenDayForecast() {
        DashboardModel home = loadFirstHub();
        boolean[] done = {false};
        home.addObserver((o, arg) -> done[0] = true);
        home.refresh(true);
        waitFor(() -> done[0]);

        assertEquals("Home", home.getHubName());
        List<Class<?>> kinds = new ArrayList<>();
        String backyardTemp = null;
        String shownTemp = null;
        for (Device device : home.getDashboard().getDevices()) {
            List<DeviceCardView> cards = DeviceCardFactory.createCards(context, device, home.getForecast(), false,
                    home.getDashboard().getTimeZone(), host, 0, home.getMetadata(device.getId()), null, false);
            for (DeviceCardView card : cards) {
                kinds.add(card.getClass());
                if (card instanceof SwipeDeviceCardView) {
                    backyardTemp = reading(device, "temperature");
                    shownTemp = ((TextView) card.findViewById(R.id.dashboard_temperature)).getText().toString()
                            + ((TextView) card.findViewById(R.id.dashboard_temperature_decimal)).getText();
                }
            }
        }
        // Weather station: expandable card and comfort; temperature and humidity sensor: reading card.
        assertEquals(List.of(SwipeDeviceCardView.class, ComfortTile.class, DeviceCardView2.class), kinds);
        assertNotNull(backyardTemp);
        assertEquals(Float.parseFloat(backyardTemp), Float.parseFloat(shownTemp), 0.001f);

        // F2: the 7-day forecast list.
        List<ForecastCell> days = new ArrayList<>(home.getForecast().getSevenDayForecast());
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new ForecastListAdapter(days, context, context.getTheme(), true, home.getForecast(), host));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        assertEquals(7, list.getChildCount());
        TextView high = list.getChildAt(0).findViewById(R.id.forecast_temp_high);
        assertEquals(String.valueOf(home.getForecast().getSevenDayForecast().get(0).getTemperature().getHigh()), high.getText().toString());
    }

    @Test
    public void failedSilentRefreshStillReportsBack() {
        DashboardModel home = loadFirstHub();
        server.stop();
        server = null;
        boolean[] done = {false};
        home.addObserver((o, arg) -> done[0] = true);
        home.refresh(true);
        waitFor(() -> done[0]);
        assertNull(home.getDashboard());
        assertTrue("a silent refresh shows no message", !hostCalls.contains("showSnackbarMessage"));
    }

    private DashboardModel loadFirstHub() {
        HubListModel hubs = new HubListModel(context, host);
        boolean[] loaded = {false};
        hubs.addObserver((o, arg) -> loaded[0] = true);
        hubs.refresh(true);
        waitFor(() -> loaded[0]);
        assertEquals(2, hubs.getItems().size());
        return hubs.getItem(0);
    }

    private static String reading(Device device, String code) {
        for (Sensor sensor : device.getSensors()) {
            if (sensor.getSensorCode().equals(code)) return sensor.getLastReadingValue();
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The host as the activity is to the cards: theme lookups answered from the theme, the rest recorded. */
    private HostCallbacks host(Resources.Theme theme) {
        return (HostCallbacks) Proxy.newProxyInstance(HostCallbacks.class.getClassLoader(),
                new Class<?>[]{HostCallbacks.class}, (proxy, method, args) -> {
                    hostCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    if (type == Resources.Theme.class) return theme;
                    if (type == boolean.class) return false;
                    if (type == int.class) {
                        TypedValue value = new TypedValue();
                        theme.resolveAttribute((Integer) args[0], value, true);
                        return method.getName().equals("resolveAttributeInt") || method.getName().equals("resolveThemeData")
                                ? value.data : value.resourceId;
                    }
                    return null;
                });
    }
}
