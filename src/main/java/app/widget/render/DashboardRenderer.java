/*
 * Picks one renderer per device model code and has it fill the given RemoteViews. The model code
 * is compared case-insensitively against string resources, and for two model groups an empty or
 * missing widget mode picks a different renderer than a set one. The chosen renderer then writes
 * either its primary or its secondary layout into the views.
 */
package app.widget.render;

import android.content.Context;
import android.widget.RemoteViews;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import dashboard.DashboardWidgetState;

public class DashboardRenderer {
    public static void render(Context context, RemoteViews views, Device device, DashboardWidgetState state, int textColor, boolean primaryLayout, DashboardMetadata metadataOverride) {
        // Stays null when no model code matches, which skips the fill below and leaves the views
        // as they were.
        WidgetRenderer renderer = null;

        // The renderer is chosen by the device's model code and, for some models, by the widget mode
        if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.value_mcm))) {
            renderer = new MultiSensorWidgetRenderer();
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.value_msp))) {
            renderer = new SensorPanelRenderer();
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.value_tbh2)) || device.getModelCode().equalsIgnoreCase(context.getString(R.string.abbreviation_env))) {
            // A null or empty mode means no wired-sensor mode is selected, so the paired renderer
            // is used; any non-empty mode sends the device to the wired renderer.
            if (state.mode == null || state.mode.isEmpty()) {
                renderer = new PairedSensorRenderer();
            } else {
                renderer = new WiredSensorWidgetRenderer();
            }
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.value_msd))) {
            renderer = new SingleSensorRenderer();
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.value_max))) {
            // The same split applies here: DualSensorRenderer is only reached with a non-empty
            // mode, which its methods depend on.
            if (state.mode == null || state.mode.isEmpty()) {
                renderer = new SimpleSensorWidgetRenderer();
            } else {
                renderer = new DualSensorRenderer();
            }
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.value_max_tk))) {
            renderer = new AlternateRenderer();
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.value_mcma))) {
            renderer = new MetadataWidgetRenderer();
        }

        if (renderer != null) {
            // True asks for the main layout; false asks for the variant that also adds a footer
            // and a second panel, which some renderers leave empty.
            if (primaryLayout) {
                renderer.fillPrimary(context, views, device, textColor, state, metadataOverride);
            } else {
                renderer.fillSecondary(context, views, device, textColor, state, metadataOverride);
            }
        }
    }
}
