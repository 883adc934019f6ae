/*
 * Fills the holder for a paired device when no widget mode is set. The single temperature sensor
 * supplies two slots: its reading in the temperature slot and its feels-like value in the humidity
 * slot. The humidity reading then moves to the bottom area. Only the primary fill builds anything.
 */
package app.widget.render;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.widget.SensorWidgetViews;
import dashboard.DashboardWidgetState;

class PairedSensorRenderer implements WidgetRenderer {
    @Override public void fillPrimary(Context parentContext, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadataOverride) {
        RemoteViews tempViews = new RemoteViews(parentContext.getPackageName(), R.layout.widget_layout);
        if(textColor == ContextCompat.getColor(parentContext, R.color.widget_day)){
            tempViews.setImageViewResource(R.id.main_widget_image_one, R.drawable.max_widget_temperature_small_dark);
            tempViews.setImageViewResource(R.id.main_widget_image_two, R.drawable.max_widget_temperature_small_dark);
        }

        for(Sensor data : device.getSensors()){
            if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.sensor_code_temperature))){
                tempViews.addView(R.id.temperature_holder, SensorWidgetViews.buildSensorReadingViews(parentContext, data, false, textColor));
                tempViews.setTextViewText(R.id.temperature_reading_label, parentContext.getString(R.string.text_temperature));
                tempViews.setTextColor(R.id.temperature_reading_label, textColor);

                // Passes true here, whereas the other renderers pass false when they build
                // feels-like views. The humidity slot is reused for this value, which is why
                // humidity is placed at the bottom.
                tempViews.addView(R.id.humidity_holder, SensorWidgetViews.buildTemperatureViews(parentContext, device, data, true, textColor));
                tempViews.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_feels_like));
                tempViews.setTextColor(R.id.humidity_reading_label, textColor);

            } else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_humidity))){
                tempViews.addView(R.id.big_widget_bottom, SensorWidgetViews.buildHumidityViews(parentContext, data, textColor));
                tempViews.setTextViewText(R.id.bottom_widget_label, parentContext.getString(R.string.text_humidity));
                tempViews.setTextColor(R.id.bottom_widget_label, textColor);
            }
        }
        // Clearing before adding keeps exactly one copy of the layout in the holder across
        // redraws.
        views.removeAllViews(R.id.max_widget_holder);
        views.addView(R.id.max_widget_holder, tempViews);
    }

    /**
     * Left empty, so asking for the secondary layout leaves the views exactly as they were.
     */
    @Override public void fillSecondary(Context parentContext, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadataOverride) {
    }
}
