/*
 * Two fill methods that each renderer implements: one for the primary layout and one for the
 * secondary layout of the widget holder.
 */
package app.widget.render;

import android.content.Context;
import android.widget.RemoteViews;

import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import dashboard.DashboardWidgetState;

interface WidgetRenderer {
    void fillPrimary(Context context, RemoteViews views, Device device, int color, DashboardWidgetState state, DashboardMetadata metadataOverride);
    void fillSecondary(Context context, RemoteViews views, Device device, int color, DashboardWidgetState state, DashboardMetadata metadataOverride);
}
