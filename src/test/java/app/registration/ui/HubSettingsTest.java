/*
 * Walks from the main activity into hub 10's settings and checks each step against the stub
 * server's store: the properties form, then the address and elevation steps in the settings
 * container, and the replace-by-MAC path from the dialog the back button opens. setUp starts the
 * server, signs in, launches the activity and opens the hub detail, so every test begins on that
 * screen. The steps chain: submitting properties shows the address step, and submitting the
 * address shows elevation, so tests reach later steps by submitting earlier ones. settle lets each
 * server call finish before the store is read.
 */
package app.registration.ui;

import static com.talvivan.myacurite.TestApp.settle;
import static com.talvivan.myacurite.TestApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

/**
 * Hub settings on the main screen for hub 10 "Home": the drawer's "hubs" entry, the hub's row,
 * then the hub detail's settings cog, or its close button and the "replace" option.
 */
@RunWith(AppTestRunner.class)
public class HubSettingsTest {
    private StubServer server;
    private MyAcuRiteActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        signIn("station@example.com", "Weather123");
        // Launching only after signIn means the main screen opens already signed in.
        activity = (MyAcuRiteActivity) TestApp.launch(MyAcuRiteActivity.class);
        settle();
        openHubDetail("My weather station", "Hubs");
    }

    /** The drawer's rows (its group row opens once), then the hub's row in the hub list. */
    private void openHubDetail(String... drawerRows) throws Exception {
        TestApp.tapDrawer(activity, drawerRows);
        settle();
        // A RecyclerView creates its row views only during layout; measuring and laying it out by
        // hand at 1000 by 1000 makes sure the first row exists before getChildAt(0) reads it.
        RecyclerView list = activity.findViewById(R.id.device_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        settle();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Searches the whole activity, so it reaches fields in the settings container as well as the
     * content frame.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The settings cog on the hub detail opens the properties form prefilled from the hub.
     */
    private void openHubProperties() throws Exception {
        activity.findViewById(R.id.settings_cog_button).performClick();
        settle();
    }

    @Test
    public void hubIsRenamedFromItsPropertiesForm() throws Exception {
        openHubProperties();
        // The form opens with the hub's current name.
        assertEquals("Home", ((EditText) activity.findViewById(R.id.etName)).getText().toString());
        type(R.id.etName, "Cabin");
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        // Submit saves the name before moving on, so the store already holds it while the address
        // step is open.
        assertEquals("Cabin", server.store().hub(10).get("name").getAsString());
        // the address step follows in the settings container
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_settings_container)
                instanceof LocationEditFragment);
    }

    @Test
    public void oneMinuteRefreshIsSwitchedOn() throws Exception {
        openHubProperties();
        // The one-minute refresh option is a radio choice sent with the same submit as the name.
        activity.findViewById(R.id.rbRefreshOn).performClick();
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertTrue(server.store().hub(10).get("one_minute_page_refresh").getAsBoolean());
    }

    @Test
    public void hubIsReplacedByTheMacOfANewOne() throws Exception {
        // The back button brings up a dialog fragment tagged Complete Fragment; its views live in
        // the dialog's own window, so they are reached through getDialog and not the activity.
        activity.findViewById(R.id.back_button).performClick();
        settle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Complete Fragment"))
                .getDialog().findViewById(R.id.deviceMissingOption).performClick();
        settle();
        // The stored address asserted below ends with 0A5D77, the three typed segments; its
        // leading six characters are not typed in this form.
        type(R.id.etMacSegment1, "0A");
        type(R.id.etMacSegment2, "5D");
        type(R.id.etMacSegment3, "77");
        activity.findViewById(R.id.submit_button).performClick();
        settle();
        assertEquals("24C86E0A5D77", server.store().hub(10).get("mac_address").getAsString());
    }

    /** A hub whose city is empty keeps its second street line in the address step and on submit. */
    @Test
    public void anEmptyCityKeepsTheSecondStreetLine() throws Exception {
        openHubProperties();
        // Submitting the unchanged properties form leads to the address step.
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        type(R.id.location_address, "Unit 4");
        type(R.id.location_city, "");
        activity.findViewById(R.id.submit_button).performClick();
        settle();
        // The empty city is stored as an empty string, not dropped.
        assertEquals("", server.store().hub(10).get("city").getAsString());
        // The drawer's group row stays open from setUp, so only Hubs is tapped to reach the hub
        // list again.
        openHubDetail("Hubs");
        openHubProperties();
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        // Reopening the address step shows the stored second street line, and submitting it
        // unchanged keeps it on the server.
        assertEquals("Unit 4", ((EditText) activity.findViewById(R.id.location_address)).getText().toString());
        activity.findViewById(R.id.submit_button).performClick();
        settle();
        assertEquals("Unit 4", server.store().hub(10).get("street_address_2").getAsString());
    }

    /** Opens the elevation step as the properties form and an unchanged address lead to it. */
    private void openElevation() throws Exception {
        activity.findViewById(R.id.submit_button).performClick();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_settings_container)
                instanceof ElevationEditFragment);
    }

    /**
     * Types one value, then checks the submit button's state and the field's error text, where
     * null means no error is shown. The value doubles as the assertion message, so a failure names
     * the input that broke it.
     */
    private void assertElevationState(String value, boolean enabled, String error) {
        type(R.id.elevation_value, value);
        assertEquals(value, enabled, activity.findViewById(R.id.submit_button).isEnabled());
        CharSequence shown = ((TextInputLayout) activity.findViewById(R.id.element_text_til)).getError();
        assertEquals(value, error, shown == null ? null : shown.toString());
    }

    @Test
    public void elevationIsSentInTheAccountsFeetAndShownAgainWithOneDecimal() throws Exception {
        openHubProperties();
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        openElevation();
        type(R.id.elevation_value, "600");
        activity.findViewById(R.id.submit_button).performClick();
        settle();
        // 600 typed in feet reaches the server converted, 600 × 0.3048 = 182.88; reopening
        // converts back and shows 600.0 with one decimal.
        assertEquals(182.88, server.store().hub(10).get("elevation").getAsDouble(), 0.001);
        openHubDetail("Hubs");
        openHubProperties();
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        openElevation();
        assertEquals("600.0", ((EditText) activity.findViewById(R.id.elevation_value)).getText().toString());
    }

    @Test
    public void elevationIsBoundedTo30000FeetOr9144Meters() throws Exception {
        openHubProperties();
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        openElevation();
        // Both bounds are inclusive: 30000 and -30000 pass, while 30000.1 and -30001 fail, each
        // with its own message.
        assertElevationState("30000", true, null);
        assertElevationState("30000.1", false, "Elevation can't be higher than 30000 ft");
        assertElevationState("-30000", true, null);
        assertElevationState("-30001", false, "Elevation can't be lower than -30000 ft");

        // in metric units, from the address step again
        activity.getSharedPreferences(activity.getString(R.string.pref_user), 0).edit()
                .putBoolean(activity.getString(R.string.pref_metric), true).commit();
        // The metric setting is committed first; popping the back stack returns to the address
        // step, and idling runs the pop, so the next submit builds a new elevation step that reads
        // the metric setting.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        openElevation();
        // In metres the limit is 9144, which is 30000 × 0.3048 = 9144.0, again inclusive.
        assertElevationState("9144.1", false, "Elevation can't be higher than 9144 m");
        assertElevationState("9144", true, null);
        // a sign and point alone is no number: it keeps the state and submits 0
        assertElevationState("-.", true, null);
        activity.findViewById(R.id.submit_button).performClick();
        settle();
        assertEquals(0, server.store().hub(10).get("elevation").getAsDouble(), 0.001);
    }
}
