/*
 * Fills a device's widget rows from device.getSensors() alone, for devices that report
 * temperature, humidity and, in the tall variant, an extra reading. The short variant fits three
 * rows into one widget_secondary view. The tall variant splits them across two
 * widget_secondary_temp_two views with a divider. Sensor codes are compared case-insensitively
 * with string resources, and a code that matches nothing is skipped. Each method clears
 * widget_row_temp_humidity_container in rv before appending, so repeated updates replace the rows
 * instead of stacking; config and metadata are unused.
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
 * Package-private and stateless; both methods build all their RemoteViews fresh on each call.
 */
class SimpleSensorWidgetRenderer implements WidgetRenderer {

    @Override
    public void fillPrimary(Context context,
                            RemoteViews rv,
                            Device device,
                            int color,
                            DashboardWidgetState config,
                            DashboardMetadata metadata) {

        RemoteViews sensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary);

        // An exact match with the resolved widgetDark color removes the top borders of rows one
        // and three; row two keeps its border.
        if (color == ContextCompat.getColor(context, R.color.widgetDark)) {
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_three, R.drawable.transparent_top_border);
        }

        for (Sensor sensorInfo : device.getSensors()) {

            // One temperature sensor fills two rows: the actual reading in row one and the
            // feels-like reading in row three. Without such a sensor both rows stay empty.
            if (sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_actual))){

                sensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildSensorReadingViews(context, sensorInfo, false, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_actual));
                sensorRemoteView.setTextColor(R.id.widget_row_text_one, color);

                // Passes true here, while fillSecondary passes false for the same feels-like row;
                // the builder gets the whole device, not only this sensor.
                sensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildTemperatureViews(context, device, sensorInfo,true, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.temp_feels_like));
                sensorRemoteView.setTextColor(R.id.widget_row_text_three, color);

            }else if (sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_humidity))) {
                // Humidity takes row two here, while fillSecondary puts it in row three.
                sensorRemoteView.addView(R.id.widget_row_dynamic_two, SensorWidgetViews.buildHumidityViews(context, sensorInfo, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_two, context.getString(R.string.humidity));
                sensorRemoteView.setTextColor(R.id.widget_row_text_two, color);
            }
        }

        // Clearing first keeps the container from holding rows from an earlier update.
        rv.removeAllViews(R.id.widget_row_temp_humidity_container);
        rv.addView(R.id.widget_row_temp_humidity_container, sensorRemoteView);
    }

    @Override
    public void fillSecondary(Context context,
                              RemoteViews rv,
                              Device device,
                              int color,
                              DashboardWidgetState config,
                              DashboardMetadata metadata) {

        // Both views use widget_secondary_temp_two, and in dark mode each loses only row one's top
        // border.
        RemoteViews sensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_temp_two);

        RemoteViews extraSensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_temp_two);

        if (color == ContextCompat.getColor(context, R.color.widgetDark)) {
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);

            extraSensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
        }

        for(Sensor sensorInfo : device.getSensors()){
            if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_actual))){

                sensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildSensorReadingViews(context, sensorInfo, false, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_actual));
                sensorRemoteView.setTextColor(R.id.widget_row_text_one, color);

                // The same temperature sensor feeds the second view, so a device without one
                // leaves row one empty in both views.
                extraSensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildTemperatureViews(context, device, sensorInfo, false, color));
                extraSensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_feels_like));
                extraSensorRemoteView.setTextColor(R.id.widget_row_text_one, color);

            }else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_humidity))){

                sensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildHumidityViews(context, sensorInfo, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.humidity));
                sensorRemoteView.setTextColor(R.id.widget_row_text_three, color);

            }else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_extra_reading))){

                // The label is the raw sensor code, not a string resource.
                extraSensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildRawReadingViews(context, sensorInfo, color));
                extraSensorRemoteView.setTextViewText(R.id.widget_row_text_three, sensorInfo.getSensorCode());
                extraSensorRemoteView.setTextColor(R.id.widget_row_text_three, color);
            }
        }

        rv.removeAllViews(R.id.widget_row_temp_humidity_container);
        rv.addView(R.id.widget_row_temp_humidity_container, sensorRemoteView);

        //Insert horizontal divider
        RemoteViews dividerViews = new RemoteViews(context.getPackageName(), R.layout.widget_divider);

        if(color == ContextCompat.getColor(context, R.color.widgetDark)){
            dividerViews.setImageViewResource(R.id.divider, R.drawable.divider);
        }

        // Appending in this order puts the divider between the two views.
        rv.addView(R.id.widget_row_temp_humidity_container, dividerViews);
        rv.addView(R.id.widget_row_temp_humidity_container, extraSensorRemoteView);
    }
}
