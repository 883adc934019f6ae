/*
 * Drives the signed-in main activity through the shares screen and its follow, edit and
 * weather-share forms, then checks both what the screen shows and what the stub server's store
 * holds. Each test gets a fresh server and a signed-in account from setUp, then launches the
 * activity through start or openShares. Every tap that can post work is followed by settle, so
 * assertions see the finished round trip to the server. Screen checks go through content, which
 * reads the fragment in the content frame, and shows, which searches the visible view tree for
 * text.
 */
package app.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvivan.myacurite.AppTestRunner;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.ui.SwipeCallback;
import stubserver.StubServer;

/** Sharing in the signed-in main activity against the stand-in server. */
@RunWith(AppTestRunner.class)
public class SharingTest {

    private StubServer server;
    private MyAcuRiteActivity activity;

    /**
     * Each test gets its own server and sign-in, so changes one test makes to the store never
     * reach the next; tearDown stops that server.
     */
    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn("station@example.com", "Weather123");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Stores the launched activity in the field that content, shows and click read, so it must run
     * before any of them; settling lets the first screen finish loading.
     */
    private void start(Intent intent) {
        activity = (MyAcuRiteActivity) TestApp.launch(intent);
        settle();
    }

    /** The drawer's "shares" row (My weather station, More, Shares). */
    private void openShares() {
        // A plain launch intent with no extras opens the default screen, from which the drawer
        // path reaches the shares list.
        start(new Intent(RuntimeEnvironment.getApplication(), MyAcuRiteActivity.class));
        TestApp.tapDrawer(activity, "My weather station", "More", "Shares");
        settle();
    }

    /**
     * Wraps the checked InterruptedException so helpers and tests can call it without declaring
     * it; an interrupted wait fails the test rather than being swallowed.
     */
    private static void settle() {
        try {
            TestApp.settle();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the fragment that currently fills the content frame, or null when none does; tests
     * use it to tell which screen a tap led to.
     */
    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Searches from the activity's decor view, so only views in the activity's own window count; a
     * dialog has its own window and is not searched.
     */
    private boolean shows(String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * Depth-first search that returns the first shown TextView whose text contains the substring.
     * Buttons, switches and edit fields are TextViews and match too. isShown also rejects views
     * under a hidden ancestor. Returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looks the field up in the content fragment's view rather than the whole activity, so it
     * reaches only fields of the screen in the content frame; setText fires the field's watchers,
     * which is how the save buttons change state.
     */
    private void type(int id, String text) {
        ((EditText) content().getView().findViewById(id)).setText(text);
    }

    /**
     * Finds the view anywhere in the activity and settles after the click, since most of these
     * buttons start a server call or a fragment change.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    @Test
    public void k1_listsFollowsFollowersHubsAndUnfollowsUnlessUndone() {
        // The shares screen opens with one follower and a followed hub named Neighbor's dock.
        openShares();
        assertTrue(content() instanceof SharingFragment);
        assertTrue(shows("Neighbor's dock"));
        RecyclerView followers = activity.findViewById(R.id.followers_list);
        assertEquals(1, followers.getAdapter().getItemCount());

        // The own hub's shared switch goes to the server
        Switch shared = activity.findViewById(R.id.share_switch);
        // The switch is labelled with the own hub's name and starts checked, so one click turns
        // sharing off for hub 10 on the server.
        assertEquals("Home", shared.getText().toString());
        assertTrue(shared.isChecked());
        shared.performClick();
        settle();
        // Reading the store after settle proves the change reached the server and not only the
        // switch.
        assertFalse(server.store().hub(10).get("is_shared").getAsBoolean());

        // A swipe with UNDO keeps the follow; a swipe whose snackbar times out ends it
        RecyclerView hubs = activity.findViewById(R.id.hubs_list);
        ((SwipeCallback.SwipeListener) hubs.getAdapter()).onItemSwiped(0);
        // Idling the main looper runs the swipe's removal, so the row leaves the list at once
        // (count 0) while the server still holds both follows.
        ShadowLooper.idleMainLooper();
        assertEquals(0, hubs.getAdapter().getItemCount());
        View undo = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        // UNDO brings the row back and sends no delete, so the store keeps its two follows.
        undo.performClick();
        settle();
        assertTrue(shows("Neighbor's dock"));
        assertEquals(2, server.store().count("follows"));

        ((SwipeCallback.SwipeListener) hubs.getAdapter()).onItemSwiped(0);
        // Advancing the looper clock by five seconds lets the snackbar time out with no UNDO; only
        // then is the delete sent, and follows drop from 2 to 1.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        settle();
        assertEquals(1, server.store().count("follows"));
    }

    @Test
    public void k2_deletesAFollowThenFollowsByCodeAndShowsTheServersError() {
        openShares();
        RecyclerView hubs = activity.findViewById(R.id.hubs_list);
        // Clicking the first hub row opens its edit form, prefilled with the followed hub's first
        // code segment.
        hubs.getChildAt(0).performClick();
        settle();
        assertTrue(content() instanceof HubEditFragment);
        assertEquals("0A", ((EditText) activity.findViewById(R.id.fragment_add_hub_zip_code_field_1)).getText().toString());
        // Delete asks first; the dialog's positive button sends it, follows drop to 1 and the app
        // returns to the shares list.
        click(R.id.toolbar_delete_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, server.store().count("follows"));

        assertTrue(content() instanceof SharingFragment);
        // The add button opens an empty follow form; its save button starts disabled.
        click(R.id.add_hub_button);
        Button save = activity.findViewById(R.id.fragment_add_hub_save_button);
        type(R.id.fragment_add_hub_nickname_field, "Lake");
        type(R.id.fragment_add_hub_zip_code_field_1, "0A");
        type(R.id.fragment_add_hub_zip_code_field_2, "9F");
        type(R.id.fragment_add_hub_zip_code_field_3, "3");
        // The third segment has only one character, so the code is incomplete and save stays
        // disabled even with nickname and the other segments filled.
        assertFalse(save.isEnabled());

        // Own hub's code: the server refuses and its message shows
        type(R.id.fragment_add_hub_zip_code_field_1, "0A");
        type(R.id.fragment_add_hub_zip_code_field_2, "1B");
        type(R.id.fragment_add_hub_zip_code_field_3, "2C");
        // Three two-character segments enable save; the form does not reject the own hub's code,
        // the server does.
        assertTrue(save.isEnabled());
        click(R.id.fragment_add_hub_save_button);
        assertTrue(shows("This hub is your own"));
        // The refused request adds no follow, and the form stays open with the server's message.
        assertEquals(1, server.store().count("follows"));

        // The first segment still holds 0A, so only the last two change; a valid code adds the
        // follow (1 to 2) and returns to the list showing the new nickname.
        type(R.id.fragment_add_hub_zip_code_field_2, "9F");
        type(R.id.fragment_add_hub_zip_code_field_3, "31");
        click(R.id.fragment_add_hub_save_button);
        assertEquals(2, server.store().count("follows"));
        assertTrue(content() instanceof SharingFragment);
        assertTrue(shows("Lake"));
    }

    @Test
    public void k2_savesAFollowedHubsNewNicknameAndShowsItInTheList() {
        // Editing the first followed hub changes only its nickname; saving returns to the list
        // with the new name and without the generic error text.
        openShares();
        ((RecyclerView) activity.findViewById(R.id.hubs_list)).getChildAt(0).performClick();
        settle();
        type(R.id.fragment_add_hub_nickname_field, "Pier cam");
        click(R.id.fragment_add_hub_save_button);
        assertTrue(content() instanceof SharingFragment);
        assertTrue(shows("Pier cam"));
        assertFalse(shows("Something went wrong"));
    }

    @Test
    public void k2_action20OpensTheFollowFormWithTheCodesFromItsExtras() {
        Context context = RuntimeEnvironment.getApplication();
        // Notification action 20 with the three code extras skips the drawer and opens the follow
        // form; the extras fill the three code fields in order, and the middle one is checked
        // here.
        Intent intent = new Intent(context, MyAcuRiteActivity.class)
                .putExtra(context.getString(R.string.key_notification_action), 20)
                .putExtra(context.getString(R.string.key_existing_shares), "0A")
                .putExtra(context.getString(R.string.key_email_verification), "9F")
                .putExtra(context.getString(R.string.key_hub_pin), "31");
        start(intent);
        assertTrue(content() instanceof HubEditFragment);
        assertEquals("9F", ((EditText) activity.findViewById(R.id.fragment_add_hub_zip_code_field_2)).getText().toString());
        type(R.id.fragment_add_hub_nickname_field, "Dock");
        // The codes from the intent are already complete, so typing a nickname is enough to enable
        // save.
        assertTrue(activity.findViewById(R.id.fragment_add_hub_save_button).isEnabled());
    }

    @Test
    public void k3_sharesAStationThenRemovesIt() {
        openShares();
        // The add device button opens the weather-share form with its spinners filled: a hub is
        // preselected and the sensor spinner has two entries.
        click(R.id.add_device_button);
        assertTrue(content() instanceof WeatherShareFragment);
        Spinner hubs = activity.findViewById(R.id.fragment_weather_share_connection_selector);
        Spinner sensors = activity.findViewById(R.id.fragment_weather_share_sensor_selector);
        assertNotNull(hubs.getSelectedItem());
        assertEquals(2, sensors.getCount());

        Button submit = activity.findViewById(R.id.fragment_add_weather_share_submit);
        type(R.id.fragment_add_weather_share_station_id_field, "K");
        type(R.id.fragment_add_weather_share_station_password_field, "secret");
        // A one-character station id keeps submit disabled and shows the station-id prompt, even
        // with a password typed.
        assertFalse(submit.isEnabled());
        assertTrue(shows(activity.getString(R.string.share_station_id_prompt)));
        type(R.id.fragment_add_weather_share_station_id_field, "KWILAKEG12");
        assertTrue(submit.isEnabled());
        click(R.id.fragment_add_weather_share_submit);
        // Submitting stores one share and returns to the list showing the station id.
        assertEquals(1, server.store().count("shares"));
        assertTrue(content() instanceof SharingFragment);
        assertTrue(shows("KWILAKEG12"));

        RecyclerView shares = activity.findViewById(R.id.shares_list);
        // Tapping the share reopens the same form for it; the toolbar delete, once confirmed,
        // removes it from the store.
        shares.getChildAt(0).performClick();
        settle();
        assertTrue(content() instanceof WeatherShareFragment);
        click(R.id.toolbar_delete_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, server.store().count("shares"));
    }
}
