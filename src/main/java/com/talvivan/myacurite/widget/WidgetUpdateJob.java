/*
 * Background worker that refreshes every placed widget of both sizes. doWork checks a remote
 * on/off flag and a per-minute attempt counter kept in preferences, and calls updateAllWidgets
 * only when both allow it. That method puts all widgets into the loading state, then for each
 * widget reads its saved JSON settings, requests its hub dashboard synchronously and passes the
 * reply to a WidgetUpdateCallback. The callback finds the configured device, can fetch that
 * device's metadata, and pushes a full or compact view. Each failure path instead hides the
 * progress and shows the widget's previous body.
 */
package com.talvivan.myacurite.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.DashboardAPI;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.ZalvoVelDashboard;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import dashboard.DashboardWidgetState;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Refreshes the data on all widgets and
 * rebuilds their views based on saved widget configuration
 */
public class WidgetUpdateJob extends Worker {

    /**
     * Set inside the updateAllWidgets loop before each widget's request. The callback's metadata
     * request reads it, so it must be assigned before any callback runs.
     */
    private DashboardAPI dashboardApi;
    /**
     * Assigned at the start of doWork, before fetchRemoteConfig uses it.
     */
    private FirebaseRemoteConfig remoteConfig;

    public WidgetUpdateJob(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * Starts an asynchronous fetch-and-activate and only logs the outcome; remoteConfig must
     * already be set.
     */
    private void fetchRemoteConfig() {
        // The listener runs when the fetch completes, possibly after doWork has read the flag, so
        // newly fetched values affect later runs. The Boolean result only reports whether
        // activation changed the active values.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                if (task.getResult() != null) {
                    boolean updated = (Boolean) task.getResult();
                    Log.d(getApplicationContext().getString(R.string.log_tag), "Config params updated: " + updated);
                }
            } else {
                Log.w(getApplicationContext().getString(R.string.log_tag), "Failed to fetch config");
            }
        });
    }

    @Override
    public ListenableWorker.Result doWork() {
        // init remote config
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(21600) // six hours
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        Map<String, Object> defaultConfig = new HashMap<>();
        // With true as the default, background data counts as enabled unless an activated remote
        // value turns it off.
        defaultConfig.put(getApplicationContext().getString(R.string.config_background_data_enabled), true);
        remoteConfig.setDefaultsAsync(defaultConfig);
        // Read before the fetch below starts, so this run uses whatever value is already active.
        boolean backgroundDataEnabled = remoteConfig.getBoolean(getApplicationContext().getString(R.string.config_background_data_enabled));

        // fetch config (this is async)
        fetchRemoteConfig();

        // read the saved rate limit state
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.preferences_file_name), Context.MODE_PRIVATE);
        // A missing timestamp defaults to 0, so the first run finds far more than 60000 ms elapsed
        // and starts a new window with a count of 0.
        long lastUpdated = prefs.getLong(getApplicationContext().getString(R.string.preferences_last_widget_update), 0);
        int attemptedUpdates = prefs.getInt(getApplicationContext().getString(R.string.preferences_widget_update_attempts), 0);
        // reset rate limit counter if it's older than a minute
        if ((System.currentTimeMillis() - lastUpdated) > 60000) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putLong(getApplicationContext().getString(R.string.preferences_last_widget_update), System.currentTimeMillis());
            // commit writes synchronously on this worker thread, so the new window start is stored
            // before any update begins.
            prefsEditor.commit();
            // Only the local count is zeroed here; the stored count is overwritten below once an
            // update runs.
            attemptedUpdates = 0;
        }

        // attempt a widget update refresh
        if (backgroundDataEnabled && attemptedUpdates < 6) {
            updateAllWidgets();
            Log.d(getApplicationContext().getString(R.string.log_tag), "Updated widget rate count: " + attemptedUpdates);
            // update rate limit count
            ++attemptedUpdates;
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt(getApplicationContext().getString(R.string.preferences_widget_update_attempts), attemptedUpdates);
            prefsEditor.commit();
        } else {
            // background data is remotely turned off or the rate limit was hit
            if (!backgroundDataEnabled) {
                Log.e(getApplicationContext().getString(R.string.log_tag), "Background data has been remotely disabled");
            } else {
                Log.e(getApplicationContext().getString(R.string.log_tag), "Hit rate limit");
            }
        }

        // Success is returned on every path, including rate-limited and disabled runs, so
        // WorkManager does not retry the work.
        return ListenableWorker.Result.success();
    }

    /**
     * Runs a request on the worker's thread and hands its outcome to the callback, so the widgets
     * are rebuilt before doWork reports success.
     */
    private static <T> void execute(Call<T> call, Callback<T> callback) {
        // Any IOException or RuntimeException from the call goes to onFailure. Any completed
        // response, whatever its status code, goes to onResponse, and the callback checks the code
        // itself.
        Response<T> response;
        try {
            response = call.execute();
        } catch (IOException | RuntimeException e) {
            callback.onFailure(call, e);
            return;
        }
        callback.onResponse(call, response);
    }

    /**
     * Shows the loading state on widgets of both sizes and requests fresh data for each one
     */
    private void updateAllWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // Ids are looked up by provider class: MyAcuriteFourTwoWidget counts as tall and
        // MyAcuriteFourOneWidget as short.
        int[] tallAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), MyAcuriteFourTwoWidget.class));
        int[] shortAppWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), MyAcuriteFourOneWidget.class));

        // short widget ids first, then tall widget ids
        int[] appWidgetIds = new int[shortAppWidgetIds.length + tallAppWidgetIds.length];

        // Every widget switches to progress visible and body invisible before any request is made,
        // so each one shows loading until its own callback replaces or restores its view.
        updateBothWidgetSizes(appWidgetManager, shortAppWidgetIds, tallAppWidgetIds, View.VISIBLE, View.INVISIBLE);

        // For example, short ids {5, 9} and tall ids {7} give {5, 9, 7}, and all three are handled
        // in the one loop below.
        System.arraycopy(shortAppWidgetIds, 0, appWidgetIds, 0, shortAppWidgetIds.length);
        System.arraycopy(tallAppWidgetIds, 0, appWidgetIds, shortAppWidgetIds.length, tallAppWidgetIds.length);

        for (int appWidgetId : appWidgetIds) {
            Gson gson = new Gson();

            // Get an instance of the device api client
            dashboardApi = RetrofitFactory.getDashboardApi(getApplicationContext());

            // A null or empty settings string means the widget has no saved configuration, so no
            // request is made for it.
            String json = WidgetConfigFragment.loadSavedSettings(getApplicationContext(), appWidgetId);
            if ((null != json) && !json.isEmpty()) {
                // Settings found, load settings.
                DashboardWidgetState dashboardWidgetState = gson.fromJson(json, DashboardWidgetState.class);
                // A null result from Gson is skipped the same way as missing settings.
                if (null != dashboardWidgetState) {
                    // Request the dashboard and update the widget when it arrives
                    WidgetUpdateCallback widgetUpdateCallback = new WidgetUpdateCallback(dashboardWidgetState, appWidgetManager, appWidgetId);
                    // The request runs on this worker thread. Each callback keeps its own settings
                    // and widget id.
                    execute(dashboardApi.getDashboard(dashboardWidgetState.authToken, dashboardWidgetState.accountId, dashboardWidgetState.hubId), widgetUpdateCallback);

                    // also track an analytics event for this widget
                    if ((dashboardWidgetState.deviceType != null) && !dashboardWidgetState.deviceType.isEmpty()) {
                        // The event is sent only after this widget's request has finished. The
                        // saved widget size is the action and the device type is the label;
                        // widgets without a device type send nothing.
                        Tracker tracker = ((MyAcuriteApplication) getApplicationContext()).getTracker();
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory(getApplicationContext().getString(R.string.all_user))
                                .setAction(dashboardWidgetState.widgetSize)
                                .setLabel(dashboardWidgetState.deviceType)
                                .build());
                    }
                }
            }
        }
    }

    /**
     * Applies the same two visibility values to all short widgets, then to all tall widgets, with
     * one partial update per size. Partial updates change only these two views and leave the rest
     * of each widget's content in place.
     */
    private void updateBothWidgetSizes(AppWidgetManager appWidgetManager, int[] shortAppWidgetIds, int[] tallAppWidgetIds, int progressVisibility, int bodyVisibility) {
        // A fresh RemoteViews per size carries only the two visibility actions, so nothing else in
        // the widget is replaced.
        RemoteViews shortViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.small_widget);
        shortViews.setViewVisibility(R.id.widget_progress, progressVisibility);
        shortViews.setViewVisibility(R.id.widget_body, bodyVisibility);
        try {
            appWidgetManager.partiallyUpdateAppWidget(shortAppWidgetIds, shortViews);
        } catch (RuntimeException e) {
            Log.e("MAR", "Service killed by os before widgets are done updating");
        }

        // Each size has its own try, so a failed short update still lets the tall widgets update.
        RemoteViews tallViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.tall_widget);
        tallViews.setViewVisibility(R.id.widget_progress, progressVisibility);
        tallViews.setViewVisibility(R.id.widget_body, bodyVisibility);
        try {
            appWidgetManager.partiallyUpdateAppWidget(tallAppWidgetIds, tallViews);
        } catch (RuntimeException e) {
            Log.e("MAR", "Service killed by os before widgets are done updating");
        }
    }

    /**
     * Same visibility change for a single widget: showBody true picks the tall layout and false
     * the small one. Callers compute it by comparing the saved size with the taller_widget string.
     */
    private void partiallyUpdateWidget(AppWidgetManager appWidgetManager, int appWidgetId, boolean showBody, int progressVisibility, int bodyVisibility) {
        if (showBody) {
            RemoteViews tallViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.tall_widget);
            tallViews.setViewVisibility(R.id.widget_progress, progressVisibility);
            tallViews.setViewVisibility(R.id.widget_body, bodyVisibility);
            try {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, tallViews);
            } catch (RuntimeException re) {
                Log.e("MAR", "Service killed by os before widgets are done updating");
            }
        } else {
            RemoteViews shortViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.small_widget);
            shortViews.setViewVisibility(R.id.widget_progress, progressVisibility);
            shortViews.setViewVisibility(R.id.widget_body, bodyVisibility);
            try {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, shortViews);
            } catch (RuntimeException re) {
                Log.e("MAR", "Service killed by os before widgets are done updating");
            }
        }
    }

    /**
     * Widgets first hit the dashboard endpoint,
     * check if advanced metadata is enabled, then hit the dashboard metadata endpoint.
     * The saved widget size then decides between the tall or compact layout
     */
    private class WidgetUpdateCallback implements Callback<ZalvoVelDashboard> {

        /**
         * Saved settings for this one widget, supplying the token, device id, size and metadata
         * flag used below.
         */
        private final DashboardWidgetState widgetConfig;
        /**
         * Holds the last view built for this widget. Both the direct path and the metadata reply
         * write it before it is checked.
         */
        private RemoteViews remoteViews = null;
        private final AppWidgetManager appWidgetManager;
        private final int appWidgetId;

        WidgetUpdateCallback(DashboardWidgetState widgetConfig, AppWidgetManager appWidgetManager, int appWidgetId) {
            this.widgetConfig = widgetConfig;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
        }

        @Override
        public void onFailure(Call<ZalvoVelDashboard> call, Throwable throwable) {
            // A transport failure, such as an IOException with no network, hides the progress and
            // shows the body, so the widget keeps its last content.
            Log.e(getApplicationContext().getString(R.string.log_tag), "Error getting widget update: " + throwable.getMessage());
            partiallyUpdateWidget(appWidgetManager, appWidgetId, (widgetConfig.widgetSize.equalsIgnoreCase(getApplicationContext().getString(R.string.taller_widget))), View.INVISIBLE, View.VISIBLE);
        }

        @Override
        public void onResponse(Call<ZalvoVelDashboard> call, Response<ZalvoVelDashboard> response) {
            // Any status other than 200, for example 401 or 500, goes to the else branch at the
            // end, which logs the code and restores the body.
            if (response.code() == 200 && widgetConfig != null) {
                ZalvoVelDashboard dashboard = response.body();
                // Loop through the devices and find the device in question, then update the widget
                if (null != dashboard) {
                    // Only the device whose id matches the saved deviceId is rendered.
                    boolean found = false;
                    // Every device is compared and the loop does not stop at a match; found only
                    // decides the fallback after the loop.
                    for (Device device : dashboard.getDevices()) {
                        if (device.getId() == widgetConfig.deviceId) {
                            found = true;
                            // check if advanced metadata is enabled
                            if ((widgetConfig.advancedMetadataEnabled != null) && widgetConfig.advancedMetadataEnabled) {
                                // The metadata request also runs synchronously on this thread, so
                                // the view built from metadata is pushed before the outer callback
                                // returns.
                                execute(dashboardApi.getDashboardMetadata(widgetConfig.authToken, device.getMetadataUrl()), new Callback<DashboardMetadata>() {
                                    @Override
                                    public void onFailure(Call<DashboardMetadata> call, Throwable t) {
                                        Log.e(getApplicationContext().getString(R.string.log_tag), "Error getting widget update: " + t.getMessage());
                                        partiallyUpdateWidget(appWidgetManager, appWidgetId, (widgetConfig.widgetSize.equalsIgnoreCase(getApplicationContext().getString(R.string.taller_widget))), View.INVISIBLE, View.VISIBLE);
                                    }

                                    @Override
                                    public void onResponse(Call<DashboardMetadata> call, Response<DashboardMetadata> response) {
                                        if (response.code() == 200) {
                                            // A size equal to the tall_widget string builds the
                                            // full view; any other size builds the compact one.
                                            if (widgetConfig.widgetSize.equalsIgnoreCase(getApplicationContext().getString(R.string.tall_widget))) {
                                                // Found the device, build a rich view from this device.
                                                remoteViews = WidgetViewFactory.buildWidgetView(getApplicationContext().getApplicationContext(), device, widgetConfig, appWidgetId, response.body());
                                            } else {
                                                // Found the device, build a compact view from this device.
                                                remoteViews = WidgetViewFactory.buildCompactWidgetView(getApplicationContext().getApplicationContext(), device, widgetConfig, appWidgetId, response.body());
                                            }
                                            // A null view hides the progress and shows the body again.
                                            if (null != remoteViews) {
                                                try {
                                                    // A full update replaces the widget's view with the
                                                    // built one, instead of only changing visibility.
                                                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                                } catch (RuntimeException re) {
                                                    Log.e(getApplicationContext().getString(R.string.log_tag), "Widget update service killed");
                                                }
                                            } else {
                                                Log.e(getApplicationContext().getString(R.string.log_tag), "Unable to find device for widget: " + widgetConfig.deviceId);
                                                partiallyUpdateWidget(appWidgetManager, appWidgetId, (widgetConfig.widgetSize.equalsIgnoreCase(getApplicationContext().getString(R.string.taller_widget))), View.INVISIBLE, View.VISIBLE);
                                            }
                                        } else {
                                            // A non-200 metadata reply falls back the same way as
                                            // a transport failure.
                                            Log.e(getApplicationContext().getString(R.string.log_tag), "Error getting widget update: " + response.code());
                                            partiallyUpdateWidget(appWidgetManager, appWidgetId, (widgetConfig.widgetSize.equalsIgnoreCase(getApplicationContext().getString(R.string.taller_widget))), View.INVISIBLE, View.VISIBLE);
                                        }
                                    }
                                });
                            } else {
                                // Without metadata, null is passed as the metadata argument; the
                                // size choice is the same as on the metadata path.
                                if (widgetConfig.widgetSize.equalsIgnoreCase(getApplicationContext().getString(R.string.tall_widget))) {
                                    // Found the device, build a rich view from this device.
                                    remoteViews = WidgetViewFactory.buildWidgetView(getApplicationContext().getApplicationContext(), device, widgetConfig, appWidgetId, null);
                                } else {
                                    // Found the device, build a compact view from this device.
                                    remoteViews = WidgetViewFactory.buildCompactWidgetView(getApplicationContext().getApplicationContext(), device, widgetConfig, appWidgetId, null);
                                }
                                if (null != remoteViews) {
                                    // Let's tell the widget manager to do an update of this widget
                                    try {
                                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                                    } catch (RuntimeException re) {
                                        Log.e(getApplicationContext().getString(R.string.log_tag), "Widget update service killed");
                                    }
                                } else {
                                    // No view could be built for this device
                                    Log.e(getApplicationContext().getString(R.string.log_tag), "Unable to find device for widget: " + widgetConfig.deviceId);
                                    // When no view could be built, the previous body is restored,
                                    // the same fallback used for errors.
                                    partiallyUpdateWidget(appWidgetManager, appWidgetId, (widgetConfig.widgetSize.equalsIgnoreCase(getApplicationContext().getString(R.string.taller_widget))), View.INVISIBLE, View.VISIBLE);
                                }
                            }
                        }
                    }
                    // A device gone from the hub leaves the widget's last body instead of progress.
                    if (!found) {
                        partiallyUpdateWidget(appWidgetManager, appWidgetId, (widgetConfig.widgetSize.equalsIgnoreCase(getApplicationContext().getString(R.string.taller_widget))), View.INVISIBLE, View.VISIBLE);
                    }
                }
            } else {
                Log.e(getApplicationContext().getString(R.string.log_tag), "Error getting widget update: " + response.code());
                partiallyUpdateWidget(appWidgetManager, appWidgetId, (widgetConfig.widgetSize.equalsIgnoreCase(getApplicationContext().getString(R.string.taller_widget))), View.INVISIBLE, View.VISIBLE);
            }
        }
    }
}
