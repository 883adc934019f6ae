/*
 * Fills a device's widget rows from device.getSensors() for a weather-style set of sensors: actual
 * temperature, humidity, wind speed and direction, rain and, in the tall variant, lightning codes.
 * Each sensor's code is compared case-insensitively with string resources in an if/else chain, so
 * a sensor lands in at most one branch. Wind speed and wind direction share one
 * widget_secondary_weather view: the speed branch fills it and attaches it to a row, and the
 * direction branch draws into the same object. Both methods finish by clearing
 * widget_row_temp_humidity_container in rv and appending fresh rows; config and metadata are not
 * read.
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
 * Package-private, so only code inside app.widget.render can construct it.
 */
class MultiSensorWidgetRenderer implements WidgetRenderer {
    @Override
    public void fillPrimary(Context context, RemoteViews rv, Device device, int color, DashboardWidgetState config, DashboardMetadata metadata) {

        RemoteViews sensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_temp);

        // Created before the loop so that the wind-speed and wind-direction branches, which can
        // arrive in either order, write to the same object.
        RemoteViews weatherViews = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_weather);

        // Unlike the other short variants here, this one also makes row two's top border
        // transparent in dark mode.
        if(color == ContextCompat.getColor(context, R.color.widgetDark)){

            sensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_three, R.drawable.transparent_top_border);
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_two, R.drawable.transparent_top_border);
        }

        for(Sensor sensorInfo : device.getSensors()){
            if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_actual))){
                // Passes true as the third argument, where the other short variants here pass
                // false.
                sensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildSensorReadingViews(context, sensorInfo, true, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_actual));
                sensorRemoteView.setTextColor(R.id.widget_row_text_one, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_humidity))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildHumidityViews(context, sensorInfo, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.humidity));
                sensorRemoteView.setTextColor(R.id.widget_row_text_three, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_wind_speed))){
                // If the device has no wind-speed sensor, weatherViews is never added to a row, so
                // whatever the wind-direction branch draws into it is not shown.
                SensorWidgetViews.fillValueAndUnit(context, sensorInfo, weatherViews, color);
                sensorRemoteView.addView(R.id.widget_row_dynamic_one_, weatherViews);
                sensorRemoteView.setTextViewText(R.id.widget_row_text_one_, context.getString(R.string.weather));
                sensorRemoteView.setTextColor(R.id.widget_row_text_one_, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_wind_direction))){
                // Adds nothing to sensorRemoteView itself; its output can appear only through the
                // weatherViews that the wind-speed branch attaches.
                SensorWidgetViews.drawWindDirection(context, sensorInfo, weatherViews, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_rain))){
                // A duplicate rain code would append a second rain view to row two and set the
                // same label again.
                sensorRemoteView.addView(R.id.widget_row_dynamic_two, SensorWidgetViews.buildRainViews(context, sensorInfo, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_two, context.getString(R.string.rain));
                sensorRemoteView.setTextColor(R.id.widget_row_text_two, color);
            }
        }

        // Clearing before adding replaces the previous update's rows instead of stacking on them.
        rv.removeAllViews(R.id.widget_row_temp_humidity_container);
        rv.addView(R.id.widget_row_temp_humidity_container, sensorRemoteView);
    }

    /**
     * Tall variant: the first view holds actual temperature, humidity and a lightning reading, and
     * the second holds feels-like temperature, rain and the wind view, with a divider between
     * them.
     */
    @Override
    public void fillSecondary(Context context, RemoteViews rv, Device device, int color, DashboardWidgetState config, DashboardMetadata metadata) {

        RemoteViews sensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary);

        RemoteViews extraSensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary);

        // Shared by the wind-speed and wind-direction branches, as in fillPrimary, but attached to
        // row three of the second view.
        RemoteViews weatherViews = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_weather);

        if(color == ContextCompat.getColor(context, R.color.widgetDark)){

            sensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_three, R.drawable.transparent_top_border);

            extraSensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
            extraSensorRemoteView.setImageViewResource(R.id.widget_row_border_three, R.drawable.transparent_top_border);
        }

        for(Sensor sensorInfo : device.getSensors()){
            // One temperature sensor feeds two rows: the actual reading in the first view and,
            // through buildTemperatureViews with the whole device, the feels-like reading in the
            // second.
            if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_actual))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildSensorReadingViews(context, sensorInfo, false, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_actual));
                sensorRemoteView.setTextColor(R.id.widget_row_text_one, color);

                extraSensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildTemperatureViews(context, device, sensorInfo, true, color));
                extraSensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_feels_like));
                extraSensorRemoteView.setTextColor(R.id.widget_row_text_one, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_humidity))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildHumidityViews(context, sensorInfo, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.humidity));
                sensorRemoteView.setTextColor(R.id.widget_row_text_three, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_wind_speed))){
                SensorWidgetViews.fillValueAndUnit(context, sensorInfo, weatherViews, color);
                extraSensorRemoteView.addView(R.id.widget_row_dynamic_three, weatherViews);
                extraSensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.weather));
                extraSensorRemoteView.setTextColor(R.id.widget_row_text_three, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_wind_direction))){
                SensorWidgetViews.drawWindDirection(context, sensorInfo, weatherViews, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_rain))){
                extraSensorRemoteView.addView(R.id.widget_row_dynamic_two, SensorWidgetViews.buildRainViews(context, sensorInfo, color));
                extraSensorRemoteView.setTextViewText(R.id.widget_row_text_two, context.getString(R.string.rain));
                extraSensorRemoteView.setTextColor(R.id.widget_row_text_two, color);
            }
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_lightning)) || sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_lightning_distance)) || sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_lightning_strikes))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_two, SensorWidgetViews.buildReadingViews(context, sensorInfo, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_two, sensorInfo.getSensorCode());
                sensorRemoteView.setTextColor(R.id.widget_row_text_two, color);
            }
        }

        rv.removeAllViews(R.id.widget_row_temp_humidity_container);
        rv.addView(R.id.widget_row_temp_humidity_container, sensorRemoteView);

        //Insert horizontal divider
        RemoteViews dividerViews = new RemoteViews(context.getPackageName(), R.layout.widget_divider);

        // Only the dark color swaps the divider image; any other color keeps the layout default.
        if(color == ContextCompat.getColor(context, R.color.widgetDark)){
            dividerViews.setImageViewResource(R.id.divider, R.drawable.divider);
        }

        // The order of the appends sets the order in the container: first view, divider, second
        // view.
        rv.addView(R.id.widget_row_temp_humidity_container, dividerViews);
        rv.addView(R.id.widget_row_temp_humidity_container, extraSensorRemoteView);
    }
}
