/*
 * Fills the widget's max_widget_holder for a device whose dashboard has a non-empty mode. The
 * device's own sensors supply temperature and humidity to a main layout. The mode then chooses
 * extra content: an average side panel built from the wired sensors, or the reading of a single
 * rainfall or door wired sensor. The primary fill puts that extra content in the main layout's
 * bottom area. The secondary fill puts it in a second panel instead, and stacks the main layout, a
 * footer and that panel in the holder, in that order.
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

/**
 * Both methods call state.mode.equalsIgnoreCase with no null check, so they depend on the
 * dispatcher choosing this class only when the mode is non-empty.
 */
class DualSensorRenderer implements WidgetRenderer {
    @Override public void fillPrimary(Context parentContext, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadataOverride) {
        RemoteViews tempViews;
        // Average mode uses the big layout, whose bottom area later holds the side panel; every
        // other mode uses the regular layout.
        if(state.mode.equalsIgnoreCase(parentContext.getString(R.string.text_average))){
            tempViews = new RemoteViews(parentContext.getPackageName(), R.layout.widget_big_layout);
        } else {
            tempViews = new RemoteViews(parentContext.getPackageName(), R.layout.widget_layout);
        }
        // The dark icons are set only when the text colour is exactly the day colour; any other
        // colour keeps the layout's own drawables.
        if(textColor == ContextCompat.getColor(parentContext, R.color.widget_day)){
            tempViews.setImageViewResource(R.id.main_widget_image_one, R.drawable.max_widget_temperature_small_dark);
            tempViews.setImageViewResource(R.id.main_widget_image_two, R.drawable.max_widget_temperature_small_dark);
        }


        // Each sensor is matched by its code, and addView appends, so two sensors with the
        // temperature code would both be added to temperature_holder.
        for(Sensor data : device.getSensors()){
            if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.sensor_code_temperature))){
                tempViews.addView(R.id.temperature_holder, SensorWidgetViews.buildSensorReadingViews(parentContext, data, false, textColor));
                tempViews.setTextViewText(R.id.temperature_reading_label, parentContext.getString(R.string.text_temperature));
                tempViews.setTextColor(R.id.temperature_reading_label, textColor);

            } else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_humidity))){
                tempViews.addView(R.id.humidity_holder, SensorWidgetViews.buildHumidityViews(parentContext, data, textColor));
                tempViews.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_humidity));
                tempViews.setTextColor(R.id.humidity_reading_label, textColor);
            }
        }

        // The mode is compared case-insensitively with resource strings; a mode that matches none
        // of the three branches leaves the bottom area empty.
        if(state.mode.equalsIgnoreCase(parentContext.getString(R.string.text_average))) {
            RemoteViews sideP = new RemoteViews(parentContext.getPackageName(), R.layout.side_panel_layout);
            sideP.setTextColor(R.id.panel_label, textColor);
            // Null entries are skipped. Water and lightning-strike readings are both written into
            // the same side panel, which is attached only after the loop.
            for (Sensor data : device.getWiredSensors()) {
                if(data != null) {
                    if (data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_water))) {
                        SensorWidgetViews.fillReadingAndUnit(parentContext, data, sideP, textColor);
                    } else if (data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_lightning_strike_20m))) {
                        SensorWidgetViews.fillHumidity(parentContext, data, sideP, textColor);
                    }
                }
            }
            tempViews.addView(R.id.big_widget_bottom, sideP);
            tempViews.setTextViewText(R.id.bottom_widget_label, parentContext.getString(R.string.text_average));
            tempViews.setTextColor(R.id.bottom_widget_label, textColor);
            // Calls TextView.setTextSize(float), so the label text becomes 10 scaled pixels.
            tempViews.setFloat(R.id.bottom_widget_label, "setTextSize", 10);

        }else if(state.mode.equalsIgnoreCase(parentContext.getString(R.string.abbreviation_rainfall))) {
            // Shown only when the device has exactly one wired sensor and that sensor is rainfall.
            // For example, with two wired sensors where one is rainfall, the bottom area stays
            // empty.
            if(device.getWiredSensors().size() == 1 && device.getWiredSensors().get(0).getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_rainfall))) {
                tempViews.addView(R.id.big_widget_bottom, SensorWidgetViews.buildReadingViews(parentContext, device.getWiredSensors().get(0), textColor));
                tempViews.setTextViewText(R.id.bottom_widget_label, parentContext.getString(R.string.text_rainfall));
                tempViews.setTextColor(R.id.bottom_widget_label, textColor);
            }
        }else if(state.mode.equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_door))){
            if(device.getWiredSensors().size() == 1 && device.getWiredSensors().get(0).getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_door))) {
                tempViews.addView(R.id.big_widget_bottom, SensorWidgetViews.buildStatusViews(parentContext, device.getWiredSensors().get(0), textColor));
                tempViews.setTextViewText(R.id.bottom_widget_label, parentContext.getString(R.string.text_open_close));
                tempViews.setTextColor(R.id.bottom_widget_label, textColor);
            }
        }
        // Clears earlier children first so that repeated renders do not stack copies of the layout
        // in the holder.
        views.removeAllViews(R.id.max_widget_holder);
        views.addView(R.id.max_widget_holder, tempViews);
    }

    /**
     * Builds the same main layout, but the mode-specific content goes into the humidity slot of a
     * second panel, and a footer separates the two panels.
     */
    @Override public void fillSecondary(Context parentContext, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadataOverride) {
        RemoteViews tempViews = new RemoteViews(parentContext.getPackageName(), R.layout.widget_layout);
        RemoteViews secondView = new RemoteViews(parentContext.getPackageName(), R.layout.widget_panel_layout);
        if(textColor == ContextCompat.getColor(parentContext, R.color.widget_day)){
            tempViews.setImageViewResource(R.id.main_widget_image_one, R.drawable.max_widget_temperature_small_dark);
            tempViews.setImageViewResource(R.id.main_widget_image_two, R.drawable.max_widget_temperature_small_dark);
            secondView.setImageViewResource(R.id.main_widget_image_one, R.drawable.max_widget_temperature_small_dark);
        }


        for(Sensor data : device.getSensors()){
            if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.sensor_code_temperature))){
                tempViews.addView(R.id.temperature_holder, SensorWidgetViews.buildSensorReadingViews(parentContext, data, false, textColor));
                tempViews.setTextViewText(R.id.temperature_reading_label, parentContext.getString(R.string.text_temperature));
                tempViews.setTextColor(R.id.temperature_reading_label, textColor);

                // The second panel's temperature slot shows the feels-like value built from the
                // device and this sensor, while the main layout keeps the plain reading.
                secondView.addView(R.id.temperature_holder, SensorWidgetViews.buildTemperatureViews(parentContext, device, data, false, textColor));
                secondView.setTextViewText(R.id.temperature_reading_label, parentContext.getString(R.string.text_feels_like));
                secondView.setTextColor(R.id.temperature_reading_label, textColor);

            } else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_humidity))){
                tempViews.addView(R.id.humidity_holder, SensorWidgetViews.buildHumidityViews(parentContext, data, textColor));
                tempViews.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_humidity));
                tempViews.setTextColor(R.id.humidity_reading_label, textColor);

            }else if(data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_wind_speed))){
                tempViews.addView(R.id.big_widget_bottom, SensorWidgetViews.buildReadingWithUnitViews(parentContext, data, textColor));
                tempViews.setTextViewText(R.id.bottom_widget_label, data.getSensorCode());
                tempViews.setTextColor(R.id.bottom_widget_label, textColor);
            }
        }

        if(state.mode.equalsIgnoreCase(parentContext.getString(R.string.text_average))) {
            RemoteViews sideP = new RemoteViews(parentContext.getPackageName(), R.layout.side_panel_layout);
            sideP.setTextColor(R.id.panel_label, textColor);
            for (Sensor data : device.getWiredSensors()) {
                if(data != null) {
                    if (data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_water))) {
                        SensorWidgetViews.fillReadingAndUnit(parentContext, data, sideP, textColor);
                    } else if (data.getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_lightning_strike_20m))) {
                        SensorWidgetViews.fillHumidity(parentContext, data, sideP, textColor);
                    }
                }
            }
            // Here the average side panel replaces humidity in the second panel, because humidity
            // is already shown in the main layout.
            secondView.addView(R.id.humidity_holder, sideP);
            secondView.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_average));
            secondView.setFloat(R.id.humidity_reading_label, "setTextSize", 10);
            secondView.setTextColor(R.id.humidity_reading_label, textColor);

        }else if(state.mode.equalsIgnoreCase(parentContext.getString(R.string.abbreviation_rainfall))) {
            if(device.getWiredSensors().size() == 1 && device.getWiredSensors().get(0).getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_rainfall))) {
                secondView.addView(R.id.humidity_holder, SensorWidgetViews.buildReadingViews(parentContext, device.getWiredSensors().get(0), textColor));
                secondView.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_rainfall));
                secondView.setTextColor(R.id.humidity_reading_label, textColor);
            }
        } else if(state.mode.equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_door))){
            if(device.getWiredSensors().size() == 1 && device.getWiredSensors().get(0).getSensorCode().equalsIgnoreCase(parentContext.getString(R.string.abbreviation_canada_door))) {
                secondView.addView(R.id.humidity_holder, SensorWidgetViews.buildStatusViews(parentContext, device.getWiredSensors().get(0), textColor));
                secondView.setTextViewText(R.id.humidity_reading_label, parentContext.getString(R.string.text_open_close));
                secondView.setTextColor(R.id.humidity_reading_label, textColor);
            }
        }
        // The add order below fixes the stacking: main layout first, then the footer, then the
        // second panel.
        views.removeAllViews(R.id.max_widget_holder);
        views.addView(R.id.max_widget_holder, tempViews);
        RemoteViews panel = new RemoteViews(parentContext.getPackageName(), R.layout.widget_footer);
        // The footer icon follows the same exact day-colour test as the sensor icons.
        if(textColor == ContextCompat.getColor(parentContext, R.color.widget_day)){
            panel.setImageViewResource(R.id.footer_icon, R.drawable.ic_baseline_switch);
        }
        views.addView(R.id.max_widget_holder, panel);
        views.addView(R.id.max_widget_holder, secondView);

    }
}
