/*
 * Fills the holder for a device with temperature, humidity, energy-usage and wind sensors. Both
 * fills build the standard layout with temperature and humidity, and they prepare one usage panel
 * with its divider hidden before the sensor loop. The primary fill puts energy in the bottom area
 * and ignores wind. The secondary fill moves energy into a second panel's humidity slot, shows
 * wind at the bottom of the main layout, and then stacks main layout, footer and second panel.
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

class SensorPanelRenderer implements WidgetRenderer {
    @Override public void fillPrimary(Context parentContext, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadataOverride) {
        RemoteViews tempViews = new RemoteViews(parentContext.getPackageName(), R.layout.widget_layout);
        // Dark icons are used only when the text colour is exactly the day colour.
        if(textColor == ContextCompat.getColor(parentContext, R.color.widget_day)){
            tempViews.setImageViewResource(R.id.main_widget_image_one, R.drawable.max_widget_temperature_small_dark);
            tempViews.setImageViewResource(R.id.main_widget_image_two, R.drawable.max_widget_temperature_small_dark);
        }

        // The usage panel is created before the loop and attached only when a usage sensor
        // appears; without one it is never added.
        RemoteViews tempSidePanel = new RemoteViews(parentContext.getPackageName(), R.layout.usage_panel_layout);
        tempSidePanel.setViewVisibility(R.id.vw_divide, View.GONE);
        for(Sensor data : device.getSensors()){
            if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.sensor_code_temperature))){
                tempViews.addView(R.id.temperature_holder, SensorWidgetViews.buildSensorReadingViews(parentContext, data, false, textColor));
                tempViews.setTextViewText(R.id.temperature_reading_label, parentContext.getString(R.string.text_temperature));
                tempViews.setTextColor(R.id.temperature_reading_label, textColor);

            } else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_humidity))){
                tempViews.addView(R.id.humidity_holder, SensorWidgetViews.buildHumidityViews(parentContext, data, textColor));
                tempViews.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_humidity));
                tempViews.setTextColor(R.id.humidity_reading_label, textColor);
            } else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_sensor_utility_usage))){
                // Fills the shared panel's value and unit first, so it already holds the reading
                // when it is attached to the bottom area.
                SensorWidgetViews.fillValueAndUnit(parentContext, data, tempSidePanel, textColor);
                tempViews.addView(R.id.big_widget_bottom, tempSidePanel);
                tempViews.setTextViewText(R.id.bottom_widget_label, parentContext.getString(R.string.text_energy));
                tempViews.setTextColor(R.id.bottom_widget_label, textColor);
            }
        }

        views.removeAllViews(R.id.max_widget_holder);
        views.addView(R.id.max_widget_holder, tempViews);
    }

    /**
     * Unlike the primary fill, this fill shows wind readings, and energy goes to the second panel
     * instead of the main layout's bottom.
     */
    @Override public void fillSecondary(Context parentContext, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadataOverride) {
        RemoteViews tempViews = new RemoteViews(parentContext.getPackageName(), R.layout.widget_layout);
        RemoteViews secondViews = new RemoteViews(parentContext.getPackageName(), R.layout.widget_panel_layout);


        if(textColor == ContextCompat.getColor(parentContext, R.color.widget_day)){
            tempViews.setImageViewResource(R.id.main_widget_image_one, R.drawable.max_widget_temperature_small_dark);
            tempViews.setImageViewResource(R.id.main_widget_image_two, R.drawable.max_widget_temperature_small_dark);
            secondViews.setImageViewResource(R.id.main_widget_image_one, R.drawable.max_widget_temperature_small_dark);
        }

        RemoteViews tempSidePanel = new RemoteViews(parentContext.getPackageName(), R.layout.usage_panel_layout);
        tempSidePanel.setViewVisibility(R.id.vw_divide, View.GONE);

        for(Sensor data : device.getSensors()){
            if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.sensor_code_temperature))){
                tempViews.addView(R.id.temperature_holder, SensorWidgetViews.buildSensorReadingViews(parentContext, data, false, textColor));
                tempViews.setTextViewText(R.id.temperature_reading_label, parentContext.getString(R.string.text_temperature));
                tempViews.setTextColor(R.id.temperature_reading_label, textColor);

                // The second panel's temperature slot holds the feels-like value, leaving the main
                // layout with the plain reading.
                secondViews.addView(R.id.temperature_holder, SensorWidgetViews.buildTemperatureViews(parentContext, device, data, false, textColor));
                secondViews.setTextViewText(R.id.temperature_reading_label, parentContext.getString(R.string.text_feels_like));
                secondViews.setTextColor(R.id.temperature_reading_label, textColor);

            } else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_humidity))){
                tempViews.addView(R.id.humidity_holder, SensorWidgetViews.buildHumidityViews(parentContext, data, textColor));
                tempViews.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_humidity));
                tempViews.setTextColor(R.id.humidity_reading_label, textColor);

            }else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_sensor_utility_usage))){
                // Energy takes the second panel's humidity slot, labelled with the energy text,
                // while humidity stays in the main layout.
                SensorWidgetViews.fillValueAndUnit(parentContext, data, tempSidePanel, textColor);
                secondViews.addView(R.id.humidity_holder, tempSidePanel);
                secondViews.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_energy));
                secondViews.setTextColor(R.id.humidity_reading_label, textColor);
            }else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_wind_reading)) || data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_wind)) || data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_wind_gust))){
                tempViews.addView(R.id.big_widget_bottom, SensorWidgetViews.buildRawReadingViews(parentContext, data, textColor));
                tempViews.setTextViewText(R.id.bottom_widget_label, data.getSensorCode());
                tempViews.setTextColor(R.id.bottom_widget_label, textColor);
            }
        }
        // Clearing first, then adding main layout, footer and second panel in this order, gives
        // the stacked look on every redraw.
        views.removeAllViews(R.id.max_widget_holder);
        views.addView(R.id.max_widget_holder, tempViews);
        RemoteViews panel = new RemoteViews(parentContext.getPackageName(), R.layout.widget_footer);
        // The footer icon is swapped under the same exact day-colour test.
        if(textColor == ContextCompat.getColor(parentContext, R.color.widget_day)){
            panel.setImageViewResource(R.id.footer_icon, R.drawable.ic_baseline_switch);
        }
        views.addView(R.id.max_widget_holder, panel);
        views.addView(R.id.max_widget_holder, secondViews);
    }
}
