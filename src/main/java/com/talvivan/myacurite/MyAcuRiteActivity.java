/*
 * Hosts the app's main screen: a toolbar with a side drawer list whose rows swap fragments in and
 * out, a headless account fragment that loads account data, and a dashboard fragment shown by
 * default. onCreate picks the theme from stored preferences, seeds and fetches the remote config
 * URLs, and sends users with no stored account to onboarding. Otherwise it builds the drawer,
 * three timed handlers and the account fragment before choosing which screen to show. While
 * offline, refreshTask and retryTask re-post themselves on delays; onPause cancels every pending
 * task and onResume reschedules the refresh from the stored last refresh time. Child fragments
 * call back through the HostCallbacks methods to drive the shared progress counters, the snackbar,
 * navigation and widget updates.
 */
package com.talvivan.myacurite;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.tasks.Task;

import app.styleables.HostCallbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.alert.ui.AlertListFragment;
import app.alert.ui.AlertMessageFragment;
import app.alert.ui.AlertSettingsFragment;
import app.alert.ui.AlertsFragment;

import analytics.CampaignEventBuilder;

import animators.ListItemAnimator;

import account.ui.DeviceListFragment;
import account.ui.DevicesFragment;
import app.account.profile.OptionsFragment;
import account.ui.ZalvoVelFragment;

import app.chart.ChartFragment;
import app.chart.HubTabsFragment;

import app.dashboard.DashboardHostFragment;
import app.dashboard.ForecastFragment;

import app.hubs.WeatherSharesFragment;

import app.settings.DividerDecoration;
import app.settings.GroupItem;
import app.settings.ItemAdapter;
import app.settings.ItemClickListener;
import app.settings.SettingsItem;
import app.settings.SettingsItemFactory;
import app.settings.SubGroupItem;

import web.HelpFragment;
import web.WebPageFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.talvivan.myacurite.alerts.notification.GCMRegistrationService;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.onboard.OnBoardActivity;
import com.talvivan.myacurite.utils.NonPredictiveLinearLayoutManager;
import com.talvivan.myacurite.widget.MyAcuriteFourOneWidget;
import com.talvivan.myacurite.widget.MyAcuriteFourTwoWidget;
import com.talvivan.myacurite.widget.WidgetUpdateJob;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Main Activity of the app; handles base navigation and drawer menu
 * functions. Data and user interface for content is delegated to Fragments.
 * This activity also handles high level loading by validating the user is logged
 * in and starting the on boarding activity if necessary.
 */
public class MyAcuRiteActivity extends AppCompatActivity implements ItemClickListener,
        HostCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Records whether the activity has been recreated to handle state changes.
     */
    private static boolean freshLaunch = false;

    /**
     * Holds the remote config singleton. onCreate sets its fetch interval and defaults before the
     * first fetch, and onConfigFetched reads the three URL keys from it.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Modal dialog shown during data load operations.
     */
    private ProgressDialog progressDialog;

    /**
     * Used to track determinate progress state for modal dialog.
     */
    private int progressCount = 0;
    /**
     * progressTotal sums the counts passed to showProgress, and progressCount counts
     * onProgressStepDone calls. The dialog closes once the count reaches the total, and both
     * return to zero at that point or in hideProgress. For example, showProgress(msg, 1) followed
     * by showProgress(msg, 2) gives a total of 3, so the third step-done call dismisses the
     * dialog.
     */
    private int progressTotal = 0;

    /**
     * Connection for GoogleApi use.
     */
    private GoogleApiClient apiClient;

    /**
     * Adapter used to populate drawer list.
     */
    private List<SettingsItem> items;
    /**
     * items is the live list the drawer shows: expanding a row inserts its children into it and
     * collapsing removes them, each change paired with an adapter notification so list indexes
     * match adapter positions. Both fields stay null if the layout has no settings_recycler view.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Main fragment that handles synchronization with the API
     */
    private AccountFragment mainFragment;

    /**
     * Schedules an update of forecast data after everything is loaded.
     */
    private Handler refreshHandler;
    /**
     * refreshTask runs refreshOnNetwork on refreshHandler. onResume posts it with a delay of up to
     * five minutes, and refreshFragmentAndReschedule posts it five minutes (300000 ms) out.
     * onPause, onRefreshStarted, stopRefreshing and scheduleWidgetUpdate remove it.
     */
    private Runnable refreshTask;

    /**
     * Schedules a retry of refresh data after everything is loaded.
     */
    private Handler retryHandler;
    /**
     * retryTask runs retryRefreshOnNetwork. It is posted one minute (60000 ms) out by
     * rescheduleRetry and by itself while offline, and it is removed alongside refreshTask.
     */
    private Runnable retryTask;

    /**
     * Provides a timeout for the native progress spinner shown during blocking data mode.
     */
    private Handler progressHandler;
    /**
     * progressTimeoutTask is posted 30 seconds out when the dialog is first shown. It calls
     * hideProgress, closing the dialog and zeroing the counters if the steps have not all reported
     * done by then; onProgressStepDone removes it when they finish in time.
     */
    private Runnable progressTimeoutTask;

    /**
     * Snackbar that shows brief error messages in the activity.
     */
    private Snackbar snackbar;

    /**
     * Flag for first time the activity is shown on the stack. This flag is used
     * in conjunction with onResume to prevent an immediate refresh.
     */
    private boolean firstResume = true;

    /**
     * Whether dashboard cards start on their header rather than on their pager.
     */
    private boolean headerVisible = true;

    /**
     * Returns true only when Google Play services report SUCCESS. A user-resolvable error shows
     * the platform's error dialog with 9000 as its request code; any other error is logged and the
     * activity is finished. The calling onCreate keeps running after finish() returns.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Log.i(getString(R.string.logcat_master), "This device is not supported.");
                finish();
            }

            return false;
        }

        return true;
    }

    /**
     * Clears all fragments from the back stack.
     */
    private void clearBackStack() {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack entry,
        // and the pop is queued rather than run at once. The fragment manager throws
        // IllegalStateException once the activity's state has been saved; that is logged and
        // otherwise ignored, leaving the stack as it was.
        FragmentManager fragmentManager = getSupportFragmentManager();

        try {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            Log.w(getString(R.string.logcat_master), "Unable to clear back stack activity saved state.");
        }
    }

    /**
     * Fetches the remote configuration properties from Firebase. For the main
     * activity this is used for url and flag overrides.
     */
    private void fetchRemoteConfig() {
        // The listener is bound to this activity, so it is dropped if the activity stops before
        // the fetch completes. onConfigFetched runs whether the fetch succeeded or failed.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, task -> onConfigFetched(task));
    }

    /**
     * Callback used when remote configuration properties are fetched.
     * @param task Config fetch result data
     */
    private void onConfigFetched(Task<Boolean> task) {
        // A failed fetch is only logged here. The URL reads below still run and yield the last
        // activated values or the defaults set in onCreate, which came from the stored
        // preferences, so on failure saveConfigUrls receives earlier values rather than nothing.
        if (task.isSuccessful()) {
            // The result is true when fetched values were activated and false when the activated
            // set was already current; it is only logged.
            final Boolean updated = task.getResult();

            if (updated != null) {
                Log.d(getString(R.string.logcat_master), "Config params updated: " + updated);
            }
        } else {
            Log.w(getString(R.string.logcat_master), "Failed to fetch config");
        }

        // Process the configuration
        final String baseUrl = remoteConfig.getString(getString(R.string.key_base_url));
        final String helpUrl = remoteConfig.getString(getString(R.string.key_help_url));
        final String aboutUrl = remoteConfig.getString(getString(R.string.key_about_url));

        // Applying the URLs is left to saveConfigUrls, which ignores them when the server was
        // marked as chosen manually.
        saveConfigUrls(baseUrl, helpUrl, aboutUrl);
    }

    /**
     * Refreshes the main view UI elements based on a refresh state action. If the device does
     * not have an active network connection then this is also scheduled to retry after a predetermined
     * retry period.
     *
     */
    private void refreshOnNetwork() {
        // Runs as refreshTask. With a connection it reloads the alert count and asks the dashboard
        // to save its refresh time, but only when the dashboard fragment exists and the content
        // frame shows a ForecastFragment; in that case it does not re-post itself. Without a
        // connection nothing is loaded, and the same task is posted again five minutes later.
        ConnectivityManager connManager = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, and that is treated
        // as disconnected. isConnectedOrConnecting also accepts a link that is still coming up.
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
            // Load the most recent alert count
            if (mainFragment != null) {
                mainFragment.loadAlertCount();
            }

            // Find the forecast fragment to refresh data
            final Fragment dashFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_dashboard));
            // The visible screen is read from content_frame, while the dashboard host is looked up
            // by tag. Both must match, so a dashboard kept in the manager while another screen is
            // open is not touched.
            final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            if (dashFragment instanceof DashboardHostFragment && currentFragment instanceof ForecastFragment) {
                final DashboardHostFragment dashboard = (DashboardHostFragment) dashFragment;

                dashboard.saveRefreshTime();
            }
        } else {
            // Try again in 5 minutes
            refreshHandler.postDelayed(refreshTask, 300000L);
        }
    }

    /**
     * Refreshes the main view UI elements based on a refresh state action. If the device does
     * not have an active network connection then this is also scheduled to retry after a predetermined
     * retry period.
     *
     */
    private void retryRefreshOnNetwork() {
        // Runs as retryTask and from onRetry. It differs from refreshOnNetwork in three ways: a
        // null ConnectivityManager skips everything, including the retry; the dashboard updates
        // its pages rather than saving its refresh time; and the offline retry comes after one
        // minute instead of five.
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            NetworkInfo activeInfo = connManager.getActiveNetworkInfo();

            if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
                // Load the most recent alert count
                if (mainFragment != null) {
                    mainFragment.loadAlertCount();
                }

                final Fragment dashFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_dashboard));
                final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                if (dashFragment instanceof DashboardHostFragment && currentFragment instanceof ForecastFragment) {
                    final DashboardHostFragment dashboard = (DashboardHostFragment) dashFragment;

                    dashboard.updatePages();
                }
            } else {
                // Try again in 1 minute
                retryHandler.postDelayed(retryTask, 60000L);
            }
        }
    }

    /**
     * Hides the native loading progress spinner if it has not been completed after the
     * specified timeout.
     */
    private void onProgressTimeout() {
        // Runs on progressHandler 30 seconds after the dialog was shown. hideProgress also zeroes
        // both counters, so a step reported after the timeout finds a total of 0 and only resets
        // the counters again.
        hideProgress();
    }

    /**
     * Collapses the given item by removing its children, recursively, from the drawer list.
     */
    private void removeChildItems(SettingsItem item) {
        // Each child's position is read before its own descendants are removed. Descendants sit
        // after their parent in the list, so removing them leaves that position unchanged. For
        // example, take a group at 0 with child A at 1, A's expanded child a1 at 2, and child B at
        // 3: A is found at 1, a1 is removed from 2, then A from 1, which moves B to 1, where it is
        // found and removed. The loop walks the unchanged children list while only items shrinks.
        for (int i = 0; i < item.getChildren().size(); i++) {
            SettingsItem child = item.getChildren().get(i);

            int position = items.indexOf(child);

            // Only expanded children have descendants in the list, so a collapsed child is removed
            // on its own and its flag is left as it is.
            if (child.isExpanded()) {
                // Mark the expanded flag false
                child.setExpanded(false);

                // Remove children of children
                removeChildItems(child);
            }

            // The adapter is notified at the index read before removal, which is the row that is
            // about to go.
            adapter.notifyItemRemoved(position);

            // Remove the child
            items.remove(child);
        }
    }

    /**
     * Updates layout for different content sizes.
     */
    private void updateLayoutForFragment() {
        // Reads the fragment in content_frame and sets the toolbar's scrolling and the frame's
        // padding to suit it. onCreate calls it, and so does every back stack change.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (fragment != null) {
            if (toolbar != null) {
                final AppBarLayout.LayoutParams toolParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

                if (fragment instanceof ForecastFragment || fragment instanceof AlertListFragment ||
                        fragment instanceof HubTabsFragment) {
                    // SCROLL with ENTER_ALWAYS lets the toolbar scroll away with the list and come
                    // back on any downward scroll. These list screens get it, while flags of 0
                    // keep the toolbar fixed on every other screen.
                    toolParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                } else {
                    toolParams.setScrollFlags(0);
                }
            }

            final LinearLayout contentFrame = findViewById(R.id.content_frame);
            if (contentFrame != null) {
                // Set layout parameters for different fragment presentations - dashboard, settings, webview
                if (fragment instanceof ForecastFragment || fragment instanceof AlertListFragment ||
                        fragment instanceof AlertMessageFragment || fragment instanceof HubTabsFragment ||
                        fragment instanceof WebPageFragment || fragment instanceof HelpFragment) {
                    // ForecastFragment, the alert list and message, the hub tabs and the web and
                    // help pages run edge to edge. Other screens get fab_margin at the sides and
                    // activity_vertical_margin at the top and bottom.
                    contentFrame.setPadding(0, 0, 0, 0);
                } else {
                    final int sidePads = (int) getResources().getDimension(R.dimen.fab_margin);
                    final int topPads = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
                    contentFrame.setPadding(sidePads, topPads, sidePads, topPads);
                }

                // The window background comes from the theme's dash_background attribute, resolved
                // to a resource id, so it follows whichever theme onCreate applied.
                getWindow().getDecorView().setBackgroundResource(resolveThemeResourceId(R.attr.dash_background));
            }
        } else {
            // An empty content frame means the dashboard is showing, so the toolbar scrolls as it
            // does for list screens; the padding is left as it was.
            if (toolbar != null) {
                final AppBarLayout.LayoutParams toolParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                toolParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            }

            getWindow().getDecorView().setBackgroundResource(resolveThemeResourceId(R.attr.dash_background));
        }
    }

    /**
     * Shows default dashboard fragment includes tabs for forecast and weather observation views.
     */
    private void showDefaultFragment() {
        // Shows the tab bar and makes the content frame edge to edge before rebuilding the
        // dashboard.
        final TabLayout layout = findViewById(R.id.tab_bar);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }

        getWindow().getDecorView().setBackgroundResource(resolveThemeResourceId(R.attr.dash_background));

        // Set padding
        final LinearLayout contentFrame = findViewById(R.id.content_frame);
        if (contentFrame != null) {
            contentFrame.setPadding(0, 0, 0, 0);
        }

        // Check for dashboard fragment
        final Fragment dashFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_dashboard));

        // Any dashboard already registered under the tag is removed before a new one is added.
        // Both transactions are queued in order, so the removal is applied first and the tag then
        // refers only to the new instance. The dashboard is added without a container, so it does
        // not occupy content_frame itself.
        if (dashFragment != null) {
            getSupportFragmentManager().beginTransaction().
                    remove(dashFragment).commit();
        }

        // Show the dashboard
        final DashboardHostFragment dashboard = DashboardHostFragment.newInstance(true);
        // newInstance(true) is used here and when the back stack empties; the notification path in
        // onCreate passes false.
        getSupportFragmentManager().beginTransaction().add(dashboard, getString(R.string.fragment_tag_dashboard)).commit();

    }

    /**
     * Stores config service URLs as preferences for reference in screen views, unless
     * the server was selected manually.
     */
    private void saveConfigUrls(String baseUrl, String helpUrl, String aboutUrl) {
        // When the preferences_user_set flag is true, remote values cannot replace the stored
        // URLs. onCreate sets it whenever the stored base URL contains integration, staging or
        // dev.
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_app), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        final boolean userSet = prefs.getBoolean(getString(R.string.preferences_user_set), false);

        if (!userSet) {
            Log.d(getString(R.string.logcat_master), "Updating urls based on updated config");
            Log.d(getString(R.string.logcat_master), "Updating base url: " + baseUrl);
            Log.d(getString(R.string.logcat_master), "Updating help url: " + helpUrl);
            Log.d(getString(R.string.logcat_master), "Updating about url: " + aboutUrl);

            editor.putString(getString(R.string.preferences_base_url), baseUrl);
            editor.putString(getString(R.string.preferences_help_url), helpUrl);
            editor.putString(getString(R.string.preferences_about_url), aboutUrl);
            // apply() writes the values asynchronously, and the REST client's base URL is updated
            // in the same call.
            editor.apply();

            RetrofitFactory.updateRetrofitBaseUrl(this, baseUrl);
        } else {
            Log.d(getString(R.string.logcat_master), "Ignoring config change due to manual server selection");
        }
    }

    @Override
    public void showDeviceSetup() {
        // Replaces any fragment under the alert tag with a new AlertsFragment added without a
        // container, then resets the account fragment's alert count. openAlerts, the smart_hub
        // drawer row and one notification action call it. commitAllowingStateLoss lets this run
        // after state is saved, but the change is lost if the activity is later restored from that
        // state.
        Fragment alertFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_alert));

        if (alertFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(alertFragment).commitAllowingStateLoss();
        }

        alertFragment = new AlertsFragment();
        getSupportFragmentManager().beginTransaction().add(alertFragment,
                getString(R.string.fragment_tag_alert)).commitAllowingStateLoss();

        AccountFragment fragment = (AccountFragment) getSupportFragmentManager().
                findFragmentByTag(getString(R.string.fragment_tag_account));

        if (fragment != null) {
            fragment.resetAlertCount();
        }
    }

    @Override
    public void showSupportScreen() {
        // Clears the back stack, then swaps whatever fragment holds the settings tag for a
        // DevicesFragment. Several drawer rows and showDeviceDetail use that same tag, so opening
        // any of them replaces the one open before.
        clearBackStack();

        Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_settings));

        if (settingsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
        }

        settingsFragment = new DevicesFragment();
        getSupportFragmentManager().beginTransaction().add(settingsFragment, getString(R.string.fragment_tag_settings)).commit();
    }

    @Override
    public void refreshFragmentAndReschedule() {
        // Update alert icon if available
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // The alert icon is updated only when a ForecastFragment fills the content frame;
        // refreshTask is then posted five minutes out in every case.
        if (fragment instanceof ForecastFragment) {
            ((ForecastFragment)fragment).updateAlertIcon();
        }

        refreshHandler.postDelayed(refreshTask, 300000L);
    }

    /**
     * Reloads the account data and, if any widget is placed, schedules a one time
     * update of the widgets once the network is connected.
     */
    @Override
    public void scheduleWidgetUpdate() {
        // Pending refresh and retry tasks are cancelled because the devices and alert count are
        // reloaded right away; neither task is re-posted here.
        refreshHandler.removeCallbacks(refreshTask);
        retryHandler.removeCallbacks(retryTask);

        mainFragment.refreshDevices();
        mainFragment.loadAlertCount();

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());
        int[] oneWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), MyAcuriteFourOneWidget.class));
        int[] twoWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), MyAcuriteFourTwoWidget.class));

        // With no instance of either widget placed, the method stops after the reload and no work
        // is queued.
        if (oneWidgetIds.length <= 0 && twoWidgetIds.length <= 0) {
            return;
        }

        // This job runs no sooner than 3 seconds after being queued and only while a network is
        // connected. The widget request in onCreate has neither condition.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(WidgetUpdateJob.class)
                .addTag("widget_update_tag")
                .setConstraints(constraints)
                .setInitialDelay(3, TimeUnit.SECONDS)
                .build();

        WorkManager.getInstance(this).enqueue(work);
    }

    @Override
    public void onBackStackChanged() {
        // The tab bar is shown only when ForecastFragment or HubTabsFragment fills the content
        // frame.
        final TabLayout layout = findViewById(R.id.tab_bar);
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (layout != null) {
            if (fragment instanceof ForecastFragment || fragment instanceof HubTabsFragment) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }

        updateLayoutForFragment();

        // Show the dashboard tabs and pages
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && fragment == null) {
            // An empty back stack with nothing in content_frame means the user has backed out to
            // the dashboard. The existing dashboard scrolls back to its forecast page, or a new
            // one is added if none is registered.
            getWindow().getDecorView().setBackgroundResource(resolveThemeResourceId(R.attr.dash_background));

            // Set padding
            final LinearLayout contentFrame = findViewById(R.id.content_frame);
            if (contentFrame != null) {
                contentFrame.setPadding(0, 0, 0, 0);
            }

            final DashboardHostFragment dashboard = (DashboardHostFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_dashboard));

            // If dashboard exists scroll to first fragment
            if (dashboard != null) {
                dashboard.showForecastPage();
            } else {
                final DashboardHostFragment dash = DashboardHostFragment.newInstance(true);
                getSupportFragmentManager().beginTransaction().add(dash, getString(R.string.fragment_tag_dashboard)).commit();
            }
        }
    }

    @Override
    public boolean canLeave() {
        // Evaluates to accountFragment == null || accountFragment.isFirstLoad(). Leaving is
        // allowed when there is no account fragment or while its first-load flag, set through
        // setLoading, is true, and refused otherwise.
        final AccountFragment accountFragment = (AccountFragment) getSupportFragmentManager().
                findFragmentByTag(getString(R.string.fragment_tag_account));

        return !(accountFragment != null && !accountFragment.isFirstLoad());
    }

    @Override
    public void showProgress(String message, int count) {
        // The count is added even when the dialog is already up, so overlapping callers share one
        // dialog and one total. Only the call that first shows the dialog sets its title and
        // starts the 30-second timeout. Nothing is shown while the activity is finishing or
        // destroyed, yet the total still grows.
        progressTotal += count;

        // Display native progress spinner
        if (!isFinishing() && !isDestroyed() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTitle(message);
            progressDialog.show();

            progressHandler.postDelayed(progressTimeoutTask, 30000L);
        }
    }

    @Override
    public void onProgressStepDone() {
        // Using >= rather than == also closes the dialog for a step reported when nothing was
        // counted, such as after a timeout has reset the total to 0. The timeout is removed only
        // when a showing dialog is dismissed.
        progressCount++;

        if (progressCount >= progressTotal) {
            progressCount = 0;
            progressTotal = 0;

            // Dismiss on completion of blocking tasks
            if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

                // Remove the progress timeout handler task
                progressHandler.removeCallbacks(progressTimeoutTask);
            }
        }
    }

    @Override
    public void hideProgress() {
        // Forces the dialog closed and forgets every outstanding step. Unlike onProgressStepDone
        // it leaves the timeout task posted, which later calls back into this method.
        progressCount = 0;
        progressTotal = 0;

        // Dismiss on completion of blocking tasks
        if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void rescheduleRetry() {
        // Removing the task first keeps a single pending retry; onMinuteRefresh calls this.
        retryHandler.removeCallbacks(retryTask);
        retryHandler.postDelayed(retryTask, 60000L);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Stores the flag on the account fragment, where canLeave reads it back. With no account
        // fragment the call does nothing.
        final AccountFragment accountFragment = (AccountFragment) getSupportFragmentManager().
                findFragmentByTag(getString(R.string.fragment_tag_account));

        if (accountFragment != null) {
            accountFragment.setFirstLoad(isLoading);
        }
    }

    @Override
    public void stopRefreshing() {
        // Reloads the alert count and cancels only the timed refresh; a pending retry stays
        // posted.
        mainFragment.loadAlertCount();
        refreshHandler.removeCallbacks(refreshTask);
    }

    @Override
    public void showLoading(String message, int count) {
        // showLoading and showProgressDialog feed the same counter, and hideLoading and
        // hideProgressDialog each report one finished step. So a show with count n needs n
        // matching hides before the dialog closes.
        showProgress(message, count);
    }

    @Override
    public void hideLoading() {
        onProgressStepDone();
    }

    @Override
    public void showProgressDialog(String message, int count) {
        showProgress(message, count);
    }

    @Override
    public void hideProgressDialog() {
        onProgressStepDone();
    }

    @Override
    public void showError(String message) {
        // showError, showErrorMessage and showMessage all go through showSnackbarMessage, so every
        // message gets the error prefix and the error colour.
        showSnackbarMessage(message);
    }

    @Override
    public void showErrorMessage(String message) {
        showSnackbarMessage(message);
    }

    @Override
    public void showMessage(String message) {
        showSnackbarMessage(message);
    }

    /**
     * The server refused the stored session: it is dropped and onboarding opens with its
     * "unauthorized" message.
     */
    @Override
    public void onUnauthorized() {
        // Only the account key and account data are removed. Other stored values, such as the
        // account id and user token, are kept, unlike in logOut.
        final SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preferences_app),
                Context.MODE_PRIVATE).edit();
        editor.remove(getString(R.string.preferences_account));
        editor.remove(getString(R.string.preferences_account_data));
        editor.apply();

        final Intent intent = new Intent(this, OnBoardActivity.class);
        intent.putExtra(getString(R.string.onboard_show_error_intent_key), true);
        // NEW_TASK with CLEAR_TASK ends every activity in the task, so back cannot return here;
        // finish() also ends this instance directly.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    @Override
    public void onAlertCountUpdated() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        if (fragment instanceof ForecastFragment) {
            ((ForecastFragment) fragment).updateAlertIcon();
        }
    }

    @Override
    public void onUpdated() {
        // Reloads devices and the alert count and refreshes any placed widgets through
        // scheduleWidgetUpdate.
        scheduleWidgetUpdate();
    }

    @Override
    public void onRefreshStarted() {
        // A refresh from the screen replaces the pending timed ones.
        refreshHandler.removeCallbacks(refreshTask);
        retryHandler.removeCallbacks(retryTask);
    }

    @Override
    public void onRetry() {
        // Runs the network check at once, whereas rescheduleRetry waits a minute.
        retryRefreshOnNetwork();
    }

    @Override
    public void onMinuteRefresh() {
        rescheduleRetry();
    }

    @Override
    public void onConnectionAdded() {
        // The dashboard's Connect has set the hub as the connection device, to be refreshed:
        // the hub's sensor screen reads both (the hub setup screen would clear them).
        showSupportScreen();
    }

    @Override
    public void openAlerts() {
        showDeviceSetup();
    }

    @Override
    public void handleChartRequest() {
        // Opens the charts at the selected hub, as the drawer's charts row does.
        showDeviceDetail(-1L, "", "");
    }

    @Override
    public void openDeviceDetail(long deviceId, String type, String label) {
        // openDeviceDetail, onDeviceItemSelected, onSensorSelected and onReadingSelected each pass
        // their third string on as the station name, so all of them open the chart screen through
        // showDeviceDetail.
        showDeviceDetail(deviceId, type, label);
    }

    @Override
    public void onDeviceItemSelected(long deviceId, String type, String info) {
        showDeviceDetail(deviceId, type, info);
    }

    @Override
    public void onSensorSelected(long deviceId, String type, String sensor) {
        showDeviceDetail(deviceId, type, sensor);
    }

    @Override
    public void onReadingSelected(long deviceId, String type, String title) {
        showDeviceDetail(deviceId, type, title);
    }

    @Override
    public void openDeviceScreen(long deviceId, String action, String title) {
        showSupportScreen();
    }

    @Override
    public void onDashboardEvent(long deviceId, String category, String label) {
        // Sends an event to the application's analytics tracker, with the given category and label
        // and the device id as text in the action field.
        final MyAcuriteApplication application = (MyAcuriteApplication) getApplication();

        application.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(String.valueOf(deviceId))
                .setLabel(label)
                .build());
    }

    @Override
    public boolean isHeaderVisible() {
        // The flag lives on the activity, so it outlives any single dashboard fragment within this
        // instance. It starts true and is not saved across recreation.
        return headerVisible;
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
    }

    @Override
    public Resources.Theme getCurrentTheme() {
        // getCurrentTheme, getIconStyle, getIconTheme and getActivityTheme all return the
        // activity's current theme, which onCreate chose from the stored style.
        return getTheme();
    }

    @Override
    public Resources.Theme getIconStyle() {
        return getTheme();
    }

    @Override
    public Resources.Theme getIconTheme() {
        return getTheme();
    }

    @Override
    public int getThemeResourceId(int attrId) {
        // getThemeResourceId, getColorResFromAttr, resolveColorRes, resolveAttributeResource and
        // resolveAttribute all return resolveThemeResourceId's resource id; only
        // resolveAttributeInt returns the raw data word.
        return resolveThemeResourceId(attrId);
    }

    @Override
    public int getColorResFromAttr(int attrId) {
        return resolveThemeResourceId(attrId);
    }

    @Override
    public int resolveColorRes(int attrId) {
        return resolveThemeResourceId(attrId);
    }

    @Override
    public int resolveAttributeResource(int attrId) {
        return resolveThemeResourceId(attrId);
    }

    @Override
    public int resolveAttribute(int attrId) {
        // Its one caller takes the result as a colour resource id.
        return resolveThemeResourceId(attrId);
    }

    @Override
    public int resolveAttributeInt(int attrId) {
        return resolveThemeData(attrId);
    }

    public void restoreFromPreferences() {
        // Rebuilds the screen after recreation from the stored account key alone. The account
        // fragment is created if missing and reloads the account, timezones and alert count, and
        // freshLaunch is cleared. The back stack is then cleared and the dashboard rebuilt, so any
        // screen open before recreation is dropped. Unlike onCreate, it does not load countries or
        // show the progress dialog.
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_app), Context.MODE_PRIVATE);
        String account = prefs.getString(getString(R.string.preferences_account), "");

        // Recreate the fragment
        if (mainFragment == null) {
            mainFragment = new AccountFragment();
            getSupportFragmentManager().beginTransaction().add(mainFragment,
                    getString(R.string.fragment_tag_account)).commitAllowingStateLoss();
        }

        mainFragment.setAccountKey(account);
        mainFragment.loadAccount();
        mainFragment.loadTimezones();
        mainFragment.loadAlertCount();
        freshLaunch = false;

        clearBackStack();

        // Load the default dashboard if available
        showDefaultFragment();
    }

    /**
     * Shows error message to the user using a Snackbar notification.
     *
     * @param message Text to display in snackbar.
     */
    @Override
    public void showSnackbarMessage(String message) {
        // One Snackbar is kept for the activity: the first call builds it on the content view in
        // the error colour, and later calls only change its text. A snackbar already on screen
        // keeps showing with the new text rather than being shown again, so rapid messages replace
        // one another. Nothing is shown if the content view is missing, but non-empty messages are
        // still logged.
        final View contentView = findViewById(android.R.id.content);

        if (contentView != null) {
            if (snackbar == null) {
                snackbar = Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.error_message) + " " + message, Snackbar.LENGTH_LONG);

                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorError));
            } else {
                snackbar.setText(getString(R.string.error_message) + " " + message);
            }

            if (!snackbar.isShown()) {
                snackbar.show();
            }
        }

        if (message != null && !message.isEmpty()) {
            Log.w(getString(R.string.logcat_master), message);
        }
    }

    @Override
    public Resources.Theme getActivityTheme() {
        return this.getTheme();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public int resolveThemeResourceId(int attrId) {
        // resolveRefs is true, so attribute references are followed to the final value. resourceId
        // is that value's resource, or 0 when the attribute resolves to a literal or is not
        // defined in the theme.
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(attrId, typedValue, true);

        return typedValue.resourceId;
    }

    @Override
    public int resolveThemeData(int attrId) {
        // data holds the resolved value itself, such as a colour int, and stays 0 when the
        // attribute is absent from the theme.
        TypedValue typedValue = new TypedValue();
        this.getTheme().resolveAttribute(attrId, typedValue, true);

        return typedValue.data;
    }

    @Override
    public void logOut(View view) {
        // Removes the account key, id, data, user token and selected device, drops the dashboard
        // and devices fragments, then restarts this activity in a fresh task. With the account key
        // gone, onCreate of the new instance sends the user to onboarding.
        final SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preferences_app),
                Context.MODE_PRIVATE).edit();
        editor.remove(getString(R.string.preferences_account));
        editor.remove(getString(R.string.preferences_account_id));
        editor.remove(getString(R.string.preferences_account_data));
        editor.remove(getString(R.string.preferences_user_token));
        editor.remove(getString(R.string.preferences_selected_device));
        editor.apply();

        final Fragment dashFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_dashboard));
        if (dashFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(dashFragment).commitAllowingStateLoss();
        }

        final Fragment devicesFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_devices));
        if (devicesFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(devicesFragment).commitAllowingStateLoss();
        }

        // Restart the activity in a new task
        final Intent intent = new Intent(this, MyAcuRiteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed instead of going back. Otherwise the default handling pops the
        // back stack or finishes, and an IllegalStateException from popping after state was saved
        // is logged and the press dropped. When the layout has no drawer_layout, the press does
        // nothing.
        try {
            final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    super.onBackPressed();
                }
            }
        } catch (IllegalStateException e) {
            Log.e(getString(R.string.logcat_master), "Unable to remove back stack");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onItemClick(int position) {
        // Out-of-range positions are ignored. The two group-row ids toggle their children in place
        // and keep the drawer open. Every other row clears the back stack, hides the toolbar logo
        // and title, opens its screen and closes the drawer.
        if (position >= 0 && position < items.size()) {
            SettingsItem item = items.get(position);

            if (item.getId() == R.id.settings_item_my_acurite) {
                // The cast requires the row with this id to be built as a GroupItem, just as the
                // chart row below must be a SubGroupItem.
                GroupItem groupItem = (GroupItem) items.get(position);

                if (!groupItem.isExpanded()) {
                    groupItem.setExpanded(true);

                    // Add children to list
                    for (int i = 0; i < groupItem.getChildren().size(); i++) {
                        // Children are inserted directly after the row, in order: a row at 2 with
                        // three children places them at 3, 4 and 5. Only direct children are added
                        // here.
                        items.add(position + i + 1, groupItem.getChildren().get(i));
                        adapter.notifyItemInserted(position + i + 1);
                    }
                } else {
                    // Mark the expanded flag false
                    groupItem.setExpanded(false);

                    removeChildItems(groupItem);
                }
            } else if (item.getId() == R.id.settings_item_chart) {
                SubGroupItem subGroupItem = (SubGroupItem) items.get(position);

                if (!subGroupItem.isExpanded()) {
                    subGroupItem.setExpanded(true);

                    // Add children to list
                    for (int i = 0; i < subGroupItem.getChildren().size(); i++) {
                        items.add(position + i + 1, subGroupItem.getChildren().get(i));
                        adapter.notifyItemInserted(position + i + 1);
                    }
                } else {
                    // Mark the expanded flag false
                    subGroupItem.setExpanded(false);

                    removeChildItems(subGroupItem);
                }
            } else {
                clearBackStack();

                final SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_app), Context.MODE_PRIVATE);
                final Toolbar toolbar = findViewById(R.id.toolbar);

                ImageView appIcon = toolbar.findViewById(R.id.toolbar_logo);
                // INVISIBLE rather than GONE keeps the logo and title taking up their space in the
                // toolbar.
                appIcon.setVisibility(View.INVISIBLE);

                TextView titleText = toolbar.findViewById(R.id.toolbar_title);
                titleText.setVisibility(View.INVISIBLE);

                if (item.getId() == R.id.settings_item_options) {
                    Fragment settingsFragment = getSupportFragmentManager().
                            findFragmentByTag(getString(R.string.fragment_tag_settings));

                    if (settingsFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    }

                    settingsFragment = new OptionsFragment();
                    // A screen, not a controller: it goes into the content frame, and its save pops it.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment,
                            getString(R.string.fragment_tag_settings))
                            .addToBackStack(getString(R.string.fragment_added_to_back_stack_options)).commitAllowingStateLoss();
                } else if (item.getId() == R.id.settings_item_hubs) {
                    Fragment settingsFragment = getSupportFragmentManager().
                            findFragmentByTag(getString(R.string.fragment_tag_settings));

                    if (settingsFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    }

                    // Like the shares, alerts and logs rows, this swaps the settings-tag fragment
                    // for a new one added without a container, so it has no view in content_frame.
                    settingsFragment = new DeviceListFragment();
                    getSupportFragmentManager().beginTransaction().add(settingsFragment,
                            getString(R.string.fragment_tag_settings)).commitAllowingStateLoss();
                } else if (item.getId() == R.id.settings_item_shares) {
                    Fragment settingsFragment = getSupportFragmentManager().
                            findFragmentByTag(getString(R.string.fragment_tag_settings));

                    if (settingsFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    }

                    settingsFragment = new WeatherSharesFragment();
                    getSupportFragmentManager().beginTransaction().add(settingsFragment,
                            getString(R.string.fragment_tag_settings)).commitAllowingStateLoss();
                } else if (item.getId() == R.id.settings_item_alerts) {
                    Fragment settingsFragment = getSupportFragmentManager().
                            findFragmentByTag(getString(R.string.fragment_tag_settings));

                    if (settingsFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(settingsFragment).commitAllowingStateLoss();
                    }

                    settingsFragment = AlertSettingsFragment.newInstance(true, false);
                    getSupportFragmentManager().beginTransaction().add(settingsFragment,
                            getString(R.string.fragment_tag_settings)).commitAllowingStateLoss();
                } else if (item.getId() == R.id.settings_item_weather) {
                    final LinearLayout contentFrame = findViewById(R.id.content_frame);
                    if (contentFrame != null) {
                        contentFrame.setPadding(0, 0, 0, 0);
                    }
                } else if (item.getId() == R.id.settings_item_smart_hub) {
                    showDeviceSetup();
                } else if (item.getId() == R.id.settings_item_logs) {
                    Fragment settingsFragment = getSupportFragmentManager().
                            findFragmentByTag(getString(R.string.fragment_tag_settings));

                    if (settingsFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(settingsFragment).commitAllowingStateLoss();
                    }

                    final AccountFragment accFragment = (AccountFragment) getSupportFragmentManager().
                            findFragmentByTag(getString(R.string.fragment_tag_account));

                    // The chart opens at the account fragment's selected position, or 0 when there
                    // is no account fragment, with empty station strings and a device id of -1.
                    settingsFragment = ChartFragment.newInstance(accFragment != null ?
                            accFragment.getSelectedPosition() : 0, "", -1L, "");

                    getSupportFragmentManager().beginTransaction().add(settingsFragment,
                            getString(R.string.fragment_tag_settings)).commitAllowingStateLoss();
                } else if (item.getId() == R.id.settings_item_rate) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The store link opens through ACTION_VIEW. If no app can handle it,
                    // ActivityNotFoundException is caught and only logged.
                    intent.setData(Uri.parse("market://details?id=com.example.weather"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app to open the store link
                        Log.w(getString(R.string.logcat_master), "Unable to open store link");
                    }
                } else if (item.getId() == R.id.settings_item_help) {
                    try {
                        String helpUrl = prefs.getString(getString(R.string.preferences_help_url),
                                "https://support.weather.example/help");

                        // A stored help URL containing kbase is swapped for the fallback_help_url
                        // resource before the browser opens it. If no browser is present, a
                        // snackbar reports it.
                        if (helpUrl.contains("kbase")) {
                            helpUrl = getString(R.string.fallback_help_url);
                        }

                        Uri webpage = Uri.parse(helpUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app to open the link, so just display error message...
                        showSnackbarMessage(getString(R.string.help_no_browser));
                    }
                } else if (item.getId() == R.id.settings_item_terms) {
                    Fragment webFragment;
                    // The terms page is the stored about URL, or a built-in default, with the
                    // url_privacy_page suffix appended. The policies row uses url_cookie_page
                    // instead, and the about row uses url_about_page on its own.
                    String url = prefs.getString(getString(R.string.preferences_about_url), "https://weather.example")
                            + getString(R.string.url_privacy_page);

                    webFragment = WebPageFragment.newInstance(url);

                    // Web, help and about pages replace the content of content_frame and add a
                    // back stack entry, so back pops them and onBackStackChanged restores the
                    // dashboard.
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                            webFragment,getString(R.string.fragment_tag_websites)).
                            addToBackStack(getString(R.string.fragment_addedstack_terms)).commit();
                } else if (item.getId() == R.id.settings_item_policies) {
                    Fragment webFragment;
                    String url = prefs.getString(getString(R.string.preferences_about_url), "https://weather.example")
                            + getString(R.string.url_cookie_page);

                    webFragment = WebPageFragment.newInstance(url);

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                            webFragment,getString(R.string.fragment_tag_policies)).
                            addToBackStack(getString(R.string.fragment_addedstack_policies)).commit();
                } else if (item.getId() == R.id.settings_item_about) {
                    Fragment webFragment;
                    String url = getString(R.string.url_about_page);

                    webFragment = WebPageFragment.newInstance(url);

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                            webFragment,getString(R.string.fragment_tag_about)).
                            addToBackStack(getString(R.string.fragment_addedstack_about)).commit();
                } else if (item.getId() == R.id.settings_item_instructions) {
                    Fragment helpFragment = new HelpFragment();

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                            helpFragment,getString(R.string.fragment_tag_help)).
                            addToBackStack(getString(R.string.fragment_addedstack_help)).commit();
                } else if (item.getId() == R.id.settings_item_account) {
                    // account.ui.AccountFragment is a different class from the AccountFragment
                    // used elsewhere here. It is added without a container but still records a
                    // back stack entry, so back removes it.
                    Fragment accountFragment = new account.ui.AccountFragment();

                    getSupportFragmentManager().beginTransaction().add(
                            accountFragment, getString(R.string.fragment_tag_options)).
                            addToBackStack(getString(R.string.fragment_added_to_back_stack_options)).commitAllowingStateLoss();
                }

                // Only rows that are not groups reach this point, so the drawer stays open while
                // groups are expanded or collapsed.
                final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // firstResume is reset so that the first onResume after creation waits a full five minutes
        // instead of refreshing at once, since this method already starts the loads.
        firstResume = true;

        // freshLaunch is static and outlives this instance: it is set here on a launch with no
        // saved state and cleared only in restoreFromPreferences. A recreation in the same process
        // keeps it true and skips the restore path below. After the process itself is recreated it
        // starts false, so saved state then leads to restoreFromPreferences.
        if (savedInstanceState == null) {
            freshLaunch = true;
        }

        final SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_app), Context.MODE_PRIVATE);
        long userId = prefs.getLong(getString(R.string.preferences_account_id), 0L);
        // The style is stored per user, under preferences_customizations followed by the account
        // id, and defaults to blue. A name that matches none of the three leaves the activity's
        // existing theme in place. setTheme runs before super.onCreate and setContentView so the
        // views are inflated with it.
        String styleName = prefs.getString(getString(R.string.preferences_customizations) + userId, getString(R.string.weather_style_blue));

        if (styleName.equalsIgnoreCase(getString(R.string.weather_style_blue))) {
            setTheme(R.style.SettingsThemeBlue);
        } else if (styleName.equalsIgnoreCase(getString(R.string.weather_style_orange))) {
            setTheme(R.style.SettingsThemeOrange);
        } else if (styleName.equalsIgnoreCase(getString(R.string.weather_style_dark))) {
            setTheme(R.style.SettingsThemeDark);
        }

        super.onCreate(savedInstanceState);

        // The dialog is an indeterminate spinner that cannot be dismissed by touching outside it;
        // showProgress sets its title on each showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.progress_message));
        progressDialog.setCanceledOnTouchOutside(false);

        // Configure the remote configuration service
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(21600L) // 6 hour minimum fetch interval
                .build();

        remoteConfig.setConfigSettingsAsync(settings);

        // Set some default params in-app
        final String baseUrl = prefs.getString(getString(R.string.preferences_base_url), getString(R.string.fallback_base_url));
        final String helpUrl = prefs.getString(getString(R.string.preferences_help_url), getString(R.string.fallback_help_url));
        final String aboutUrl = prefs.getString(getString(R.string.preferences_about_url), getString(R.string.fallback_about_url));

        // A stored base URL containing integration, staging or dev marks the server as chosen
        // manually, so saveConfigUrls ignores remote values. commit() writes the flag
        // synchronously.
        if (baseUrl.contains("integration") || baseUrl.contains("staging") || baseUrl.contains("dev")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.preferences_user_set), true);
            editor.commit();
        }

        Map<String, Object> defaults = new HashMap<>();
        defaults.put(getString(R.string.key_base_url), baseUrl);
        defaults.put(getString(R.string.key_help_url), helpUrl);
        defaults.put(getString(R.string.key_about_url), aboutUrl);
        defaults.put(getString(R.string.key_config_fetch), true);

        remoteConfig.setDefaultsAsync(defaults);
        fetchRemoteConfig();

        // Push registration work is queued only when Play services are usable. Otherwise
        // checkPlayServices has shown a dialog or finished the activity, and the setup below still
        // runs.
        if (checkPlayServices()) {
            // Start listener service and registration service
            GCMRegistrationService.enqueueWork(this, new Intent(this, GCMRegistrationService.class));
        }

        // An empty account key sends the user to onboarding in a new task and ends this activity
        // before any view or handler is set up. The key may never have been stored, may have been
        // blanked by openOnboardingAfterReset, or may have been removed by logOut.
        String account = prefs.getString(getString(R.string.preferences_account), "");

        // Validate account ID has been stored
        if (account.isEmpty()) {
            // Show onboard
            final Intent intent = new Intent(this, OnBoardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            finish();
        } else {
            if (apiClient == null) {
                // The client is built with the location API. onStart connects it, onStop
                // disconnects it, and the account fragment receives it below.
                apiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi((Api) LocationServices.API)
                        .build();
            }

            setContentView(R.layout.main_layout);

            // At this point content_frame holds no fragment yet, so the empty-frame case applies:
            // a scrolling toolbar and the dashboard background.
            updateLayoutForFragment();

            // When the launch intent carries both the medium and campaign extras, a campaign event
            // is sent with intent_acu_param as the campaign name, the campaign extra as the source
            // and the medium extra as the medium.
            if (getIntent().hasExtra(getString(R.string.intent_medium)) &&
                    getIntent().hasExtra(getString(R.string.intent_campaign))) {
                final MyAcuriteApplication application = (MyAcuriteApplication) getApplication();

                CampaignEventBuilder eventBuilder = new CampaignEventBuilder();
                eventBuilder.setCampaign(getString(R.string.intent_acu_param));
                eventBuilder.setSource(getIntent().getStringExtra(getString(R.string.intent_campaign)));
                eventBuilder.setMedium(getIntent().getStringExtra(getString(R.string.intent_medium)));

                application.getTracker().send(eventBuilder.build());
            }

            // Build the side drawer menu
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

            // The toggle ties the toolbar's navigation icon to the drawer, and syncState draws the
            // icon for the drawer's current state. If the layout lacks drawer_layout, the listener
            // is not added.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.drawer_open, R.string.drawer_close);

            if (drawerLayout != null) {
                drawerLayout.addDrawerListener(toggle);
            }

            toggle.syncState();

            // Set up recycler view for the drawer menu list
            final RecyclerView list = findViewById(R.id.settings_recycler);
            if (list != null) {
                list.setHasFixedSize(false);
                list.addItemDecoration(new DividerDecoration(this));

                boolean darkTheme = styleName.equalsIgnoreCase(getString(R.string.weather_style_dark));
                // The items are built dark or light to match the chosen style. The same list backs
                // the adapter and is the one onItemClick edits.
                items = SettingsItemFactory.buildItems(darkTheme);

                adapter = new ItemAdapter(items, this);
                list.setAdapter(adapter);

                // The layout manager and item animator are custom classes; only the add animation
                // duration is set here, to 100 ms.
                list.setLayoutManager(new NonPredictiveLinearLayoutManager(this));

                list.setItemAnimator(new ListItemAnimator());
                list.getItemAnimator().setAddDuration(100L);
            }

            // The handlers and tasks are created only on this path, after the account check.
            refreshHandler = new Handler();
            refreshTask = this::refreshOnNetwork;

            retryHandler = new Handler();
            retryTask = this::retryRefreshOnNetwork;

            progressHandler = new Handler();
            progressTimeoutTask = this::onProgressTimeout;

            FragmentManager fragmentManager = getSupportFragmentManager();

            // Create the fragment that handles data synchronization and sending updates
            // to the screen
            mainFragment = (AccountFragment) fragmentManager.
                    findFragmentByTag(getString(R.string.fragment_tag_account));

            // After a recreation the fragment manager restores the account fragment under its tag,
            // so the loads below run only for a newly created fragment. commitNow adds it
            // synchronously before its load methods are called, and the progress dialog counts one
            // step for this first load.
            if (mainFragment == null) {
                mainFragment = new AccountFragment();
                fragmentManager.beginTransaction().add(mainFragment,
                        getString(R.string.fragment_tag_account)).commitNow();

                showProgress(getString(R.string.progress_primary_message), 1);

                mainFragment.setAccountKey(account);
                mainFragment.loadAccount();
                mainFragment.loadTimezones();
                // The country list of the profile and hub address forms
                mainFragment.loadCountries(account);
                mainFragment.loadAlertCount();
            }

            // Pass the Google API client
            mainFragment.setGoogleApiClient(apiClient);

            // Check for saved instance and restore view
            if (savedInstanceState != null && !freshLaunch) {
                Log.e(getString(R.string.logcat_master), getString(R.string.info_restoring_state));
                restoreFromPreferences();
            } else if (getIntent().hasExtra(getString(R.string.key_notification_action))) {
                // Show the dashboard
                DashboardHostFragment dashboard = DashboardHostFragment.newInstance(false);
                // The dashboard is added first, and the notification action extra then picks a
                // screen to open on top of it; the extra is removed from the intent after it is
                // read. Values other than 20, 10 and 30 show only the dashboard.
                getSupportFragmentManager().beginTransaction().add(dashboard, getString(R.string.fragment_tag_dashboard)).commit();

                int actionLabel = getIntent().getIntExtra(getString(R.string.key_notification_action), 0);
                getIntent().removeExtra(getString(R.string.key_notification_action));

                if (actionLabel == 20) {
                    Fragment settingsFragment = getSupportFragmentManager().
                            findFragmentByTag(getString(R.string.fragment_tag_settings));

                    if (settingsFragment != null) {
                        getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
                    }

                    // Missing share, email verification or hub pin extras are passed on as empty
                    // strings.
                    settingsFragment = new WeatherSharesFragment();
                    ((WeatherSharesFragment) settingsFragment).setFollowAction(20);
                    ((WeatherSharesFragment) settingsFragment).setHubInfo(getIntent().hasExtra(getString(R.string.key_existing_shares)) ?
                            getIntent().getStringExtra(getString(R.string.key_existing_shares)) : "",
                            getIntent().hasExtra(getString(R.string.key_email_verification)) ?
                                    getIntent().getStringExtra(getString(R.string.key_email_verification)) : "",
                            getIntent().hasExtra(getString(R.string.key_hub_pin)) ?
                                    getIntent().getStringExtra(getString(R.string.key_hub_pin)) : "");
                    getSupportFragmentManager().beginTransaction().add(settingsFragment,
                            getString(R.string.fragment_tag_settings)).commit();
                } else if (actionLabel == 10) {
                    Fragment optionsFragment = new OptionsFragment();

                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, optionsFragment,
                            getString(R.string.fragment_tag_settings))
                            .addToBackStack(getString(R.string.fragment_added_to_back_stack_options)).commitAllowingStateLoss();
                } else if (actionLabel == 30) {
                    showDeviceSetup();
                }
            } else {
                final Fragment dashFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_dashboard));
                if (dashFragment == null) {
                    showDefaultFragment();
                }
            }

            // Refresh any widgets placed on the home screen
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplicationContext());

            int[] oneWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), MyAcuriteFourOneWidget.class));
            int[] twoWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), MyAcuriteFourTwoWidget.class));

            // When either widget type is placed, one update job is queued with no network
            // condition or delay.
            if (oneWidgetIds.length > 0 || twoWidgetIds.length > 0) {
                OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(WidgetUpdateJob.class)
                        .addTag("widget_update_tag")
                        .build();

                WorkManager.getInstance(this).enqueue(work);
            }

            // Create the general notification channel on Android O and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                final String id = getString(R.string.notification_channel_general_id);
                final String channelName = getString(R.string.notification_channel_name_general);
                final String descriptionText = getString(R.string.notification_channel_desc_general);

                NotificationChannel mChannel = new NotificationChannel(id, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                // Configure the notification channel.
                mChannel.setDescription(descriptionText);
                mChannel.enableLights(true);

                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closing a dialog that is still showing avoids the leaked-window error the platform
        // reports when an activity is destroyed with a dialog attached.
        if (!isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void  onPause() {
        super.onPause();

        // All three delayed tasks are cancelled while paused. onResume posts the refresh again,
        // but a cancelled retry or progress timeout is not re-posted.
        refreshHandler.removeCallbacks(refreshTask);
        retryHandler.removeCallbacks(retryTask);
        progressHandler.removeCallbacks(progressTimeoutTask);

        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume after onCreate, the next refresh is five minutes away. Later resumes
        // compare now with the stored last refresh time: a gap over five minutes refreshes at once
        // and schedules the next refresh in five minutes, while a shorter gap schedules it for the
        // rest of the five minutes. For example, 120000 ms since the last refresh leaves 180000
        // ms. A missing time reads as 0, so its gap is always over five minutes.
        if (firstResume) {
            firstResume = false;

            refreshHandler.postDelayed(refreshTask, 300000L);
        } else {
            final SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_app), Context.MODE_PRIVATE);
            final long lastRefresh = prefs.getLong(getString(R.string.preferences_last_refresh), 0L);
            final long delta = System.currentTimeMillis() - lastRefresh;

            long refreshInterval = 300000L;

            // The immediate refresh here does not check the network, unlike refreshOnNetwork.
            if (delta > 300000L) {
                // Load the most recent alert count
                if (mainFragment != null) {
                    mainFragment.loadAlertCount();
                }
                final Fragment dashFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_dashboard));
                final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                if (dashFragment instanceof DashboardHostFragment && currentFragment instanceof ForecastFragment) {
                    final DashboardHostFragment dashboard = (DashboardHostFragment) dashFragment;

                    dashboard.saveRefreshTime();
                }
            } else {
                refreshInterval -= delta;
            }

            refreshHandler.postDelayed(refreshTask, refreshInterval);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Forecast and alert list screens are reset to zero padding on every resume.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ForecastFragment ||
                getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AlertListFragment) {
            final LinearLayout contentFrame = findViewById(R.id.content_frame);
            if (contentFrame != null) {
                contentFrame.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onStart() {
        // Connects before super.onStart and disconnects before super.onStop, pairing with the
        // location client built in onCreate.
        apiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void openOnboardingAfterReset() {
        // Only the account key is blanked, not removed, and the rest of the stored data stays.
        // Onboarding opens with the key_account_reset extra in a new, cleared task.
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_app), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.preferences_account), "");
        editor.apply();

        // Show onboard
        final Intent intent = new Intent(this, OnBoardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(getString(R.string.key_account_reset), true);

        startActivity(intent);
        finish();
    }

    @Override
    public void openSupportFragment() {
        // Clears the back stack and drops the settings-tag fragment. It then clears the account
        // fragment's measurements-loaded flag and connection device and adds a ZalvoVelFragment,
        // without a container, under the smart_hub tag.
        clearBackStack();

        Fragment supportFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_settings));

        if (supportFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(supportFragment).commit();
        }

        // Clear device setup states
        final LocationSetupFragment locationFragment = (AccountFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.fragment_tag_account));
        locationFragment.setMeasurementsLoaded(false);
        locationFragment.setConnectionDevice(null);

        supportFragment = new ZalvoVelFragment();
        getSupportFragmentManager().beginTransaction().add(supportFragment,
                getString(R.string.fragment_tag_smart_hub)).commitAllowingStateLoss();
    }

    @Override
    public void showDeviceDetail(long deviceId, String stationId, String stationName) {
        // The chart opens at the account fragment's selected position, or 0 without one, and
        // replaces whatever fragment holds the settings tag. handleChartRequest calls this with a
        // device id of -1 and empty strings.
        clearBackStack();

        final AccountFragment accountFragment = (AccountFragment) getSupportFragmentManager().
                findFragmentByTag(getString(R.string.fragment_tag_account));

        int selectedPosition = 0;

        if (accountFragment != null) {
            selectedPosition = accountFragment.getSelectedPosition();
        }

        Fragment chartFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_tag_settings));

        if (chartFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(chartFragment).commitAllowingStateLoss();
        }

        chartFragment = ChartFragment.newInstance(selectedPosition, stationId, deviceId, stationName);
        getSupportFragmentManager().beginTransaction().add(chartFragment,
                getString(R.string.fragment_tag_settings)).commitAllowingStateLoss();
    }
}
