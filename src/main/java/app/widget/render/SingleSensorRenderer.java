/*
 * Fills the holder for a device with rain and barometric-pressure sensors, using the panel layout
 * as its only layout. Rain takes the temperature slot with its forecast image hidden, and pressure
 * takes the humidity slot. Only the primary fill builds anything; the secondary fill leaves the
 * views untouched.
 */
package app.widget.render;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.widget.SensorWidgetViews;
import dashboard.DashboardWidgetState;

class SingleSensorRenderer implements WidgetRenderer {
    @Override public void fillPrimary(Context parentContext, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadataOverride) {
        // Uses the panel layout directly rather than the main widget layout, so only one icon slot
        // exists and gets the dark variant.
        RemoteViews tempViews = new RemoteViews(parentContext.getPackageName(), R.layout.widget_panel_layout);

        if(textColor == ContextCompat.getColor(parentContext, R.color.widget_day)){
            tempViews.setImageViewResource(R.id.main_widget_image_one, R.drawable.max_widget_temperature_small_dark);
        }

        for(Sensor data : device.getSensors()){
            // Rain and pressure are matched case-insensitively by sensor code; sensors with any
            // other code are ignored.
            if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_rain))){
                RemoteViews rainV = SensorWidgetViews.buildRainViews(parentContext, data, textColor);
                // Hides the forecast image inside the rain views before they are attached to the
                // temperature slot.
                rainV.setViewVisibility(R.id.forecast_image, View.GONE);
                tempViews.addView(R.id.temperature_holder, rainV);
                tempViews.setTextViewText(R.id.temperature_reading_label, parentContext.getString(R.string.text_rain));
                tempViews.setTextColor(R.id.temperature_reading_label, textColor);

            } else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_barometric_pressure))){
                tempViews.addView(R.id.humidity_holder, SensorWidgetViews.buildPressureViews(parentContext, data, textColor));
                tempViews.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_pressure));
                tempViews.setTextColor(R.id.humidity_reading_label, textColor);
            }
        }
        // Clears earlier children so that each redraw leaves a single panel in the holder.
        views.removeAllViews(R.id.max_widget_holder);
        views.addView(R.id.max_widget_holder, tempViews);
    }

    @Override public void fillSecondary(Context parentContext, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadataOverride) {

    }
}
