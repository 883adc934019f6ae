/*
 * Exercises the main activity against a stub server started fresh in setUp and stopped in
 * tearDown. TestApp.stop waits for open REST calls and background work, so nothing from one test
 * runs into the next. Most tests go through start, which signs in the seeded user, launches the
 * intent and settles the looper. The helpers then read the content frame, the shown snackbar text,
 * the account fragment found by tag, and the app preferences. The assertions cover routing, stored
 * URL preferences, the timed alert-count reload, log out, campaign hits and the loaded account
 * state.
 */
package com.talvivan.myacurite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.account.profile.OptionsFragment;
import app.alert.ui.AlertListFragment;
import app.alert.ui.AlertRulesFragment;
import app.chart.HubTabsFragment;
import app.dashboard.DashboardHostFragment;
import app.dashboard.ForecastFragment;
import app.hubs.SharingFragment;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.onboard.OnBoardActivity;
import java.time.Duration;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;
import web.HelpFragment;
import web.WebPageFragment;

/** The app shell: start and login gate, remote-config URLs, drawer, timed refresh, log out, page actions, campaign, app state. */
@RunWith(AppTestRunner.class)
public class MyAcuRiteActivityTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        // startServer also writes the server's base URL into the app's setting and rebuilds the
        // REST client, so it must run before any activity is launched.
        server = TestApp.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(context.getString(R.string.preferences_app), Context.MODE_PRIVATE);
    }

    /**
     * Signing in first stores the token that lets the activity past the login gate. settle then
     * lets the launch's server calls answer before the caller asserts.
     */
    private MyAcuRiteActivity start(Intent intent) throws Exception {
        TestApp.signIn("station@example.com", "Weather123");
        MyAcuRiteActivity activity = (MyAcuRiteActivity) TestApp.launch(intent);
        TestApp.settle();
        return activity;
    }

    /**
     * The fragment now in the content frame, or null if none has been added.
     */
    private static Fragment content(MyAcuRiteActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String snackbar(Activity a) {
        TextView text = a.findViewById(com.google.android.material.R.id.snackbar_text);
        // Gives null both when no snackbar view exists and when one exists but is not shown, so a
        // dismissed snackbar counts as none.
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    private AccountFragment state(MyAcuRiteActivity a) {
        // The account fragment, found by its tag, holds the loaded app state; the cast throws if
        // another fragment type holds that tag.
        return (AccountFragment) a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.fragment_tag_account));
    }

    // no session opens onboarding; a session opens toolbar, drawer and the dashboard without errors
    @Test
    public void startGoesThroughTheLoginGate() throws Exception {
        // Without a session the main activity finishes in onCreate; TestApp.launch follows to the
        // activity it started, which must be onboarding.
        assertTrue(TestApp.launch(MyAcuRiteActivity.class) instanceof OnBoardActivity);

        MyAcuRiteActivity a = start(new Intent(context, MyAcuRiteActivity.class));
        assertNotNull(a.getSupportActionBar());
        assertNotNull(a.findViewById(R.id.drawer_layout));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.fragment_tag_dashboard)) instanceof DashboardHostFragment);
        assertTrue(content(a) instanceof ForecastFragment);
        assertNull("no error on start (e.g. a 403 for a followed hub's forecast)", snackbar(a));
    }

    // the config URLs go into the preferences; the base URL set for the server survives
    @Test
    public void configUrlsAreStoredUnlessChosenByHand() throws Exception {
        MyAcuRiteActivity a = start(new Intent(context, MyAcuRiteActivity.class));
        // The URL written in setUp, with its trailing slash, must survive the config load, and
        // user_set stays false.
        assertEquals(server.baseUrl() + "/", prefs().getString(a.getString(R.string.preferences_base_url), null));
        assertEquals(a.getString(R.string.fallback_help_url), prefs().getString(a.getString(R.string.preferences_help_url), null));
        assertEquals(a.getString(R.string.fallback_about_url), prefs().getString(a.getString(R.string.preferences_about_url), null));
        assertFalse(prefs().getBoolean(a.getString(R.string.preferences_user_set), false));
    }

    @Test
    public void aStagingServerCountsAsChosenByHand() {
        // commit writes synchronously, so the launch below already sees a base URL that differs
        // from the server's, together with an account.
        prefs().edit().putString(context.getString(R.string.preferences_base_url), "https://staging.example/")
                .putString(context.getString(R.string.preferences_account), "token").commit();
        TestApp.launch(MyAcuRiteActivity.class);
        // That URL counts as chosen by hand: user_set turns true and no help URL is written.
        assertTrue(prefs().getBoolean(context.getString(R.string.preferences_user_set), false));
        assertFalse(prefs().contains(context.getString(R.string.preferences_help_url)));
    }

    /** Clicks the drawer row with this text, as a user does. */
    private static void clickRow(MyAcuRiteActivity a, String row) throws Exception {
        RecyclerView list = a.findViewById(R.id.settings_recycler);
        // A RecyclerView adds its row views only during layout. Measuring and laying it out at a
        // fixed 800 by 4000 pixels makes it create enough children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View c = list.getChildAt(i);
            // A row carries its text in a title or a subtitle view; the title is used when both
            // exist.
            TextView t = c.findViewById(R.id.title) != null ? c.findViewById(R.id.title) : c.findViewById(R.id.subtitle);
            if (t != null && row.contentEquals(t.getText())) {
                c.performClick();
                // Idling the main looper runs the fragment change or activity start that the click
                // posted.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + row);
    }

    // every drawer row opens its screen
    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        MyAcuRiteActivity a = start(new Intent(context, MyAcuRiteActivity.class));
        // Each pair is a row text and the fragment class the content frame must then hold; null
        // means the row's effect is not checked. Rows are clicked in this order and looked up
        // among the children shown at that moment.
        Object[][] rows = {
                {"Account", app.account.profile.ProfileFragment.class}, {"Options", OptionsFragment.class},
                {"Device setup and alerts", AlertListFragment.class}, {"My weather station", null}, {"More", null},
                {"Cookie policy", WebPageFragment.class}, {"Privacy policy", WebPageFragment.class},
                {"Hubs", app.account.profile.DeviceListFragment.class}, {"About", WebPageFragment.class},
                {"Alert settings", AlertRulesFragment.class}, {"Charts", HubTabsFragment.class},
                {"Shares", SharingFragment.class}, {"Instructions", HelpFragment.class}, {"Version", null}};
        for (Object[] row : rows) {
            clickRow(a, (String) row[0]);
            if (row[0].equals("Charts")) {
                TestApp.settle(); // the charts screen shows once the server's chart hubs are in
            }
            if (row[1] != null) {
                assertTrue(row[0] + " opens " + content(a), ((Class<?>) row[1]).isInstance(content(a)));
            }
        }
        clickRow(a, "Help");
        // Help and Rate the app start outside activities instead of fragments.
        // getNextStartedActivity removes the recorded intent, so each check sees only the intent
        // from the click just before it.
        assertEquals(a.getString(R.string.fallback_help_url), shadowOf(a).getNextStartedActivity().getDataString());
        clickRow(a, "Rate the app");
        assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void rateTheAppWithoutAStoreKeepsTheScreen() throws Exception {
        MyAcuRiteActivity a = start(new Intent(context, MyAcuRiteActivity.class));
        // With activity checking on, starting an intent that no activity handles throws
        // ActivityNotFoundException, as on a device without a store; the screen must survive that
        // and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        clickRow(a, "My weather station");
        clickRow(a, "Rate the app");
        assertFalse(a.isFinishing());
    }

    // the one-minute retry and the five-minute refresh reload the unread count
    @Test
    public void timedRefreshAndRetryReloadTheAlertCount() throws Exception {
        MyAcuRiteActivity a = start(new Intent(context, MyAcuRiteActivity.class));
        // Zeroing the count means only the reload below can bring it back to the seeded single
        // unread alert.
        state(a).resetAlertCount();
        a.rescheduleRetry();
        // idleFor moves the main looper's clock forward one minute, so the retry scheduled just
        // above runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestApp.settle();
        assertEquals(1, state(a).getUnreadAlertCount());

        // the alerts are read elsewhere; the timed refresh picks that up
        RetrofitFactory.getAlertAPI(a).martAlertsRead(prefs().getString(a.getString(R.string.preferences_user_token), ""), 1).execute();
        // Four more minutes puts the clock five minutes past the retry scheduling, where the timed
        // refresh must reload and now find 0 unread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        TestApp.settle();
        assertEquals(0, state(a).getUnreadAlertCount());
    }

    // log out from the drawer drops the session and the restarted app shows onboarding
    @Test
    public void logOutReturnsToOnboarding() throws Exception {
        MyAcuRiteActivity a = start(new Intent(context, MyAcuRiteActivity.class));
        // Log out must clear the token and account id and finish; the intent it started is then
        // launched, and with no session left it ends on onboarding.
        a.findViewById(R.id.drawer_log_out).performClick();
        assertFalse(prefs().contains(a.getString(R.string.preferences_user_token)));
        assertFalse(prefs().contains(a.getString(R.string.preferences_account_id)));
        assertTrue(a.isFinishing());
        assertTrue(TestApp.launch(shadowOf(a).getNextStartedActivity()) instanceof OnBoardActivity);
    }

    private MyAcuRiteActivity startWithAction(int action) throws Exception {
        // The page action travels as an int extra under key_notification_action.
        Intent intent = new Intent(context, MyAcuRiteActivity.class)
                .putExtra(context.getString(R.string.key_notification_action), action);
        return start(intent);
    }

    // page actions open the shares (20), options (10) and alerts (30)
    @Test
    public void pageActionsOpenTheirScreens() throws Exception {
        // Each startWithAction signs in again and launches a new activity; earlier ones stay where
        // they are.
        assertTrue(content(startWithAction(10)) instanceof OptionsFragment);
        assertTrue(content(startWithAction(30)) instanceof AlertListFragment);
        MyAcuRiteActivity a = startWithAction(20);
        assertTrue(content(a) instanceof app.hubs.HubEditFragment);
        // The extra is removed from the intent once handled, so reading the intent again does not
        // repeat the action.
        assertFalse(a.getIntent().hasExtra(a.getString(R.string.key_notification_action)));
        // 40 matches none of the handled actions, so only the dashboard is set up.
        MyAcuRiteActivity other = startWithAction(40);
        assertTrue("another value shows only the dashboard", other.getSupportFragmentManager()
                .findFragmentByTag(other.getString(R.string.fragment_tag_dashboard)) instanceof DashboardHostFragment);
        assertFalse(content(other) instanceof OptionsFragment || content(other) instanceof AlertListFragment);
    }

    // a 401 while loading the app state: a session the server no longer knows ends, and onboarding says why
    @Test
    public void rejectedSessionReturnsToOnboarding() throws Exception {
        TestApp.signIn("station@example.com", "Weather123");
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preferences_app), Context.MODE_PRIVATE);
        // Sign-in stored real ids; only the token is swapped for one the server rejects with 401
        // while the state loads.
        prefs.edit().putString(context.getString(R.string.preferences_user_token), "expired").commit();
        MyAcuRiteActivity a = (MyAcuRiteActivity) TestApp.launch(MyAcuRiteActivity.class);
        TestApp.settle();
        // The activity does not finish in onCreate here, so launch returns it, and the onboarding
        // intent is read from its recorded starts after the 401.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(context.getString(R.string.onboard_show_error_intent_key), false));
        // The stored account is emptied along with the session.
        assertEquals("", prefs.getString(context.getString(R.string.preferences_account), ""));
    }

    // a link with a campaign and a medium sends one campaign hit
    @Test
    public void campaignLinkSendsAHit() throws Exception {
        MyAcuRiteActivity a = start(new Intent(context, MyAcuRiteActivity.class)
                .putExtra(context.getString(R.string.intent_campaign), "newsletter")
                .putExtra(context.getString(R.string.intent_medium), "email"));
        // Keeps the last tracker hit that has a campaign source key &cs. &cm is the medium and &cn
        // the campaign name, which comes from intent_acu_param, while the campaign extra ends up
        // in &cs.
        Map<String, String> hit = null;
        for (Map<String, String> h : ((MyAcuriteApplication) a.getApplication()).getTracker().getHits()) {
            if (h.containsKey("&cs")) {
                hit = h;
            }
        }
        assertNotNull(hit);
        assertEquals("newsletter", hit.get("&cs"));
        assertEquals("email", hit.get("&cm"));
        assertEquals(a.getString(R.string.intent_acu_param), hit.get("&cn"));
    }

    // the profile, time zones and unread count are loaded into the app state
    @Test
    public void appStateHoldsProfileTimeZonesAndUnreadCount() throws Exception {
        // The expected values come from the server's seed data: the city, one unread alert, and a
        // show-tenths setting that is saved in pref_show_tenths.
        AccountFragment state = state(start(new Intent(context, MyAcuRiteActivity.class)));
        assertEquals("Lake Geneva", state.getAccount().getCity());
        assertFalse(state.getTimezones().isEmpty());
        assertEquals(1, state.getUnreadAlertCount());
        assertTrue(prefs().getBoolean(context.getString(R.string.pref_show_tenths), false));
    }
}
