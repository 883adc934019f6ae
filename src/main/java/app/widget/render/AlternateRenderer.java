/*
 * Fills an app widget's sensor area with one or two rows of up to four sensor slots, using the
 * sensor codes held in DashboardWidgetState. fillPrimary builds one row, and fillSecondary builds
 * two rows with a spacer between them. Each fill method creates its row views and may swap the
 * slot backgrounds to white variants. It then calls addSensorViews once per slot and finally
 * replaces the children of the widget's sensor container. addSensorViews compares a slot's code,
 * ignoring case, against string resources and the device's sensors, then adds the matching reading
 * view to the slot frame and sets the label under it.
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
 * Keeps no state between calls: each fill method builds new RemoteViews from the context's
 * package, so separate updates never share row objects.
 */
class AlternateRenderer implements WidgetRenderer {

    @Override
    public void fillPrimary(Context context, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadata) {
        final RemoteViews row1 = new RemoteViews(context.getPackageName(), R.layout.layout_widget_sensor_row);
        // The white backgrounds are set only when textColor is exactly the resolved
        // secondary_color; any other color keeps the layout's images. Only the primary, secondary
        // and tertiary slot images are set here, none for the quaternary slot.
        if (textColor == ContextCompat.getColor(context, R.color.secondary_color)) {
            row1.setImageViewResource(R.id.img_widget_sensor_row_primary, R.drawable.widget_round_white_bg);
            row1.setImageViewResource(R.id.img_widget_sensor_row_tertiary, R.drawable.widget_round_white_bg);
            row1.setImageViewResource(R.id.img_widget_sensor_row_secondary, R.drawable.widget_round_white_bg);
        }
        // One sensor view is created per call and passed to every slot; within addSensorViews only
        // the wind-speed and wind-direction branches use it, so it is not tied to one slot.
        final RemoteViews tempView = new RemoteViews(context.getPackageName(), R.layout.layout_widget_sensor);

        // Slots are filled in the order primary, secondary, tertiary, quaternary; a null code in
        // the state leaves that slot empty.
        addSensorViews(device, row1, state.row1Primary, R.id.fl_widget_sensor_row_primary, R.id.tv_widget_sensor_row_primary, context, textColor, tempView, metadata);
        addSensorViews(device, row1, state.row1Secondary, R.id.fl_widget_sensor_row_secondary, R.id.tv_widget_sensor_row_secondary, context, textColor, tempView, metadata);
        addSensorViews(device, row1, state.row1Tertiary, R.id.fl_widget_sensor_row_tertiary, R.id.tv_widget_sensor_row_tertiary, context, textColor, tempView, metadata);
        addSensorViews(device, row1, state.row1Quaternary, R.id.fl_widget_sensor_row_quaternary, R.id.tv_widget_sensor_row_quaternary, context, textColor, tempView, metadata);
        // Clearing the container first makes each update replace, not append to, the rows added by
        // an earlier update; the row is attached only after all its slots are filled.
        views.removeAllViews(R.id.ll_widget_sensor);
        views.addView(R.id.ll_widget_sensor, row1);
    }

    /**
     * Works like fillPrimary, but fills a second row from the row2 codes and places a spacer
     * between the two rows in the container.
     */
    @Override
    public void fillSecondary(Context context, RemoteViews views, Device device, int textColor, DashboardWidgetState state, DashboardMetadata metadata) {
        final RemoteViews row1 = new RemoteViews(context.getPackageName(), R.layout.layout_widget_sensor_row);
        // Both rows inflate the same row layout, so the same frame and label ids are reused for
        // each; each row is its own RemoteViews, so filling one does not touch the other.
        final RemoteViews row2 = new RemoteViews(context.getPackageName(), R.layout.layout_widget_sensor_row);
        if (textColor == ContextCompat.getColor(context, R.color.secondary_color)) {
            row1.setImageViewResource(R.id.img_widget_sensor_row_primary, R.drawable.widget_round_white_bg);
            row1.setImageViewResource(R.id.img_widget_sensor_row_tertiary, R.drawable.widget_round_white_bg);
            row1.setImageViewResource(R.id.img_widget_sensor_row_secondary, R.drawable.widget_round_white_bg);
            row2.setImageViewResource(R.id.img_widget_sensor_row_primary, R.drawable.widget_round_white_bg);
            row2.setImageViewResource(R.id.img_widget_sensor_row_tertiary, R.drawable.widget_round_white_bg);
            row2.setImageViewResource(R.id.img_widget_sensor_row_secondary, R.drawable.widget_round_white_bg);

        }
        // As in fillPrimary, this single sensor view is shared by all eight slots of both rows.
        final RemoteViews tempView = new RemoteViews(context.getPackageName(), R.layout.layout_widget_sensor);

        addSensorViews(device, row1, state.row1Primary, R.id.fl_widget_sensor_row_primary, R.id.tv_widget_sensor_row_primary, context, textColor, tempView, metadata);
        addSensorViews(device, row1, state.row1Secondary, R.id.fl_widget_sensor_row_secondary, R.id.tv_widget_sensor_row_secondary, context, textColor, tempView, metadata);
        addSensorViews(device, row1, state.row1Tertiary, R.id.fl_widget_sensor_row_tertiary, R.id.tv_widget_sensor_row_tertiary, context, textColor, tempView, metadata);
        addSensorViews(device, row1, state.row1Quaternary, R.id.fl_widget_sensor_row_quaternary, R.id.tv_widget_sensor_row_quaternary, context, textColor, tempView, metadata);

        addSensorViews(device, row2, state.row2Primary, R.id.fl_widget_sensor_row_primary, R.id.tv_widget_sensor_row_primary, context, textColor, tempView, metadata);
        addSensorViews(device, row2, state.row2Secondary, R.id.fl_widget_sensor_row_secondary, R.id.tv_widget_sensor_row_secondary, context, textColor, tempView, metadata);
        addSensorViews(device, row2, state.row2Tertiary, R.id.fl_widget_sensor_row_tertiary, R.id.tv_widget_sensor_row_tertiary, context, textColor, tempView, metadata);
        addSensorViews(device, row2, state.row2Quaternary, R.id.fl_widget_sensor_row_quaternary, R.id.tv_widget_sensor_row_quaternary, context, textColor, tempView, metadata);
        // The container ends up holding row1, the spacer and row2 in that order; the spacer gets
        // its white image under the same exact-color test as the rows.
        views.removeAllViews(R.id.ll_widget_sensor);
        views.addView(R.id.ll_widget_sensor, row1);
        final RemoteViews space = new RemoteViews(context.getPackageName(), R.layout.layout_widget_space);
        if (textColor == ContextCompat.getColor(context, R.color.secondary_color)) {
            space.setImageViewResource(R.id.img_widget_space, R.drawable.widget_space_white);
        }
        views.addView(R.id.ll_widget_sensor, space);
        views.addView(R.id.ll_widget_sensor, row2);
    }

    /**
     * Fill sensor layout for sensor code
     * @param device The device the sensor belongs to
     * @param row The row views to fill with the data
     * @param code The sensor code
     * @param frameId The frame id the sensor will be placed in the row
     * @param labelId The label id the sensor code will be placed below the sensor data
     * @param context The context
     * @param textColor The text color to use for the data
     * @param tempView The sensor view to use for rendering
     * @param metadata The dashboard metadata to use for formatting
     */
    private void addSensorViews (Device device, RemoteViews row, String code, int frameId, int labelId, Context context, int textColor, RemoteViews tempView, DashboardMetadata metadata) {
        // A null code leaves the slot untouched: nothing is added to the frame and the label keeps
        // its layout text.
        if (code == null) return;
        // These three codes are device-wide readings built from the Device itself, so they are
        // handled here and the sensor loops are skipped. The label text size is set to 10 for
        // light duration, and likewise for light intensity and close strikes below.
        if (code.equalsIgnoreCase(context.getString(R.string.DAILY_LIGHT_DURATION_SENSOR))) {
            row.addView(frameId, SensorWidgetViews.buildDailyLightDurationViews(context, device, textColor));
            row.setFloat(labelId, "setTextSize", 10.0F);
            row.setTextViewText(labelId, context.getString(R.string.LD_TEXT));
            row.setTextColor(labelId, textColor);
        } else if (code.equalsIgnoreCase(context.getString(R.string.DAILY_STRIKES_SENSOR))) {
            row.addView(frameId, SensorWidgetViews.buildDailyStrikesViews(context, device, textColor));
            row.setTextViewText(labelId, context.getString(R.string.strikes));
            row.setTextColor(labelId, textColor);
        } else if (code.equalsIgnoreCase(context.getString(R.string.LAST_STRIKE_SENSOR))) {
            row.addView(frameId, SensorWidgetViews.buildLastStrikeViews(context, device, metadata, textColor));
            row.setTextViewText(labelId, context.getString(R.string.LS_TEXT));
            row.setTextColor(labelId, textColor);
        } else {
            // Each branch needs both the sensor's code and the requested code to equal the same
            // resource string, ignoring case, so a slot only shows a sensor of the requested type.
            // The loop does not stop at the first match: if several sensors match, each adds its
            // own view to the same frame.
            for (Sensor sensor : device.getSensors()) {
                if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.TEMPERATURE_SENSOR)) && code.equalsIgnoreCase(context.getString(R.string.TEMPERATURE_SENSOR))) {
                    row.addView(frameId, SensorWidgetViews.buildSensorReadingViews(context, sensor, true, textColor));
                    row.setTextViewText(labelId, context.getString(R.string.temperature_sensor_name));
                    row.setTextColor(labelId, textColor);
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.HUMIDITY_SENSOR)) && code.equalsIgnoreCase(context.getString(R.string.HUMIDITY_SENSOR))) {
                    row.addView(frameId, SensorWidgetViews.buildHumidityViews(context, sensor, textColor));
                    row.setTextViewText(labelId, context.getString(R.string.humidity_sensor_name));
                    row.setTextColor(labelId, textColor);
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.WIND_SENSOR)) && code.equalsIgnoreCase(context.getString(R.string.WIND_SENSOR))) {
                    // The wind-speed value is written into the shared tempView instead of a new
                    // view, and that view is then added to the frame.
                    SensorWidgetViews.fillValueAndUnit(context, sensor, tempView, textColor);
                    row.addView(frameId, tempView);
                    row.setTextViewText(labelId, context.getString(R.string.WS_TEXT));
                    row.setTextColor(labelId, textColor);
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.WIND_DIRECTION))) {
                    SensorWidgetViews.drawWindDirection(context, sensor, tempView, textColor);
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.RAIN_SENSOR)) && code.equalsIgnoreCase(context.getString(R.string.RAIN_SENSOR))) {
                    row.addView(frameId, SensorWidgetViews.buildRainViews(context, sensor, textColor));
                    row.setTextViewText(labelId, context.getString(R.string.RAIN_TEXT));
                    row.setTextColor(labelId, textColor);
                } else if ((sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.CO2_SENSOR)) || sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.PM25_SENSOR)) || sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.PM10_SENSOR))) && (sensor.getSensorCode().equalsIgnoreCase(code))) {
                    row.addView(frameId, SensorWidgetViews.buildRawReadingViews(context, sensor, textColor));
                    row.setTextViewText(labelId, sensor.getSensorCode());
                    row.setTextColor(labelId, textColor);
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.AQI_SENSOR)) && code.equalsIgnoreCase(context.getString(R.string.AQI_SENSOR))) {
                    row.addView(frameId, SensorWidgetViews.buildColorCodedViews(context, sensor, textColor));
                    row.setTextViewText(labelId,context.getString(R.string.AQI_TEXT));
                    row.setTextColor(labelId, textColor);
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.LIGHT_INTENSITY_SENSOR)) && code.equalsIgnoreCase(context.getString(R.string.LIGHT_INTENSITY_SENSOR))) {
                    row.addView(frameId, SensorWidgetViews.buildLightIntensityViews(context, sensor, textColor));
                    row.setTextViewText(labelId, context.getString(R.string.LI_TEXT));
                    row.setFloat(labelId, "setTextSize", 10.0F);
                    row.setTextColor(labelId, textColor);
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.PRESSURE_SENSOR)) && code.equalsIgnoreCase(context.getString(R.string.PRESSURE_SENSOR))) {
                    row.addView(frameId, SensorWidgetViews.buildPressureViews(context, sensor, textColor));
                    row.setTextViewText(labelId, context.getString(R.string.PS_TEXT));
                    row.setTextColor(labelId, textColor);
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.UVI_SENSOR)) && code.equalsIgnoreCase(context.getString(R.string.UVI_SENSOR))) {
                    row.addView(frameId, SensorWidgetViews.buildReadingWithUnitViews(context, sensor, textColor));
                    // The label reuses the UVI_SENSOR string that the match was made on.
                    row.setTextViewText(labelId, context.getString(R.string.UVI_SENSOR));
                    row.setTextColor(labelId, textColor);
                }
            }
            // Close strikes are looked up only among the wired sensors. This loop runs after the
            // first one for every code that is not device-wide, but it adds a view only when the
            // requested code is the close-strike code.
            for (Sensor sensor : device.getWiredSensors()) {
                if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.CLOSE_STRIKES_SENSOR)) && code.equalsIgnoreCase(context.getString(R.string.CLOSE_STRIKES_SENSOR))) {
                    row.addView(frameId, SensorWidgetViews.buildClosestStrikeViews(context, device, sensor, metadata, textColor));
                    row.setTextViewText(labelId, context.getString(R.string.CS_TEXT));
                    row.setFloat(labelId, "setTextSize", 10.0F);
                    row.setTextColor(labelId, textColor);
                }
            }
        }
    }
}
