/*
 * Drives the alert screens end to end under Robolectric against a stub server. Each test starts
 * the server, signs in, stores a push token, launches the main activity and lets start-up requests
 * finish. It then taps views and checks both what the screen shows and what the server's store
 * recorded. Helpers lay out a view tree at a fixed size, find visible text views by their whole
 * text, click the nearest clickable ancestor, and climb to the row that holds a text. Tests
 * therefore act through labels the user sees rather than through view positions. The store is read
 * back by row id after each action, so every check covers the request the app actually sent.
 */
package app.alert.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import stubserver.StubServer;

/**
 * The alert jobs from the app's start, signed in as the seed's station owner: the active alerts
 * behind the dashboard's bell, and the alert settings (rules, contacts) behind the drawer.
 */
@RunWith(AppTestRunner.class)
public class AlertJobsTest {
    /**
     * Started before each test and stopped after it; its store() is where tests read what the app
     * sent.
     */
    private StubServer server;
    private Activity activity;

    /**
     * The order matters. The server must run and the account must be signed in before the activity
     * launches. The push token is written before launch, so it is already in place when the app
     * reads it; the contacts test later finds it stored as a contact's value.
     */
    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn("station@example.com", "Weather123");
        // The token the push registration service stores for this device.
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the token is saved before the activity
        // starts.
        context.getSharedPreferences(context.getString(R.string.PreferenceKeyValue), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.RegistrationToken), "push-token-1").commit();
        activity = TestApp.launch(MyAcuRiteActivity.class);
        TestApp.settle();
    }

    @After
    public void stop() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Measures at an exact width of 1080 pixels and at most 6000 pixels of height, then lays out
     * at the measured height. Without a layout pass a RecyclerView creates no rows, and find would
     * miss every list item.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The visible text view showing {@code text} under {@code root}, or null. */
    private static TextView find(View root, String text) {
        // A hidden view ends the search for its whole subtree, so text under a GONE or INVISIBLE
        // parent never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals accepts any CharSequence, including spanned text, and needs the whole text
        // to match, not part of it.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        // Depth-first in child order; the first match wins, so a text shown twice resolves to the
        // earlier view.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View screen() {
        return activity.findViewById(R.id.content_frame);
    }

    /** Clicks the row or button (or its nearest clickable parent) that shows {@code text}. */
    private static void click(View root, String text) {
        // Lays out first so list rows exist. It fails with the missing text in the message, then
        // climbs to the first clickable ancestor. Idling the main looper afterwards runs whatever
        // the click posted, such as a fragment change.
        layout(root);
        View view = find(root, text);
        assertNotNull("\"" + text + "\" on screen", view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row (a direct child of a list or group container) that shows {@code text}. */
    private static View row(View root, String text) {
        layout(root);
        View view = find(root, text);
        assertNotNull("\"" + text + "\" on screen", view);
        // Climbs until the parent is a RecyclerView or the container with id alert_groups, so the
        // view returned is the whole row. Tests use this to reach a row's own dismiss, delete or
        // default button.
        while (!(view.getParent() instanceof RecyclerView) && ((View) view.getParent()).getId() != R.id.alert_groups) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Runs the main looper's clock on, in steps, past a short snackbar's show, timeout and hide. */
    private static void letSnackbarTimeOut() {
        // Thirty steps of 100 ms advance the clock three seconds in all. Stepping lets each
        // delayed callback run and schedule the next at its own due time.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Opens the drawer without animation so its rows are ready at once. The list is looked up
     * again for each row because a click can change its contents.
     */
    private void openDrawerRows(String... rows) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        for (String row : rows) {
            click(activity.findViewById(R.id.settings_recycler), row);
        }
    }

    /**
     * The action bar icon is the bell. settle waits for the alerts request before the test checks
     * the server or the screen.
     */
    private void openAlerts() throws Exception {
        activity.findViewById(R.id.actionbar_iv_icon).performClick();
        TestApp.settle();
    }

    /**
     * Clicks the three drawer rows with these labels, in order, then settles so the settings
     * screen's requests finish before checks begin.
     */
    private void openAlertSettings() throws Exception {
        openDrawerRows(activity.getString(R.string.Settings_General_Context_About),
                activity.getString(R.string.Settings_Version_Title), activity.getString(R.string.Settings_Advanced_Log));
        TestApp.settle();
    }

    /**
     * An alert counts as dismissed only when disabled_at is present and not JSON null. A missing
     * field and an explicit null both mean it is still active.
     */
    private static boolean dismissed(JsonObject alert) {
        return alert.has("disabled_at") && !alert.get("disabled_at").isJsonNull();
    }

    /** The bell opens the active alerts, marked read and grouped; one is dismissed, a group deleted. */
    @Test
    public void bellShowsGroupedAlertsDismissesOneAndDeletesAGroup() throws Exception {
        // Alert 50 starts unread and is read right after the list opens, so opening the list alone
        // marks it read on the server.
        assertFalse(server.store().alert(50).get("is_read").getAsBoolean());
        openAlerts();
        assertTrue(server.store().alert(50).get("is_read").getAsBoolean());
        assertNotNull(find(screen(), "Hub offline"));
        assertNotNull(find(screen(), "Freeze warning"));

        Spinner grouping = screen().findViewById(R.id.alert_grouping);
        // Position 1 of the grouping spinner is the grouping that shows a device name as a group
        // header.
        grouping.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertNotNull("device group", find(screen(), "Backyard"));

        // The dismiss button inside the alert's own row must both update server alert 50 and
        // remove the row from the screen.
        row(screen(), "Freeze warning").findViewById(R.id.alert_item_dismiss).performClick();
        TestApp.settle();
        assertTrue(dismissed(server.store().alert(50)));
        assertNull(find(screen(), "Freeze warning"));

        // Deleting the group headed by the hub's name dismisses alert 51, the last active alert,
        // so the empty-state view shows.
        row(screen(), "Home").findViewById(R.id.alert_group_delete).performClick();
        TestApp.settle();
        assertTrue(dismissed(server.store().alert(51)));
        assertEquals(View.VISIBLE, screen().findViewById(R.id.no_alerts).getVisibility());
    }

    /** Clear custom keeps the system alerts; clear all takes the rest. */
    @Test
    public void clearCustomThenAll() throws Exception {
        openAlerts();
        // Clear custom dismisses alert 50 only. Alert 51 survives it and stays listed as the
        // hub-offline alert.
        click(screen(), activity.getString(R.string.alerts_clear_custom));
        TestApp.settle();
        assertTrue(dismissed(server.store().alert(50)));
        assertFalse(dismissed(server.store().alert(51)));
        assertNotNull(find(screen(), "Hub offline"));

        // Clear all then dismisses the remaining alert 51 and removes it from the list.
        click(screen(), activity.getString(R.string.alerts_clear_all));
        TestApp.settle();
        assertTrue(dismissed(server.store().alert(51)));
        assertNull(find(screen(), "Hub offline"));
    }

    /** Tapping an alert opens its message, its time on the 12-hour clock of the account's time format. */
    @Test
    public void alertOpensItsMessage() throws Exception {
        openAlerts();
        // No settle follows the click, so the message screen is built from the data loaded with
        // the list.
        click(screen(), "Freeze warning");
        assertNotNull(find(screen(), "Backyard: Temperature is 31.6 °F, below 32."));
        // The stored start time is shown as month/day/year with a zero-padded 12-hour clock and an
        // AM/PM suffix.
        assertNotNull(find(screen(), "01/14/2025 05:20 AM"));
        assertNotNull(find(screen(), "Freeze warning"));
    }

    /** The newest row of a table that passes {@code test} (new rows get ids from 1000 up). */
    private JsonObject added(java.util.function.LongFunction<JsonObject> table) {
        JsonObject found = null;
        for (long id = 1000; id < 1010; id++) {
            found = table.apply(id) != null ? table.apply(id) : found;
        }
        return found;
    }

    /**
     * The toolbar button opens the type picker as a dialog, taken as the latest dialog. The tap
     * must search the dialog's decor view, since the dialog is not part of the activity's content.
     * The picker is returned so a caller can tell a later popup apart from it.
     */
    private Dialog pickType(String name) {
        activity.findViewById(R.id.toolbar_button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        click(picker.getWindow().getDecorView(), name);
        return picker;
    }

    /** The rules list; "+" opens the type picker, the simple editor builds the rule, the server keeps it. */
    @Test
    public void addRuleThroughTypePickerAndEditor() throws Exception {
        openAlertSettings();
        assertNotNull(find(screen(), "Freeze warning - Backyard"));
        assertNotNull(find(screen(), "Low battery - Backyard"));

        // settle after the pick waits for the server's answer, which decides whether the editor or
        // a popup follows.
        pickType("Humidity");
        TestApp.settle();
        // The contacts button starts at 1; ticking one more contact and pressing done raises the
        // count to 2.
        click(screen(), "1 " + activity.getString(R.string.contacts));
        click(screen(), "Alex Rivers");
        click(screen(), activity.getString(R.string.alerts_done));
        assertNotNull(find(screen(), "2 " + activity.getString(R.string.contacts)));
        ((EditText) screen().findViewById(R.id.editAlertValue)).setText("80");
        click(screen(), activity.getString(R.string.alerts_save));
        TestApp.settle();

        // The saved rule carries type 2 for Humidity, the station's asset 100, the typed value 80,
        // and both contact ids 5 and 6 in that order.
        JsonObject rule = added(server.store()::rule);
        assertEquals(2, rule.get("alert_type_id").getAsLong());
        assertEquals(100, rule.get("asset_id").getAsLong());
        assertEquals(80, rule.get("value").getAsDouble(), 0);
        assertEquals("[5,6]", rule.get("user_contact_ids").toString());
        assertNotNull(find(screen(), "Humidity - Backyard"));
    }

    /** The server's 226 (no device measures the type) shows its popup instead of the editor. */
    @Test
    public void typeWithoutDevicesShowsTheServersPopup() throws Exception {
        openAlertSettings();
        Dialog picker = pickType("Lightning strike");
        TestApp.settle();
        // The latest dialog must be a new one, not the picker, and it shows the server's own text.
        // The rules list behind it is left unchanged.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != picker && popup.isShowing());
        TextView message = popup.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("None of your devices measures Lightning strike"));
        assertNotNull(find(screen(), "Freeze warning - Backyard"));
    }

    /** A rule is edited, then swiped away: UNDO keeps it, letting the snackbar go deletes it. */
    @Test
    public void editRuleThenDeleteWithUndo() throws Exception {
        openAlertSettings();
        click(screen(), "Freeze warning - Backyard");
        TestApp.settle();
        EditText value = screen().findViewById(R.id.editAlertValue);
        // The editor loads rule 40's stored value of 32 before it is changed to 30 and sent with
        // update.
        assertEquals("32", value.getText().toString());
        value.setText("30");
        click(screen(), activity.getString(R.string.update_rule));
        TestApp.settle();
        assertEquals(30, server.store().rule(40).get("value").getAsDouble(), 0);

        RecyclerView rules = screen().findViewById(R.id.rule_list);
        ((app.ui.SwipeCallback.SwipeListener) rules.getAdapter()).onItemSwiped(0);
        ShadowLooper.idleMainLooper();
        // UNDO is pressed before the snackbar times out, so after the clock runs on, both the row
        // and server rule 40 remain.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        letSnackbarTimeOut();
        assertNotNull(find(screen(), "Freeze warning - Backyard"));
        assertNotNull(server.store().rule(40));

        ((app.ui.SwipeCallback.SwipeListener) rules.getAdapter()).onItemSwiped(0);
        // This time no action is pressed. The rule is deleted on the server only after the
        // snackbar has gone, which is why the clock runs before the check.
        letSnackbarTimeOut();
        TestApp.settle();
        assertNull(server.store().rule(40));
        assertEquals(View.VISIBLE, screen().findViewById(R.id.no_rules).getVisibility());
    }

    /** The all-alerts switch and the standard rule editor. */
    @Test
    public void allAlertsSwitchAndStandardRule() throws Exception {
        openAlertSettings();
        ((Switch) screen().findViewById(R.id.enable_switch)).setChecked(false);
        TestApp.settle();
        assertTrue(server.store().account(1).get("alerts_suspended").getAsBoolean());

        click(screen(), "Low battery - Backyard");
        Switch enabled = screen().findViewById(R.id.rule_enabled_switch);
        assertTrue(enabled.isChecked());
        // A single rule is suspended by unchecking its own switch and saving; it stays in the
        // list.
        enabled.setChecked(false);
        click(screen(), activity.getString(R.string.alerts_save));
        TestApp.settle();
        assertTrue(server.store().rule(41).get("is_suspended").getAsBoolean());
        assertNotNull(find(screen(), "Low battery - Backyard"));
    }

    /** The push contact is registered; contacts are added, edited, made default and deleted. */
    @Test
    public void contactsAddEditDefaultDelete() throws Exception {
        openAlertSettings();
        // The token written in start() is stored as the first added contact, id 1000, with type
        // android.
        JsonObject push = server.store().contact(1000);
        assertEquals("android", push.get("contact_type").getAsString());
        assertEquals("push-token-1", push.get("value").getAsString());

        // This layout opens the contact list, where the existing contact appears.
        screen().findViewById(R.id.enable_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(find(screen(), "Alex Rivers"));

        // With the contact list shown, the toolbar button opens an empty contact form.
        activity.findViewById(R.id.toolbar_button).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) screen().findViewById(R.id.contact_name)).setText("Kim Lee");
        ((EditText) screen().findViewById(R.id.contact_email)).setText("kim@example.com");
        click(screen(), activity.getString(R.string.alerts_save));
        TestApp.settle();
        // added returns the highest new id, here the form's e-mail contact, which was added after
        // push contact 1000.
        JsonObject kim = added(server.store()::contact);
        assertEquals("kim@example.com", kim.get("value").getAsString());
        assertNotNull(find(screen(), "Kim Lee"));

        click(screen(), "Alex Rivers");
        EditText name = screen().findViewById(R.id.contact_name);
        assertEquals("Alex Rivers", name.getText().toString());
        name.setText("Alexis Rivers");
        // Opening an existing contact labels the save button with the edit text rather than the
        // add text.
        assertEquals(activity.getString(R.string.contact_edit_label), ((TextView) screen().findViewById(R.id.contact_save_button)).getText());
        screen().findViewById(R.id.contact_save_button).performClick();
        TestApp.settle();
        assertEquals("Alexis Rivers", server.store().contact(6).get("name").getAsString());

        // Making contact 6 the default is recorded on the user's row, not on the contact.
        row(screen(), "Alexis Rivers").findViewById(R.id.contact_item_default).performClick();
        TestApp.settle();
        assertEquals(6, server.store().user("station@example.com").get("default_contact").getAsLong());

        RecyclerView list = screen().findViewById(R.id.alert_list);
        ((app.ui.SwipeCallback.SwipeListener) list.getAdapter()).onItemSwiped(0);
        letSnackbarTimeOut();
        TestApp.settle();
        assertNull(server.store().contact(5));
    }

    /** The contact form saves only a named contact with a valid e-mail; the default contact opens no form. */
    @Test
    public void contactFormValidatesNameAndEmail() throws Exception {
        openAlertSettings();
        screen().findViewById(R.id.enable_layout).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping the default contact opens no form, so no name field is found.
        click(screen(), "Sam Rivers");
        assertNull(screen().findViewById(R.id.contact_name));

        activity.findViewById(R.id.toolbar_button).performClick();
        ShadowLooper.idleMainLooper();
        com.google.android.material.textfield.TextInputLayout emailLayout = screen().findViewById(R.id.contact_email_layout);
        EditText email = screen().findViewById(R.id.contact_email);
        EditText name = screen().findViewById(R.id.contact_name);
        View save = screen().findViewById(R.id.contact_save_button);
        name.setText("Kim Lee");
        email.setText("kim@");
        // Two seconds of clock let any delayed validation run before the save button and the error
        // are checked.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(save.isEnabled());
        assertEquals(activity.getString(R.string.err_invalid_email), emailLayout.getError().toString());

        email.setText("kim@example.com");
        ShadowLooper.idleMainLooper();
        // A valid address enables save and clears the error after a plain idle, with no extra
        // delay.
        assertTrue(save.isEnabled());
        assertNull(emailLayout.getError());

        // A name of only spaces counts as missing, so save is disabled and the name field shows
        // its error.
        name.setText("  ");
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(save.isEnabled());
        assertEquals(activity.getString(R.string.error_name_required),
                ((com.google.android.material.textfield.TextInputLayout) screen().findViewById(R.id.contact_name_layout)).getError().toString());
    }

    /** From the alert list: "New rule" opens the type list and then the rule editor. */
    @Test
    public void newRuleFromTheAlertList() throws Exception {
        openAlerts();
        click(screen(), activity.getString(R.string.add_alert));
        // The type list is the latest dialog's ListView. A click on position 0, Temperature, opens
        // that type's editor for the station.
        android.widget.ListView types = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Temperature", types.getAdapter().getItem(0));
        types.performItemClick(null, 0, 0);
        TestApp.settle();
        assertNotNull(find(screen(), "Temperature " + activity.getString(R.string.configure)));
        // The editor lists the device with its hub's name in parentheses.
        assertNotNull(find(screen(), "Backyard (Home)"));
    }
}
