/*
 * Drives the account screens under Robolectric. Each test starts the stub server, signs in,
 * launches the main activity and opens the Account drawer entry. It then works the views of the
 * current content fragment and checks both the UI and the records in the server's store.
 * TestApp.settle is called after each action, before anything is checked.
 */
package account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;
import com.talvivan.myacurite.http.LoginResponse;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * The account screens from the drawer's "account" entry against the stand-in server: the profile overview, edit,
 * change password, delete account, display settings and options.
 */
@RunWith(AppTestRunner.class)
public class AccountScreensTest {

    private StubServer server;
    private MyAcuRiteActivity activity;

    /**
     * Reads a TextView's text by id; a cast or null-pointer failure here means the id is absent
     * from that view or is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn("station@example.com", "Weather123");
        activity = (MyAcuRiteActivity) TestApp.launch(MyAcuRiteActivity.class);
        TestApp.settle();
        TestApp.tapDrawer(activity, "Account");
        TestApp.settle();
    }

    @After
    public void tearDown() throws Exception {
        // Each test starts its own server in setUp and stops it here.
        TestApp.stop(server);
    }

    /**
     * Returns whatever fragment currently fills content_frame. Navigation replaces that fragment,
     * so call this again after each screen change instead of reusing an older view.
     */
    private View screen() {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f.getView();
    }

    @Test
    public void profileOverviewShowsTheServersProfile() throws Exception {
        View v = screen();
        assertEquals("Name: Sam Rivers", text(v, R.id.profile_name_data_field));
        assertEquals("Address: 100 Main Street", text(v, R.id.profile_line_one_data_field));
        assertEquals("Lake Geneva WI 53147", text(v, R.id.profile_city_state_zip_data_field));
        assertEquals("United States", text(v, R.id.profile_country_data_field));
    }

    @Test
    public void editProfileSavesOnTheServerAndEmptyNameBlocksSave() throws Exception {
        screen().findViewById(R.id.manage_account_button).performClick();
        TestApp.settle();
        View form = screen();
        TextView first = form.findViewById(R.id.first_name);
        first.setText("");
        // Advances the main looper clock by 1.5 seconds so that tasks posted there with a delay
        // run before the button state is read. An empty first name must leave Save disabled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertFalse(form.findViewById(R.id.btnSave).isEnabled());
        first.setText("Samuel");
        ((TextView) form.findViewById(R.id.city)).setText("Chicago");
        TestApp.settle();
        form.findViewById(R.id.btnSave).performClick();
        TestApp.settle();
        // Checks the server record first, then the profile overview that the app shows after
        // saving.
        assertEquals("Samuel", server.store().user("station@example.com").get("first_name").getAsString());
        assertEquals("Name: Samuel Rivers", text(screen(), R.id.profile_name_data_field));
    }

    @Test
    public void changePasswordRulesAndTheServerTakesTheNewOne() throws Exception {
        screen().findViewById(R.id.change_password_button).performClick();
        TestApp.settle();
        View form = screen();
        Button submit = form.findViewById(R.id.submit_button);
        ((TextView) form.findViewById(R.id.password_input)).setText("weak");
        TestApp.settle();
        // "weak" fails the password rules, so submit stays off; "Rainfall42" passes them and turns
        // it on.
        assertFalse(submit.isEnabled());
        ((TextView) form.findViewById(R.id.password_input)).setText("Rainfall42");
        TestApp.settle();
        assertTrue(submit.isEnabled());
        submit.performClick();
        TestApp.settle();
        assertEquals("Rainfall42", server.store().user("station@example.com").get("password").getAsString());
        // Signing in again with the new password confirms that the server now accepts it.
        TestApp.signIn("station@example.com", "Rainfall42");
    }

    @Test
    public void deleteAccountDeactivatesItOnTheServer() throws Exception {
        screen().findViewById(R.id.manage_account_button).performClick();
        TestApp.settle();
        // The test reaches the delete confirmation by clicking the view with id help while the
        // edit form is shown, then presses the dialog's positive button.
        activity.findViewById(R.id.help).performClick();
        TestApp.settle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.confirm_dialog_tag));
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        // Deletion is checked as deactivation: account user 1 is still in the store, with
        // is_active false.
        assertFalse(server.store().accountUser(1).get("is_active").getAsBoolean());
    }

    @Test
    public void optionsScreenStoresTheChosenStyle() throws Exception {
        TestApp.tapDrawer(activity, "Options");
        // The Orange option is found by an id equal to "Orange".hashCode().
        View v = screen();
        ((android.widget.RadioButton) v.findViewById("Orange".hashCode())).setChecked(true);
        v.findViewById(R.id.option_button).performClick();
        TestApp.settle();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.settings), 0);
        // The chosen style is read from the settings preferences, under the option key with the
        // suffix 1.
        assertEquals("Orange", prefs.getString(activity.getString(R.string.option_key) + "1", null));
    }
}
