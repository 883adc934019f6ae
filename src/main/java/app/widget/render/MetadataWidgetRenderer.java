/*
 * Builds the nested RemoteViews rows that a home-screen widget shows for one device, in a short
 * and a tall variant. Each method inflates fresh row layouts and picks sensors out of
 * device.getSensors() and device.getWiredSensors() by comparing their codes case-insensitively
 * with string resources. Each match goes to a SensorWidgetViews builder, and its row is labelled
 * and tinted with color. Both methods end by clearing widget_row_temp_humidity_container in rv and
 * appending their rows, so rv must contain that container, and a second call replaces the first
 * call's rows instead of stacking on them. The config argument is not read.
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
 * Implements both WidgetRenderer methods and holds no fields, so one instance can serve any number
 * of devices.
 */
public class MetadataWidgetRenderer implements WidgetRenderer {
    @Override
    public void fillPrimary(Context context, RemoteViews rv, Device device, int color, DashboardWidgetState config, DashboardMetadata metadata) {

        // A new RemoteViews per call means no actions from an earlier update carry over;
        // widget_secondary_temp is the only layout here that gets actions on
        // widget_row_dynamic_one_.
        RemoteViews sensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary_temp);

        // An exact int match with the resolved widgetDark color switches the top borders of rows
        // one and three to transparent_top_border; any other color, even a close shade, keeps the
        // layout's own borders, and row two's border is never touched.
        if(color == ContextCompat.getColor(context, R.color.widgetDark)){

            sensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_three, R.drawable.transparent_top_border);
        }

        // Every sensor whose code matches sensor_temp_actual is appended to row one, so a device
        // reporting that code twice gets two readings stacked in the row, and a device without it
        // leaves row one and its label empty.
        for(Sensor sensorInfo : device.getSensors()){
            if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_temp_actual))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildSensorReadingViews(context, sensorInfo, false, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.temp_actual));
                sensorRemoteView.setTextColor(R.id.widget_row_text_one, color);
            }
        }

        // Rows three and two are filled for every device, whether or not a matching sensor exists,
        // because these builders take the whole device and, for row two, the metadata.
        sensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildDailyStrikesViews(context, device, color));
        sensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.sensor_odometer));
        sensorRemoteView.setTextColor(R.id.widget_row_text_three, color);

        sensorRemoteView.addView(R.id.widget_row_dynamic_two, SensorWidgetViews.buildLastStrikeViews(context, device, metadata, color));
        sensorRemoteView.setTextViewText(R.id.widget_row_text_two, context.getString(R.string.sensor_gps));
        sensorRemoteView.setTextColor(R.id.widget_row_text_two, color);

        // Only wired sensors are scanned for the speed code; a speed sensor in getSensors() is not
        // looked for. The label size goes through TextView.setTextSize(float), which takes scaled
        // pixels.
        for(Sensor sensorInfo: device.getWiredSensors()) {
            if (sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_speed))) {
                sensorRemoteView.addView(R.id.widget_row_dynamic_one_, SensorWidgetViews.buildClosestStrikeViews(context, device, sensorInfo, metadata, color));
                sensorRemoteView.setTextViewText(R.id.widget_row_text_one_, context.getString(R.string.sensor_speed_odometry));
                sensorRemoteView.setFloat(R.id.widget_row_text_one_, "setTextSize", 10f);
                sensorRemoteView.setTextColor(R.id.widget_row_text_one_, color);
            }
        }

        // Clearing first keeps repeated updates from appending another copy of the rows.
        rv.removeAllViews(R.id.widget_row_temp_humidity_container);
        rv.addView(R.id.widget_row_temp_humidity_container, sensorRemoteView);
    }

    /**
     * Tall variant: the first widget_secondary view takes the getSensors() readings (actual
     * temperature, humidity, extra reading), and the second takes the device-wide builders and the
     * wired speed reading, with a divider appended between them.
     */
    @Override
    public void fillSecondary(Context context, RemoteViews rv, Device device, int color, DashboardWidgetState config, DashboardMetadata metadata) {

        RemoteViews sensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary);
        RemoteViews extraSensorRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_secondary);

        // In dark mode the first view loses both top borders, but the second view loses only row
        // one's.
        if(color == ContextCompat.getColor(context, R.color.widgetDark)){

            sensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
            sensorRemoteView.setImageViewResource(R.id.widget_row_border_three, R.drawable.transparent_top_border);

            extraSensorRemoteView.setImageViewResource(R.id.widget_row_border_one, R.drawable.transparent_top_border);
        }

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
            else if(sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_extra_reading))){
                sensorRemoteView.addView(R.id.widget_row_dynamic_two, SensorWidgetViews.buildRawReadingViews(context, sensorInfo, color));
                // The label is the raw sensor code, not a string resource, so it reads exactly as
                // the device reports it.
                sensorRemoteView.setTextViewText(R.id.widget_row_text_two, sensorInfo.getSensorCode());
                sensorRemoteView.setTextColor(R.id.widget_row_text_two, color);
            }
        }

        // These are the same builders as in fillPrimary, placed in rows one, three and two of the
        // second view instead of rows three, two and one_.
        extraSensorRemoteView.addView(R.id.widget_row_dynamic_one, SensorWidgetViews.buildDailyStrikesViews(context, device, color));
        extraSensorRemoteView.setTextViewText(R.id.widget_row_text_one, context.getString(R.string.sensor_odometer));
        extraSensorRemoteView.setTextColor(R.id.widget_row_text_one, color);

        extraSensorRemoteView.addView(R.id.widget_row_dynamic_three, SensorWidgetViews.buildLastStrikeViews(context, device, metadata, color));
        extraSensorRemoteView.setTextViewText(R.id.widget_row_text_three, context.getString(R.string.sensor_gps));
        extraSensorRemoteView.setTextColor(R.id.widget_row_text_three, color);

        for(Sensor sensorInfo: device.getWiredSensors()) {
            if (sensorInfo.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_speed))) {
                extraSensorRemoteView.addView(R.id.widget_row_dynamic_two, SensorWidgetViews.buildClosestStrikeViews(context, device, sensorInfo, metadata, color));
                extraSensorRemoteView.setTextViewText(R.id.widget_row_text_two, context.getString(R.string.sensor_speed_odometry));
                // Only this row's label is set to 10 scaled pixels; the other labels keep the
                // layout's size.
                extraSensorRemoteView.setFloat(R.id.widget_row_text_two, "setTextSize", 10f);
                extraSensorRemoteView.setTextColor(R.id.widget_row_text_two, color);
            }
        }

        rv.removeAllViews(R.id.widget_row_temp_humidity_container);
        rv.addView(R.id.widget_row_temp_humidity_container, sensorRemoteView);

        //Insert horizontal divider
        RemoteViews dividerViews = new RemoteViews(context.getPackageName(), R.layout.widget_divider);

        // The divider drawable is swapped only for the dark color; otherwise the widget_divider
        // layout's own image stays.
        if(color == ContextCompat.getColor(context, R.color.widgetDark)){
            dividerViews.setImageViewResource(R.id.divider, R.drawable.divider);
        }

        // Appending after the first view and before the second makes the container show the sensor
        // readings, the divider, then the device-wide rows, in that order.
        rv.addView(R.id.widget_row_temp_humidity_container, dividerViews);
        rv.addView(R.id.widget_row_temp_humidity_container, extraSensorRemoteView);
    }
}
