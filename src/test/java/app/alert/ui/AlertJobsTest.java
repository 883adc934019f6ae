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

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The alert jobs from the app's start, signed in as the seed's station owner: the active alerts
 * behind the dashboard's bell, and the alert settings (rules, contacts) behind the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn("station@example.com", "Weather123");
        // The token the push registration service stores for this device.
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.PreferenceKeyValue), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.RegistrationToken), "push-token-1").commit();
        activity = TestApp.launch(MyAcuRiteActivity.class);
        TestApp.settle();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The visible text view showing {@code text} under {@code root}, or null. */
    private static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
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
        while (!(view.getParent() instanceof RecyclerView) && ((View) view.getParent()).getId() != R.id.alert_groups) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void openDrawerRows(String... rows) {
        for (String row : rows) {
            click(activity.findViewById(R.id.settings_recycler), row);
        }
    }

    private void openAlerts() throws Exception {
        activity.findViewById(R.id.actionbar_iv_icon).performClick();
        TestApp.settle();
    }

    private void openAlertSettings() throws Exception {
        openDrawerRows(activity.getString(R.string.Settings_General_Context_About),
                activity.getString(R.string.Settings_Version_Title), activity.getString(R.string.Settings_Advanced_Log));
        TestApp.settle();
    }

    private static boolean dismissed(JsonObject alert) {
        return alert.has("disabled_at") && !alert.get("disabled_at").isJsonNull();
    }

    /** H1: the bell opens the active alerts, marked read and grouped; one is dismissed, a group deleted. */
    @Test
    public void bellShowsGroupedAlertsDismissesOneAndDeletesAGroup() throws Exception {
        assertFalse(server.store().alert(50).get("is_read").getAsBoolean());
        openAlerts();
        assertTrue(server.store().alert(50).get("is_read").getAsBoolean());
        assertNotNull(find(screen(), "Hub offline"));
        assertNotNull(find(screen(), "Freeze warning"));

        Spinner grouping = screen().findViewById(R.id.alert_grouping);
        grouping.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertNotNull("device group", find(screen(), "Backyard"));

        row(screen(), "Freeze warning").findViewById(R.id.alert_item_dismiss).performClick();
        TestApp.settle();
        assertTrue(dismissed(server.store().alert(50)));
        assertNull(find(screen(), "Freeze warning"));

        row(screen(), "Home").findViewById(R.id.alert_group_delete).performClick();
        TestApp.settle();
        assertTrue(dismissed(server.store().alert(51)));
        assertEquals(View.VISIBLE, screen().findViewById(R.id.no_alerts).getVisibility());
    }

    /** H1: clear custom keeps the system alerts; clear all takes the rest. */
    @Test
    public void clearCustomThenAll() throws Exception {
        openAlerts();
        click(screen(), activity.getString(R.string.alerts_clear_custom));
        TestApp.settle();
        assertTrue(dismissed(server.store().alert(50)));
        assertFalse(dismissed(server.store().alert(51)));
        assertNotNull(find(screen(), "Hub offline"));

        click(screen(), activity.getString(R.string.alerts_clear_all));
        TestApp.settle();
        assertTrue(dismissed(server.store().alert(51)));
        assertNull(find(screen(), "Hub offline"));
    }

    /** H2: tapping an alert opens its message. */
    @Test
    public void alertOpensItsMessage() throws Exception {
        openAlerts();
        click(screen(), "Freeze warning");
        assertNotNull(find(screen(), "Backyard: Temperature is 31.6 °F, below 32."));
        assertNotNull(find(screen(), "Freeze warning"));
    }
}
