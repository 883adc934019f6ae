/*
 * Drives OnBoardActivity under Robolectric against a StubServer, checking both what the screens
 * show and what the server stored. Before each test it signs in, then hands the activity the
 * stored user token as if the create-account screen had finished, then saves units; this leaves
 * the add-hub form on screen. Tests fill views by id, click, and call settle() before asserting.
 * They read the hub the server stored under id 30 and the sensor device under id 300. The server
 * is stopped after every test.
 */
package zalvovel.onboard;

import static com.talvivan.myacurite.TestApp.settle;
import static com.talvivan.myacurite.TestApp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;
import com.talvivan.myacurite.onboard.OnBoardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.onboard2.SensorListFragment;
import app.registration.ui.LocationEditFragment;
import app.registration.ui.PressureSensorFragment;
import stubserver.StubServer;

/** Hub onboarding: after the account is made and its units saved, the hub is added and located. */
@RunWith(AppTestRunner.class)
public class HubOnboardingTest {
    private StubServer server;
    private OnBoardActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started before sign-in and before the activity is built.
        server = TestApp.startServer();
        signIn("station@example.com", "Weather123");
        activity = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        // as the create-account screen and then the display-units screen hand on
        activity.onAccountCreated(activity.getSharedPreferences(activity.getString(R.string.preferences_app), 0)
                .getString(activity.getString(R.string.preferences_user_token), ""));
        settle();
        activity.onUnitsSaved();
        settle();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The current onboarding step is the fragment placed in onboard_container.
     */
    private Fragment step() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.onboard_container);
    }

    /**
     * Each of the three code parts is two characters long, and the postal code goes into the
     * registered_phone_number field. Spinner index 1 is a real country; with no country chosen,
     * the form stays disabled.
     */
    private void fillHubForm(String name) {
        type(R.id.firstName, name);
        type(R.id.codePartOne, "0A");
        type(R.id.codePartTwo, "5D");
        type(R.id.codePartThree, "77");
        type(R.id.registered_phone_number, "53147");
        ((Spinner) activity.findViewById(R.id.country)).setSelection(1);
    }

    /** Adds the spare hub and goes on through location and pressure to its sensor list. */
    private void addHubAndOpenItsSensors() throws Exception {
        fillHubForm("Garage");
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        // The location and pressure steps are submitted with their defaults untouched, and
        // add_sensor_button then opens the hub's sensor list.
        activity.findViewById(R.id.submit_button).performClick();
        settle();
        activity.findViewById(R.id.apply_button).performClick();
        settle();
        activity.findViewById(R.id.add_sensor_button).performClick();
        settle();
    }

    private android.view.View availableSensor() {
        // The first sensor the server offers for the new hub.
        return ((android.view.ViewGroup) activity.findViewById(R.id.available_container)).getChildAt(0);
    }

    @Test
    public void aSensorOfTheNewHubIsClaimedNamedAndListed() throws Exception {
        addHubAndOpenItsSensors();
        assertEquals("Outdoor temperature and humidity sensor",
                ((android.widget.TextView) availableSensor().findViewById(R.id.sensor_item_name)).getText().toString());
        // Clicking an available sensor claims it on the server at once, before any name is saved.
        availableSensor().performClick();
        settle();
        assertTrue(server.store().device(300).get("claimed").getAsBoolean());
        type(R.id.inputSensorName, "Shed");
        activity.findViewById(R.id.btnSave).performClick();
        settle();
        // The name reaches the server, and the sensor moves into the claimed list under that name.
        assertEquals("Shed", server.store().device(300).get("name").getAsString());
        android.view.ViewGroup claimed = activity.findViewById(R.id.claimed_container);
        assertEquals("Shed", ((android.widget.TextView) claimed.getChildAt(0).findViewById(R.id.sensor_item_name)).getText().toString());
    }

    @Test
    public void backFromAConnectedSensorsFormUnclaimsIt() throws Exception {
        addHubAndOpenItsSensors();
        availableSensor().performClick();
        settle();
        // Saves without typing a name, so the sensor is claimed under whatever name it already
        // had.
        activity.findViewById(R.id.btnSave).performClick();
        settle();
        assertTrue(server.store().device(300).get("claimed").getAsBoolean());
        android.view.ViewGroup claimed = activity.findViewById(R.id.claimed_container);
        // Reopens the claimed sensor's form. Only the main looper is idled here, rather than
        // calling settle().
        claimed.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back from this reopened form must unclaim the sensor on the server.
        activity.findViewById(R.id.ivBack).performClick();
        settle();
        assertFalse(server.store().device(300).get("claimed").getAsBoolean());
    }

    @Test
    public void hubIsAddedLocatedGivenItsElevationAndPressureAdjustment() throws Exception {
        fillHubForm("Garage");
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        JsonObject hub = server.store().hub(30);
        // The hub belongs to the signed-in account, which has id 1 in the stub store.
        assertEquals(1, hub.get("account_id").getAsLong());
        assertEquals("Garage", hub.get("name").getAsString());
        assertEquals("53147", hub.get("zip").getAsString());

        assertTrue(step() instanceof LocationEditFragment);
        type(R.id.location_name, "12 Harbor Road");
        type(R.id.location_city, "Lake Geneva");
        type(R.id.location_state, "WI");
        activity.findViewById(R.id.submit_button).performClick();
        settle();
        hub = server.store().hub(30);
        assertEquals("12 Harbor Road", hub.get("street_address_1").getAsString());
        assertEquals("WI", hub.get("state_province").getAsString());

        // the elevation looked up for the address is saved, then the pressure step opens
        assertTrue(step() instanceof PressureSensorFragment);
        // rb_off is expected to store use_adjusted_pressure as false, and the typed value 1.25 to
        // become the adjustment.
        activity.findViewById(R.id.rb_off).performClick();
        type(R.id.value, "1.25");
        activity.findViewById(R.id.apply_button).performClick();
        settle();
        JsonObject barometer = server.store().hub(30).getAsJsonObject("pressure_sensor");
        assertEquals(1.25, barometer.get("adjustment").getAsDouble(), 0.001);
        assertFalse(barometer.get("use_adjusted_pressure").getAsBoolean());
        // onboarding goes on to the new hub's sensors
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content2) instanceof SensorListFragment);
    }
    @Test
    public void addHubFormWaitsForPostalCodeCodePartsAndCountryAndNamesABlankHubMyHub() throws Exception {
        android.view.View submit = activity.findViewById(R.id.btnSubmit);
        type(R.id.codePartOne, "0A");
        type(R.id.codePartTwo, "5D");
        type(R.id.codePartThree, "77");
        type(R.id.registered_phone_number, "53147");
        shadowOf(Looper.getMainLooper()).idle();
        // All three code parts and a postal code are filled in, but with no country chosen the
        // submit button stays disabled.
        assertFalse("no country", submit.isEnabled());
        ((Spinner) activity.findViewById(R.id.country)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(submit.isEnabled());
        // A 2-character postal code disables submit and a 3-character one enables it; a code part
        // of 1 character disables it again.
        type(R.id.registered_phone_number, "53");
        assertFalse("2-character postal code", submit.isEnabled());
        type(R.id.registered_phone_number, "531");
        assertTrue(submit.isEnabled());
        type(R.id.codePartTwo, "5");
        assertFalse("1-character code part", submit.isEnabled());
        type(R.id.codePartTwo, "5D");
        assertTrue(submit.isEnabled());

        submit.performClick();
        settle();
        // The name field was left blank, so the hub is stored as "My hub" with the 3-character
        // postal code.
        assertEquals("My hub", server.store().hub(30).get("name").getAsString());
        assertEquals("531", server.store().hub(30).get("zip").getAsString());
    }

    @Test
    public void backFromTheAddedHubsLocationLetsItsFormBeSubmittedAgain() throws Exception {
        fillHubForm("Garage");
        activity.findViewById(R.id.btnSubmit).performClick();
        settle();
        // Going back from the location step shows the form again: the code part is locked because
        // the hub already exists, but after the postal code is edited, submit is enabled again.
        activity.onBackPressed();
        settle();
        type(R.id.registered_phone_number, "53148");
        assertFalse(activity.findViewById(R.id.codePartOne).isEnabled());
        assertTrue(activity.findViewById(R.id.btnSubmit).isEnabled());
    }
}
