/*
 * Drives onboarding through its real views under Robolectric. With no stored session, launching
 * the main screen yields the onboarding activity. Each test clicks and types as a user would, then
 * checks the app preferences, the server's store, the dialogs shown and the next activity started.
 * Every test gets one activity and one server; page finds the container in view, type and idle
 * drain the main looper after each edit, and TestApp.settle follows every step that talks to the
 * server.
 */
package com.talvivan.myacurite.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Onboarding as the app opens it with no session, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class SignInTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's server records.
     */
    private StubServer server;
    private OnBoardActivity activity;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        // no session stored: the main screen hands on to onboarding
        activity = (OnBoardActivity) TestApp.launch(MyAcuRiteActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private static void idle() {
        // Robolectric's paused looper queues posted work; idling runs everything due now, so
        // clicks, fragment transactions and text watchers take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after setting the text, so the field's listeners have run before the caller inspects
     * the form.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        idle();
    }

    /**
     * Depth-first search for a TextView containing the text. A match counts only if isShown is
     * true, which also requires every ancestor to be visible. A hidden match returns false for
     * that view, but its siblings are still searched.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private SharedPreferences prefs() {
        // The file that holds the stored session: the account id under preferences_account_id and
        // the token under preferences_account.
        return activity.getSharedPreferences(activity.getString(R.string.preferences_app), Context.MODE_PRIVATE);
    }

    /** The page the user sees: the topmost container of the onboarding frame that holds one. */
    private View page() {
        // main_content's parent is the frame that stacks the page containers.
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.main_content).getParent();
        // Walks backwards because later children are drawn on top; the first container with any
        // child is the page in view.
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (((ViewGroup) frame.getChildAt(i)).getChildCount() > 0) {
                return frame.getChildAt(i);
            }
        }
        // Reached only if every container is empty; callers dereference the result at once, so the
        // test fails right there.
        return null;
    }

    private View signInForm(String email, String password) {
        // The welcome page's sign-in button replaces the page, so page() is read again after
        // idling.
        page().findViewById(R.id.welcome_sign_in).performClick();
        idle();
        View form = page();
        type(form, R.id.emailEditText, email);
        type(form, R.id.passwordEditText, password);
        return form;
    }

    /** The activity the last step started, run as Android would run it. */
    private Activity next() {
        // getNextStartedActivity removes the recorded intent from the queue, so a second call
        // returns null unless another start happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : TestApp.launch(intent);
    }

    @Test
    public void signInStoresTheSessionTheGateReadsAndOpensTheMainScreen() throws Exception {
        View form = signInForm("station@example.com", "Weather123");
        // The filled form must enable the button; performClick alone would not show that.
        assertTrue(form.findViewById(R.id.loginButton).isEnabled());
        form.findViewById(R.id.loginButton).performClick();
        TestApp.settle();

        // An account id of 1 shows the session was written; 0 is the fallback when the key is
        // absent.
        assertEquals(1, prefs().getLong(activity.getString(R.string.preferences_account_id), 0));
        // Onboarding finishes itself. The main screen launched from its intent must stay open,
        // which means it accepted the stored session.
        assertTrue(activity.isFinishing());
        Activity main = next();
        assertTrue(main instanceof MyAcuRiteActivity);
        assertFalse(main.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStoresNothing() throws Exception {
        View form = signInForm("station@example.com", "Wrong1234");
        form.findViewById(R.id.loginButton).performClick();
        TestApp.settle();

        // The whole window is searched, so the message counts wherever the layout puts it, as long
        // as it is visible.
        assertTrue(shows(activity.getWindow().getDecorView(), "Invalid e-mail or password"));
        assertEquals("", prefs().getString(activity.getString(R.string.preferences_account), ""));
        // Nothing was started, so no intent is waiting.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDeactivatedAccountIsReactivatedAndItsTokenStoredAsTheSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Signs in through the REST API directly, outside the UI, to get a token and the user's
        // id.
        LoginResponse session = RetrofitFactory.getUserApi(context).login(new Login("station@example.com", "Weather123")).execute().body();
        // Deactivates this user in account 1, so the UI sign-in below meets a deactivated account;
        // 204 is the success reply.
        assertEquals(204, RetrofitFactory.getAccountApi(context).deleteAccount(session.token, 1, session.user.id).execute().code());

        View form = signInForm("station@example.com", "Weather123");
        form.findViewById(R.id.loginButton).performClick();
        TestApp.settle();
        // The reactivation prompt. Until it is accepted, no token is stored, as the next assertion
        // checks.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("", prefs().getString(activity.getString(R.string.preferences_account), ""));
        // Accepting the prompt reactivates the account and only then stores the session.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();

        String token = prefs().getString(activity.getString(R.string.preferences_account), "");
        // A fresh login shows the user's first account membership active again.
        assertTrue(RetrofitFactory.getUserApi(context).login(new Login("station@example.com", "Weather123")).execute()
                .body().user.accountUsers.get(0).isActive);
        // the stored token is a live session on the server, and the main screen takes it
        assertEquals(200, RetrofitFactory.getUserApi(context).getUser(token, session.user.id).execute().code());
        Activity main = next();
        assertTrue(main instanceof MyAcuRiteActivity);
        assertFalse(main.isFinishing());
    }

    private View accountForm() {
        // The terms page comes first; accepting the terms shows the account form.
        page().findViewById(R.id.welcome_create_account).performClick();
        idle();
        page().findViewById(R.id.terms_accept).performClick();
        idle();
        return page();
    }

    /** Sign-up as the user goes: terms, the form filled, created; the display-units page shows next. */
    private View createAccount(boolean marketing) throws Exception {
        View form = accountForm();
        type(form, R.id.first_name_edit_text, "Kim");
        type(form, R.id.last_name_edit_text, "Lee");
        type(form, R.id.email_edit_text, "kim@example.com");
        type(form, R.id.password_edit_text, "Sunny2024");
        ((android.widget.CheckBox) form.findViewById(R.id.marketing_checkbox)).setChecked(marketing);
        // With all four fields valid, the submit button must be enabled.
        assertTrue(form.findViewById(R.id.submit_button).isEnabled());
        form.findViewById(R.id.submit_button).performClick();
        TestApp.settle();
        return page();
    }

    @Test
    public void createAnAccountWithTheMarketingOptIn() throws Exception {
        View units = createAccount(true);

        // server.store() exposes the server's records, so the test can read what the app sent.
        assertNotNull(server.store().user("kim@example.com"));
        assertTrue(server.store().optedIn("kim@example.com"));
        // A non-empty token means sign-up also signed the user in.
        assertFalse(prefs().getString(activity.getString(R.string.preferences_account), "").isEmpty());
        assertTrue(units.findViewById(R.id.units_save_button).isShown());
    }

    @Test
    public void setDisplayUnitsThenGoOnToAddingAHub() throws Exception {
        View units = createAccount(false);
        assertFalse(server.store().optedIn("kim@example.com"));
        // Metric and 24-hour time are chosen before saving; the server's account record then holds
        // 2 for each.
        units.findViewById(R.id.units_metric).performClick();
        units.findViewById(R.id.units_time_24).performClick();
        units.findViewById(R.id.units_save_button).performClick();
        TestApp.settle();

        // The metric choice is also kept locally in the app preferences.
        assertTrue(prefs().getBoolean(activity.getString(R.string.key_use_metric_units), false));
        com.google.gson.JsonObject account = server.store().account(prefs().getLong(activity.getString(R.string.preferences_account_id), 0));
        assertEquals(2, account.get("measurement_system_id").getAsInt());
        assertEquals(2, account.get("time_format").getAsInt());
        // After saving, the hub-adding fragment is present under its tag and the page in view is
        // onboard_container.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.zalvovel_add_tag)));
        assertEquals(R.id.onboard_container, page().getId());
    }

    @Test
    public void aHubAddedAfterChoosingImperialUnitsStoresItsLookedUpElevationInMetres() throws Exception {
        // Saves the units page with its defaults, then fills the hub form that follows.
        createAccount(false).findViewById(R.id.units_save_button).performClick();
        TestApp.settle();
        View form = page();
        type(form, R.id.firstName, "Cabin");
        type(form, R.id.codePartOne, "0A");
        type(form, R.id.codePartTwo, "5D");
        type(form, R.id.codePartThree, "77");
        type(form, R.id.registered_phone_number, "80202");
        ((android.widget.Spinner) form.findViewById(R.id.country)).setSelection(1);
        form.findViewById(R.id.btnSubmit).performClick();
        TestApp.settle();
        View address = page();
        type(address, R.id.location_name, "1420 Larimer Street");
        type(address, R.id.location_city, "Denver");
        type(address, R.id.location_state, "CO");
        // Submitting the address creates the hub, which is read back below as hub 30 in the
        // server's store.
        address.findViewById(R.id.submit_button).performClick();
        TestApp.settle();

        // looked up in feet, as the account's units, and read in feet by the server
        assertEquals(1609, server.store().hub(30).get("elevation").getAsDouble(), 0.5);
    }

    @Test
    public void aRejectedFieldKeepsTheFormFromGoingOn() {
        View form = accountForm();
        type(form, R.id.first_name_edit_text, "Kim");
        type(form, R.id.last_name_edit_text, "Lee");
        type(form, R.id.email_edit_text, "kim@example.com");
        type(form, R.id.password_edit_text, "weak");
        // idleFor advances the paused looper's clock by two seconds and runs tasks posted with
        // delays up to then, so delayed field checks have run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // A weak password alone keeps submit disabled.
        assertFalse(form.findViewById(R.id.submit_button).isEnabled());
        type(form, R.id.password_edit_text, "Sunny2024");
        // Now the password passes and only the e-mail fails, so the error on email_layout must be
        // err_invalid_email.
        type(form, R.id.email_edit_text, "not-an-address");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(form.findViewById(R.id.submit_button).isEnabled());
        assertEquals(activity.getString(R.string.err_invalid_email),
                ((com.google.android.material.textfield.TextInputLayout) form.findViewById(R.id.email_layout)).getError().toString());
    }

    @Test
    public void anExistingEmailOffersToSignInInstead() throws Exception {
        View form = accountForm();
        type(form, R.id.email_edit_text, "station@example.com");
        // Moving focus into the e-mail field and then away starts its check against the server;
        // settle lets the reply arrive.
        form.findViewById(R.id.email_edit_text).requestFocus();
        form.findViewById(R.id.first_name_edit_text).requestFocus();
        TestApp.settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dialog offers to sign in instead; its positive button opens the login form.
        assertTrue(shows(dialog.getWindow().getDecorView(), activity.getString(R.string.login_instead)));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the login form opens with the e-mail filled in
        assertEquals("station@example.com",
                ((EditText) page().findViewById(R.id.emailEditText)).getText().toString());
    }

    @Test
    public void anExistingEmailCanHaveItsPasswordResetInstead() throws Exception {
        View form = accountForm();
        type(form, R.id.email_edit_text, "station@example.com");
        form.findViewById(R.id.email_edit_text).requestFocus();
        form.findViewById(R.id.first_name_edit_text).requestFocus();
        TestApp.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        Dialog forgot = ShadowDialog.getLatestDialog();
        // Sent without typing anything, so the dialog must carry the e-mail over; the server then
        // records a reset token for that user.
        forgot.findViewById(R.id.forgot_send_button).performClick();
        TestApp.settle();
        assertTrue(server.store().user("station@example.com").has("reset_password_token"));
    }

    @Test
    public void leavingOnboardingAfterSignUpOpensTheMainScreenSignedIn() throws Exception {
        View units = createAccount(false);
        // "Not now" on the units page asks for confirmation; accepting it leaves onboarding.
        units.findViewById(R.id.units_not_now).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
        // The setup fragment is gone by the time the activity finishes.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.zalvovel_setup_tag)));
        Activity main = next();
        assertTrue(main instanceof MyAcuRiteActivity);
        assertFalse(main.isFinishing());
    }

    @Test
    public void accountOptionsSkipOpensTheMainScreenOnItsOptionsPage() {
        // Shown directly on the onboarding activity rather than reached through the flow.
        new AccountOptionsDialog().show(activity.getSupportFragmentManager(), "options");
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_btn).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAcuRiteActivity.class.getName(), main.getComponent().getClassName());
        // The intent carries 10 under key_notification_action; 0 is only the fallback when the
        // extra is absent.
        assertEquals(10, main.getIntExtra(activity.getString(R.string.key_notification_action), 0));
    }

    @Test
    public void theFifthHelpTapSwitchesTheServerTheRestClientUses() throws Exception {
        // Empty fields are enough; the form only needs to be on screen.
        View form = signInForm("", "");
        for (int i = 0; i < 5; i++) {
            form.findViewById(R.id.helpButton).performClick();
        }
        // The fifth tap opens a list dialog of servers, which becomes the latest dialog.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Picks the second entry, which the assertions tie to staging_url.
        shadowOf(list).performItemClick(1);
        idle();

        String staging = activity.getString(R.string.staging_url);
        assertEquals(staging, prefs().getString(activity.getString(R.string.baseurl_pref), ""));
        // Reads the factory's static retrofit field by reflection, to show that the live client
        // was rebuilt on the new base URL and not only the preference changed.
        java.lang.reflect.Field field = RetrofitFactory.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        assertEquals(staging, ((retrofit2.Retrofit) field.get(null)).baseUrl().toString());
    }

    @Test
    public void forgotPasswordAsksTheServerForAResetLinkAndShowsItsRefusal() throws Exception {
        View form = signInForm("", "");
        form.findViewById(R.id.forgotPasswordLink).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.forgot_email_edit_text, "nobody@example.com");
        dialog.findViewById(R.id.forgot_send_button).performClick();
        TestApp.settle();
        // The server's refusal for an unknown address is shown inside the dialog, which stays open
        // for another try.
        assertTrue(shows(dialog.getWindow().getDecorView(), "No user with that e-mail"));

        type(dialog.getWindow().getDecorView(), R.id.forgot_email_edit_text, "station@example.com");
        dialog.findViewById(R.id.forgot_send_button).performClick();
        TestApp.settle();
        assertTrue(server.store().user("station@example.com").has("reset_password_token"));
        // A known address gets a reset token, and the dialog closes.
        assertFalse(dialog.isShowing());
    }
}
