/*
 * Builds the RemoteViews for the dashboard widget in a full layout and a compact layout. Both
 * builders follow the same order. They pick the background from deviceType (gen or sig, and
 * anything else gets the lawn background) and make a background tap open the app for the device.
 * Next they fill the shared header with a color derived from the device type, hand the readings to
 * DashboardRenderer, and finally hide the loading bar and show the refresh button. The helpers
 * keep no state, and each call returns a new RemoteViews object.
 */
package com.talvivan.myacurite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;

import java.util.Calendar;

import app.ui.DateFormats;
import dashboard.DashboardWidgetState;
import app.widget.render.DashboardRenderer;

class WidgetViewFactory {

    // Build full widget view
    static RemoteViews buildWidgetView(Context context, Device device,
                                       DashboardWidgetState state, int widgetId,
                                       DashboardMetadata metadata) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_myacurite_dashboard);

        // Apply category background
        if (state.deviceType.equalsIgnoreCase(context.getString(R.string.device_tab_name_gen))) {
            // deviceType is compared case-insensitively, and a null deviceType would throw here.
            views.setInt(R.id.widget_bg_container, "setBackgroundResource", R.drawable.widget_category_bg_gen);
        } else if (state.deviceType.equalsIgnoreCase(context.getString(R.string.device_tab_name_sig))) {
            views.setInt(R.id.widget_bg_container, "setBackgroundResource", R.drawable.widget_category_bg_sig);
        } else {
            views.setInt(R.id.widget_bg_container, "setBackgroundResource", R.drawable.widget_category_bg_lawn);
        }

        // Tap background to open app
        bindOpenAppIntent(context, views, R.id.widget_bg_container, device);

        // The same color tints the title, the icons, the timestamp and the lost label, so all
        // header elements match the background category.
        int typeColor = getTypeColor(context, state.deviceType);
        // The device counts as lost only when its status code equals the lost status string,
        // ignoring case.
        bindCommonViews(context, views, getDeviceTitle(context, device),
                device.getStatusCode().equalsIgnoreCase(context.getString(R.string.status_lost)),
                typeColor, widgetId);

        // The full (tall) builder passes false here, for the renderers' two-row fill, and the
        // compact builder passes true; everything else is shared.
        DashboardRenderer.render(context, views, device, state, typeColor, false, metadata);

        // Every finished view leaves the loading indicator hidden and the refresh button visible.
        views.setViewVisibility(R.id.widget_loading_pb, View.GONE);
        views.setViewVisibility(R.id.widget_refresh_ib, View.VISIBLE);

        return views;
    }

    // Build compact widget view
    static RemoteViews buildCompactWidgetView(Context context, Device device,
                                              DashboardWidgetState state, int widgetId,
                                              DashboardMetadata metadata) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_myacurite_compact);

        if (state.deviceType.equalsIgnoreCase(context.getString(R.string.device_tab_name_gen))) {
            views.setInt(R.id.widget_bg_container_compact, "setBackgroundResource", R.drawable.widget_category_bg_gen);
            // Only the compact layout sets a weather icon: gen devices get the sunny icon, and
            // every other type gets the sun icon.
            views.setImageViewResource(R.id.widget_weather_icon_iv, R.drawable.ic_sunny);
        } else if (state.deviceType.equalsIgnoreCase(context.getString(R.string.device_tab_name_sig))) {
            views.setInt(R.id.widget_bg_container_compact, "setBackgroundResource", R.drawable.widget_category_bg_sig);
            views.setImageViewResource(R.id.widget_weather_icon_iv, R.drawable.ic_sun);
        } else {
            views.setInt(R.id.widget_bg_container_compact, "setBackgroundResource", R.drawable.widget_category_bg_lawn);
            views.setImageViewResource(R.id.widget_weather_icon_iv, R.drawable.ic_sun);
        }

        bindOpenAppIntent(context, views, R.id.widget_bg_container_compact, device);

        int typeColor = getTypeColor(context, state.deviceType);
        bindCommonViews(context, views, getDeviceTitle(context, device),
                device.getStatusCode().equalsIgnoreCase(context.getString(R.string.status_lost)),
                typeColor, widgetId);

        // The true flag selects the renderers' compact fill, in place of the two-row fill used by
        // the full builder.
        DashboardRenderer.render(context, views, device, state, typeColor, true, metadata);

        views.setViewVisibility(R.id.widget_loading_pb, View.GONE);
        views.setViewVisibility(R.id.widget_refresh_ib, View.VISIBLE);

        return views;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static void bindCommonViews(Context context, RemoteViews views,
                                        String title, boolean isLost, int typeColor, int widgetId) {
        // Device name
        views.setTextViewText(R.id.widget_device_name_tv, title);
        views.setTextColor(R.id.widget_device_name_tv, typeColor);

        // Settings icon (opens widget config)
        views.setImageViewResource(R.id.widget_settings_ib, R.drawable.ic_settings);
        views.setInt(R.id.widget_settings_ib, "setColorFilter", typeColor);

        // Settings intent
        Intent configIntent = new Intent(context, MyAcuriteWidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        configIntent.putExtra(context.getString(R.string.widget_config_planned), true);
        configIntent.setData(Uri.withAppendedPath(Uri.parse("mar://widget/id/"), String.valueOf(widgetId)));
        // Every PendingIntent here uses request code 0, so the intent data is what tells them
        // apart.
        views.setOnClickPendingIntent(R.id.widget_settings_layout,
                PendingIntent.getActivity(context, 0, configIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Refresh button
        views.setImageViewResource(R.id.widget_refresh_ib, R.drawable.ic_refresh);
        views.setInt(R.id.widget_refresh_ib, "setColorFilter", typeColor);
        // This intent carries no widget id or data, so all widgets share one refresh PendingIntent
        // that opens WidgetUpdateActivity.
        views.setOnClickPendingIntent(R.id.widget_refresh_layout,
                PendingIntent.getActivity(context, 0,
                        new Intent(context, WidgetUpdateActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Timestamp
        views.setTextViewText(R.id.widget_timestamp_tv,
                DateFormats.formatDateParts(context, Calendar.getInstance().getTime(), true, true, false, false, false, null));
        views.setTextColor(R.id.widget_timestamp_tv, typeColor);

        // Lost indicator
        if (isLost) {
            views.setViewVisibility(R.id.widget_lost_tv, View.VISIBLE);
            views.setTextColor(R.id.widget_lost_tv, typeColor);
        } else {
            // The label is hidden explicitly, because the view can be rebuilt for a device that is
            // no longer lost.
            views.setViewVisibility(R.id.widget_lost_tv, View.GONE);
        }
    }

    /**
     * Lawn, sig and any unknown type get the onPrimary color; only gen gets its own label color.
     */
    private static int getTypeColor(Context context, String deviceType) {
        if (deviceType.equalsIgnoreCase(context.getString(R.string.device_tab_name_lawn)) ||
                deviceType.equalsIgnoreCase(context.getString(R.string.device_tab_name_sig))) {
            return ContextCompat.getColor(context, R.color.md_theme_onPrimary);
        } else if (deviceType.equalsIgnoreCase(context.getString(R.string.device_tab_name_gen))) {
            return ContextCompat.getColor(context, R.color.gen_label_color);
        }
        return ContextCompat.getColor(context, R.color.md_theme_onPrimary);
    }

    /**
     * Hub models keep their bare name. Other devices with a non-null first wired sensor get a
     * suffix: for example, a device named Backyard whose first sensor code matches the 24h code
     * becomes "Backyard w/ " plus that code. Any other sensor code gets the generic with-sensor
     * text instead.
     */
    private static String getDeviceTitle(Context context, Device device) {
        String title = device.getName();
        if (!device.getModelCode().equalsIgnoreCase(context.getString(R.string.hub_861024)) &&
                !device.getModelCode().equalsIgnoreCase(context.getString(R.string.hub_tower_model_code))) {
            // Only the first wired sensor is looked at; an empty list or a null first entry leaves
            // the name unchanged.
            if (!device.getWiredSensors().isEmpty() && (device.getWiredSensors().get(0) != null)) {
                String wiredSensorCode = device.getWiredSensors().get(0).getSensorCode();
                if (wiredSensorCode.equalsIgnoreCase(context.getString(R.string.with_res_code)) ||
                        wiredSensorCode.equalsIgnoreCase(context.getString(R.string.with_24h_code))) {
                    title += " w/ " + device.getWiredSensors().get(0).getSensorCode();
                } else {
                    title += " w/ " + context.getString(R.string.with_sensor);
                }
            }
        }
        return title;
    }

    private static void bindOpenAppIntent(Context context, RemoteViews views, int containerId, Device device) {
        Intent openIntent = new Intent(context, MyAcuRiteActivity.class);
        // CLEAR_TOP brings an existing app screen to the front and removes the screens above it,
        // instead of stacking another copy.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openIntent.putExtra(context.getString(R.string.device_code_key), device.getModelCode());
        // A per-device data URI keeps each device's open intent separate, since extras do not.
        openIntent.setData(Uri.withAppendedPath(Uri.parse("mar://widget/device/"), Uri.encode(device.getModelCode())));
        // The full and the compact container both open the latest-dashboard tab.
        if (containerId == R.id.widget_bg_container) {
            openIntent.putExtra(context.getString(R.string.active_dashboard_tab_key),
                    context.getString(R.string.open_latest_dashboard));
        } else {
            openIntent.putExtra(context.getString(R.string.active_dashboard_tab_key),
                    context.getString(R.string.open_latest_dashboard));
        }
        // Two widgets showing the same model code get equal data URIs, so they share this
        // PendingIntent.
        views.setOnClickPendingIntent(containerId,
                PendingIntent.getActivity(context, 0, openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
