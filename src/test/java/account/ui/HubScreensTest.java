/*
 * Exercises the hub screens under Robolectric against the stub server's hub 10, named Home. The
 * tests cover the hub list with its counts, the hub detail with available and claimed sensors,
 * claiming and unclaiming a sensor, removing the hub and saving display settings. Each test signs
 * in, opens Hubs through the drawer and then inspects the fragment in content_frame, checking
 * results in the server's store after TestApp.settle.
 */
package account.ui;

import static com.talvivan.myacurite.TestApp.settle;
import static com.talvivan.myacurite.TestApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The hub screens from the drawer's "hubs" entry against the stand-in server (hub 10 "Home"). */
@RunWith(AppTestRunner.class)
public class HubScreensTest {

    private StubServer server;
    private MyAcuRiteActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        signIn("station@example.com", "Weather123");
        activity = (MyAcuRiteActivity) TestApp.launch(MyAcuRiteActivity.class);
        settle();
        // Taps the two drawer labels in turn to reach the Hubs entry.
        TestApp.tapDrawer(activity, "My weather station", "Hubs");
        settle();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private View screen() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f.getView();
    }

    private void openHome() throws Exception {
        RecyclerView list = screen().findViewById(R.id.device_list);
        // RecyclerView creates its row views only during layout. The list is therefore measured
        // and laid out on a 1000 by 1000 area before getChildAt(0) can return the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        settle();
    }

    /**
     * Scans the direct children of the container and returns the sensor_list_item_name TextView
     * whose text equals name exactly, or null if none matches. Callers click its parent to press
     * the row.
     */
    private TextView row(int containerId, String name) {
        ViewGroup list = screen().findViewById(containerId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.sensor_list_item_name);
            if (t != null && name.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void hubListShowsEachHubWithItsSensorCounts() throws Exception {
        View v = screen();
        // With a single hub seeded, the header count reads 1.
        assertEquals("Hubs (1)", ((TextView) v.findViewById(R.id.device_count)).getText().toString());
        RecyclerView list = v.findViewById(R.id.device_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View home = list.getChildAt(0);
        assertEquals("Home", ((TextView) home.findViewById(R.id.hub_row_name)).getText().toString());
        assertEquals("Sensors: 2 claimed, available: 1",
                ((TextView) home.findViewById(R.id.subTitleView)).getText().toString());
    }

    @Test
    public void hubDetailListsAvailableAndClaimedSensors() throws Exception {
        openHome();
        assertEquals("Home", ((TextView) screen().findViewById(R.id.asset_name_text_view)).getText().toString());
        // Each sensor is tied to its list: Backyard must be found under new_scan_list and the
        // lightning detector under sensors_list.
        assertTrue(row(R.id.new_scan_list, "Backyard") != null);
        assertTrue(row(R.id.sensors_list, "Lightning detector with temperature and humidity") != null);
    }

    @Test
    public void claimingASensorOpensItsFormWhoseSaveRenamesIt() throws Exception {
        openHome();
        ((View) row(R.id.sensors_list, "Lightning detector with temperature and humidity").getParent()).performClick();
        settle();
        // Clicking the row has already marked device 102 as claimed on the server before the form
        // is filled in; saving then renames it.
        assertTrue(server.store().device(102).get("claimed").getAsBoolean());
        ((TextView) activity.findViewById(R.id.inputSensorName)).setText("Kitchen");
        activity.findViewById(R.id.btnSave).performClick();
        settle();
        assertEquals("Kitchen", server.store().device(102).get("name").getAsString());
    }

    @Test
    public void backFromAClaimedSensorsFormUnclaimsIt() throws Exception {
        openHome();
        ((View) row(R.id.new_scan_list, "Living room").getParent()).performClick();
        settle();
        // Leaving the claimed sensor's form through navBack without saving must set device 101
        // back to unclaimed.
        activity.findViewById(R.id.navBack).performClick();
        settle();
        assertFalse(server.store().device(101).get("claimed").getAsBoolean());
    }

    @Test
    public void removeOptionDeletesTheHub() throws Exception {
        openHome();
        // back_button on the hub detail opens the dialog tagged "Complete Fragment", whose
        // deviceCompleteOption removes the hub.
        activity.findViewById(R.id.back_button).performClick();
        settle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("Complete Fragment");
        dialog.getDialog().findViewById(R.id.deviceCompleteOption).performClick();
        settle();
        // Removal is checked as detaching: the hub record stays in the store, and its account_id
        // becomes 0.
        assertEquals(0, server.store().hub(10).get("account_id").getAsLong());
    }

    /** The hub list's display row opens the display settings; Apply sends them and the list shows them. */
    @Test
    public void displaySettingsAreSavedOnTheServerAndShown() throws Exception {
        // add_device_option is the display row of the hub list and opens the display settings
        // form.
        screen().findViewById(R.id.add_device_option).performClick();
        settle();
        View form = screen();
        ((CompoundButton) form.findViewById(R.id.celcius_radio_button)).setChecked(true);
        ((CompoundButton) form.findViewById(R.id.alert_switch)).setChecked(true);
        form.findViewById(R.id.display_button).performClick();
        settle();
        // Choosing Celsius stores measurement_system_id 2 on account 1, and turning the alert
        // switch on stores alerts_suspended false.
        assertEquals(2, server.store().account(1).get("measurement_system_id").getAsInt());
        assertFalse(server.store().account(1).get("alerts_suspended").getAsBoolean());
        // After Apply, the list shows the saved units and alert state.
        assertEquals("Units: °C", ((TextView) screen().findViewById(R.id.title_text)).getText().toString());
        assertEquals("Alerts on", ((TextView) screen().findViewById(R.id.unit_option_text)).getText().toString());
    }
}
