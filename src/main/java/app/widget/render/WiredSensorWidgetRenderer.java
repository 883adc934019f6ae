/*
 * Fills a device's widget rows from device.getSensors() for temperature and humidity, plus one
 * reading from device.getWiredSensors() chosen by the string in config.mode. The mode is compared
 * case-insensitively with the wind, soil-moisture and solar-radiation resources. Wind builds a
 * widget_secondary_wind_extra view from the wind-chill and feels-like wired sensors; soil moisture
 * and solar radiation use the first wired sensor only when it is the only one and its code matches
 * the mode. The short variant puts that reading in row two of one view, the tall one in row three
 * of a second view below a divider. Both methods clear widget_row_temp_humidity_container in rv
 * before appending; metadata is not read.
 */
package app.widget.render;

import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import dashboard.DashboardWidgetState;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;
import com.talvivan.myacurite.widget.SensorWidgetViews;

/**
 * Renders devices whose extra reading comes from getWiredSensors(). config.mode picks which wired
 * reading (wind, soil moisture or solar radiation) fills the remaining row.
 */
class WiredSensorWidgetRenderer implements WidgetRenderer {
    /**
     * config.mode must be non-null, since equalsIgnoreCase is called on it. A kind matching none
     * of the branches leaves row two empty.
     */
    @Override
    public void fillPrimary(Context context, RemoteViews rv, Device device, int color, DashboardWidgetState config, DashboardMetadata metadata) {

        // The wind mode gets the widget_secondary_wind layout; every other mode, including unknown
        // ones, gets the plain widget_secondary.
        RemoteViews sensorRemoteView;

        if(config.mode.equalsIgnoreCase(context.getString(R.string.sensor_wind)))
            sensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_wind);
        else
            sensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary);

        // In dark mode rows one and three lose their top borders; row two keeps its own.
        if(color == ContextCompat.getColor(context, R.color.widgetDark)){
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_three, R.drawable.transparent_top_border);
        }

        // Only temperature and humidity come from getSensors(); row two is left for the wired
        // reading chosen below.
        for(Sensor sensorInfo : device.getSensors()){
            if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_actual))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildSensorReadingViews(context, sensorInfo, false, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_actual));
                sensorRemoteView.setTextColor(R.id.widget_row_text_one, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_humidity))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildHumidityViews(context, sensorInfo, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.humidity));
                sensorRemoteView.setTextColor(R.id.widget_row_text_three, color);
            }
        }

        // The mode is tested again here instead of reusing the layout choice, so the wind layout
        // and the wind row content both depend on the same comparison.
        if(config.mode.equalsIgnoreCase(context.getString(R.string.sensor_wind))){

            RemoteViews weatherViews = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_wind_extra);

            // Tinted before the loop, so this text view takes color even if no wired sensor
            // matches.
            weatherViews.setTextColor(R.id.row_secondary_weather_text_two, color);

            // Null entries in the wired list are skipped. A wind-chill code goes to fillHumidity
            // and a feels-like code to fillReadingAndUnit, and both write into the same
            // weatherViews. If neither code is present, an untouched weatherViews is still
            // attached to row two under the wind label.
            for(Sensor wiredSensorInfo : device.getWiredSensors()){
                if(wiredSensorInfo != null){
                    if(wiredSensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_wind_chill))){
                        SensorWidgetViews.fillHumidity(context, wiredSensorInfo, weatherViews, color);
                    }
                    else if(wiredSensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_feels_like))){
                        SensorWidgetViews.fillReadingAndUnit(context, wiredSensorInfo, weatherViews, color);
                    }
                }
            }

            sensorRemoteView.addView(R.id.widget_row_dynamic_two, weatherViews);
            sensorRemoteView.setTextViewText(R.id.widget_row_text_two, context.getString(R.string.sensor_wind));
            sensorRemoteView.setTextColor(R.id.widget_row_text_two, color);
            // Calls TextView.setTextSize(float) on the label, so 10 is in scaled pixels.
            sensorRemoteView.setFloat(R.id.widget_row_text_two, "setTextSize",10f);
        }
        else if(config.mode.equalsIgnoreCase(context.getString(R.string.sensor_soil_moisture))){
            // Needs exactly one wired sensor whose code is the soil-moisture resource. A device
            // with two wired sensors, or with one of another code, leaves row two and its label
            // empty. An empty list fails the size check before get(0) is reached.
            if(device.getWiredSensors().size() == 1 &&  device.getWiredSensors().get(0).getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_soil_moisture))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_two, SensorWidgetViews.buildReadingWithUnitViews(context, device.getWiredSensors().get(0), color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_two, context.getString(R.string.soil_moisture_widget));
                sensorRemoteView.setTextColor(R.id.widget_row_text_two, color);
            }
        }
        else if(config.mode.equalsIgnoreCase(context.getString(R.string.sensor_solar_radiation))){
            // Same single-sensor rule for solar radiation, with buildLightIntensityViews drawing
            // the reading.
            if(device.getWiredSensors().size() == 1 &&  device.getWiredSensors().get(0).getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_solar_radiation))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_two, SensorWidgetViews.buildLightIntensityViews(context, device.getWiredSensors().get(0), color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_two, context.getString(R.string.solar_rad));
                sensorRemoteView.setTextColor(R.id.widget_row_text_two, color);
            }
        }

        // Clearing first replaces the previous update's rows instead of stacking on them.
        rv.removeAllViews(R.id.widget_row_temp_humidity_container);
        rv.addView(R.id.widget_row_temp_humidity_container, sensorRemoteView);
    }

    /**
     * Tall variant with the same mode logic, but the wired reading goes to row three of the second
     * view, and config.mode must be non-null here too. Both views use widget_secondary_temp_two
     * whatever the mode, so the wind layout is not used in this variant.
     */
    @Override
    public void fillSecondary(Context context, RemoteViews rv, Device device, int color, DashboardWidgetState config, DashboardMetadata metadata) {

        RemoteViews sensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_temp_two);

        RemoteViews extraSensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_temp_two);

        if(color == ContextCompat.getColor(context, R.color.widgetDark)){

            sensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
            extraSensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
        }

        for(Sensor sensorInfo : device.getSensors()){
            // One temperature sensor fills row one of both views: the actual reading in the first
            // and, with false as the flag, the feels-like reading in the second.
            if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_actual))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildSensorReadingViews(context, sensorInfo, false, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_actual));
                sensorRemoteView.setTextColor(R.id.widget_row_text_one, color);

                extraSensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildTemperatureViews(context, device, sensorInfo, false, color));
                extraSensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_feels_like));
                extraSensorRemoteView.setTextColor(R.id.widget_row_text_one, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_humidity))){
                // Humidity goes to the first view's row three; nothing in this method adds to the
                // first view's row two.
                sensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildHumidityViews(context, sensorInfo, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.humidity));
                sensorRemoteView.setTextColor(R.id.widget_row_text_three, color);
            }
        }

        // Builds the same wind view as fillPrimary, but attaches it to row three of the second
        // view.
        if(config.mode.equalsIgnoreCase(context.getString(R.string.sensor_wind))){

            RemoteViews weatherViews = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_wind_extra);

            weatherViews.setTextColor(R.id.row_secondary_weather_text_two, color);

            for(Sensor wiredSensorInfo : device.getWiredSensors()){
                if(wiredSensorInfo != null){
                    if(wiredSensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_wind_chill))){
                        SensorWidgetViews.fillHumidity(context, wiredSensorInfo, weatherViews, color);
                    }
                    else if(wiredSensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_feels_like))){
                        SensorWidgetViews.fillReadingAndUnit(context, wiredSensorInfo, weatherViews, color);
                    }
                }
            }

            extraSensorRemoteView.addView(R.id.widget_row_dynamic_three, weatherViews);
            extraSensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.sensor_wind));
            extraSensorRemoteView.setTextColor(R.id.widget_row_text_three, color);
            extraSensorRemoteView.setFloat(R.id.widget_row_text_three, "setTextSize",10f);
        }
        else if(config.mode.equalsIgnoreCase(context.getString(R.string.sensor_soil_moisture))){
            // The single-sensor rule still applies: any count other than one, or a non-matching
            // code, leaves the second view's row three empty.
            if(device.getWiredSensors().size() == 1 &&  device.getWiredSensors().get(0).getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_soil_moisture))){
                extraSensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildReadingWithUnitViews(context, device.getWiredSensors().get(0), color));
                extraSensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.soil_moisture_widget));
                extraSensorRemoteView.setTextColor(R.id.widget_row_text_three, color);
            }
        }
        else if(config.mode.equalsIgnoreCase(context.getString(R.string.sensor_solar_radiation))){
            // Solar radiation uses the same rule and the same target row as the soil-moisture
            // branch.
            if(device.getWiredSensors().size() == 1 &&  device.getWiredSensors().get(0).getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_solar_radiation))){
                extraSensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildLightIntensityViews(context, device.getWiredSensors().get(0), color));
                extraSensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.solar_rad));
                extraSensorRemoteView.setTextColor(R.id.widget_row_text_three, color);
            }
        }

        // Clearing the container before any append keeps only this call's rows.
        rv.removeAllViews(R.id.widget_row_temp_humidity_container);
        rv.addView(R.id.widget_row_temp_humidity_container, sensorRemoteView);

        //Insert horizontal divider
        RemoteViews dividerViews = new RemoteViews(context.getPackageName(), R.layout.widget_divider);

        if(color == ContextCompat.getColor(context, R.color.widgetDark)){
            dividerViews.setImageViewResource(R.id.divider, R.drawable.divider);
        }

        // The divider is appended between the two views, so the wired reading appears below it.
        rv.addView(R.id.widget_row_temp_humidity_container, dividerViews);
        rv.addView(R.id.widget_row_temp_humidity_container, extraSensorRemoteView);
    }
}
