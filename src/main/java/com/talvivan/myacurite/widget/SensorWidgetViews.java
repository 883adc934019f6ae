/*
 * Builds Android RemoteViews for home-screen widget cells from Sensor and Device readings, and
 * picks which devices and sensors a widget lists. Each build method inflates one of several
 * layouts, fills its text views, applies the caller's text color or a color derived from the
 * reading, and adjusts text sizes by the length or size of the value. A missing reading is shown
 * as the not-available abbreviation. The fill methods write into a RemoteViews the caller already
 * holds, and the package-private helpers filter device and sensor lists and choose display names.
 * No state is kept between calls.
 */
package com.talvivan.myacurite.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;
import app.ui.DateFormats;
import app.ui.WeatherUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Has only static methods and no fields, so callers need no instance and can call the methods in
 * any order.
 */
public class SensorWidgetViews {

    /**
     * Inflates the sensor-reading layout and shows the last reading in its separate value view,
     * with the unit beside it. It produces the same views as buildReadingViews.
     */
    public static RemoteViews buildRawReadingViews(Context context, Sensor sensor, int textColor) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_reading);

        String value = sensor.getLastReadingValue();
        // The raw value is written first and replaced just below when it is null or empty, so a
        // missing reading ends up as the not-available text.
        result.setTextViewText(R.id.widget_value, value);

        if (value == null || value.isEmpty()) {
            result.setTextViewText(R.id.widget_value, context.getString(R.string.abbr_not_available));
        } else {
            // The unit is written only when a value exists, so a missing reading leaves the unit
            // view as the layout defines it. The chart unit is passed through the
            // temperature-symbol format string.
            result.setTextViewText(R.id.widget_unit, String.format(context.getString(R.string.dashboard_temperature_symbol), sensor.getChartUnit()));
        }

        result.setTextColor(R.id.widget_value, textColor);
        result.setTextColor(R.id.widget_unit, textColor);
        // This layout has both a combined value-with-unit view and a separate value view. Hiding
        // the first and showing the second makes the value and unit set above the ones that
        // appear.
        result.setViewVisibility(R.id.widget_value_with_unit, View.GONE);
        result.setViewVisibility(R.id.widget_value, View.VISIBLE);

        return result;
    }

    /**
     * Same steps and result as buildRawReadingViews: raw value, not-available fallback, unit only
     * when a value exists, and the separate value view made visible.
     */
    public static RemoteViews buildReadingViews(Context context, Sensor sensor, int textColor) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_reading);

        String value = sensor.getLastReadingValue();
        result.setTextViewText(R.id.widget_value, value);

        if (value == null || value.isEmpty()) {
            result.setTextViewText(R.id.widget_value, context.getString(R.string.abbr_not_available));
        } else {
            result.setTextViewText(R.id.widget_unit, String.format(context.getString(R.string.dashboard_temperature_symbol), sensor.getChartUnit()));
        }

        result.setTextColor(R.id.widget_value, textColor);
        result.setTextColor(R.id.widget_unit, textColor);
        result.setViewVisibility(R.id.widget_value_with_unit, View.GONE);
        result.setViewVisibility(R.id.widget_value, View.VISIBLE);

        return result;
    }

    /**
     * Writes the reading and unit into a RemoteViews the caller already holds instead of inflating
     * a new one. It does the same visibility switch as the build methods.
     */
    public static void fillReadingAndUnit(Context context, Sensor sensor, RemoteViews remoteViews, int textColor) {
        String lastValue     = sensor.getLastReadingValue();
        Resources resources  = context.getResources();
        // The display metrics are read only to convert the unit's top padding to pixels.
        DisplayMetrics metrics = resources.getDisplayMetrics();

        if (lastValue == null || lastValue.isEmpty()) {
            remoteViews.setTextViewText(R.id.widget_value, context.getString(R.string.abbr_not_available));
        } else {

            remoteViews.setTextViewText(R.id.widget_value, lastValue);
            remoteViews.setTextViewText(R.id.widget_unit,  String.format(context.getString(R.string.dashboard_temperature_symbol), sensor.getChartUnit()));
        }

        remoteViews.setTextColor(R.id.widget_value, textColor);
        remoteViews.setTextColor(R.id.widget_unit, textColor);

        // The top padding is 0 times the density, which is 0 px at any density, so the unit view
        // ends up with no padding on any side.
        remoteViews.setViewPadding(R.id.widget_unit, 0, Math.round(0 * metrics.density), 0, 0);
        remoteViews.setViewVisibility(R.id.widget_value_with_unit, View.GONE);
        remoteViews.setViewVisibility(R.id.widget_value, View.VISIBLE);
    }

    /**
     * Writes the humidity reading with a percent sign into the caller's views, for example "45"
     * becomes "45%".
     */
    public static void fillHumidity(Context context, Sensor sensor, RemoteViews remoteViews, int textColor) {
        String humidity      = sensor.getLastReadingValue();
        String humidityValue = context.getString(R.string.abbr_not_available);

        // A null or empty reading keeps the not-available text set just above, with no percent
        // sign.
        if (humidity != null && !humidity.isEmpty()) {
            humidityValue = humidity + "%";
        }

        remoteViews.setTextViewText(R.id.widget_humidity, humidityValue);
        remoteViews.setTextColor(R.id.widget_humidity, textColor);
    }

    /**
     * Fills the wind-speed value and unit views in the caller's RemoteViews, using the sensor's
     * display unit rather than its chart unit.
     */
    public static void fillValueAndUnit(Context context, Sensor sensor, RemoteViews remoteViews, int textColor) {
        // The raw reading is shown first and then replaced by the not-available text below when it
        // is null or empty.
        remoteViews.setTextViewText(R.id.widget_wind_speed, sensor.getLastReadingValue());
        remoteViews.setTextColor(R.id.widget_wind_speed, textColor);

        String lastValue = sensor.getLastReadingValue();
        if (lastValue == null || lastValue.isEmpty()) {
            remoteViews.setTextViewText(R.id.widget_wind_speed, context.getString(R.string.abbr_not_available));
        } else {

            // The unit is set only for a present reading, so a missing one leaves the unit view as
            // it was.
            remoteViews.setTextViewText(R.id.widget_wind_speed_unit, sensor.getDisplayUnit());
        }

        remoteViews.setTextColor(R.id.widget_wind_speed_unit, textColor);
    }

    /**
     * Draws an arrow bitmap turned to the sensor's wind direction. When there is no direction, the
     * arrow view is hidden instead.
     */
    public static void drawWindDirection(Context context, Sensor sensor, RemoteViews remoteViews, int textColor) {
        if (sensor.getWindDirection() != null) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow);

            // The bitmap takes the drawable's intrinsic size, and the bounds below fill it, so the
            // arrow is drawn at its natural size.
            Bitmap arrowPicture = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvasPicture = new Canvas(arrowPicture);
            drawable.setBounds(0, 0, canvasPicture.getWidth(), canvasPicture.getHeight());
            // The canvas turns about its center by the direction plus 180 degrees before drawing.
            // For example, a direction of 90 turns the arrow 270 degrees, so it points opposite to
            // the stated bearing.
            canvasPicture.rotate(sensor.getWindDirection().getDirection() + 180, canvasPicture.getWidth()/2.0f, canvasPicture.getHeight()/2.0f);
            drawable.draw(canvasPicture);

            remoteViews.setImageViewBitmap(R.id.widget_wind_direction, arrowPicture);
            // The color filter tints the arrow bitmap with the text color, so it matches the text.
            remoteViews.setInt(R.id.widget_wind_direction, "setColorFilter", textColor);
        }
        else {
            remoteViews.setViewVisibility(R.id.widget_wind_direction, View.GONE);
        }
    }

    /**
     * Returns the sensor's own name unless its code matches one of the two 5-in-1 wind codes,
     * compared without case. In that case a fixed string resource is used instead.
     */
    static String getSensorDisplayName(Context context, Sensor sensor) {
        String result = sensor.getName();

        if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_5n1_wind_speed))) {
            result = context.getString(R.string.sensor_5n1_wind_speed);
        }

        // This check runs after the wind-speed check, so if a code matched both resources, the
        // wind-direction title would win.
        if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_5n1_wind_direction))) {
            result = context.getString(R.string.graph_title_wind_direction);
        }

        return result;
    }

    /**
     * Builds the combined value-with-unit view, colored by temperature when a reading exists. A
     * primary sensor gets larger text sized to the length of the reading.
     */
    public static RemoteViews buildSensorReadingViews(Context context, Sensor sensor, boolean primarySensor, int textColor) {
        String lastValue = sensor.getLastReadingValue();
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_reading);

        // With no reading, the combined view uses the caller's text color and shows the
        // not-available text. The unit view is left unset.
        if (lastValue == null || lastValue.isEmpty()) {
            lastValue = context.getString(R.string.abbr_not_available);
            result.setTextColor(R.id.widget_value_with_unit, textColor);
        } else {
            result.setTextViewText(R.id.widget_unit, String.format(context.getString(R.string.dashboard_temperature_symbol), sensor.getChartUnit()));
            // The unit counts as Fahrenheit when the chart unit equals the Fahrenheit resource,
            // ignoring case. That choice sets the scale WeatherUtils uses to pick a color.
            boolean isFahrenheit = context.getString(R.string.temperature_unit_f).equalsIgnoreCase(sensor.getChartUnit());
            // This branch needs the reading to parse as a float, since it is passed to the
            // temperature color lookup. The resulting color resource is applied to both the value
            // and the unit.
            int colorResource = WeatherUtils.getTemperatureColor(isFahrenheit, Float.parseFloat(sensor.getLastReadingValue()));
            result.setTextColor(R.id.widget_value_with_unit, ContextCompat.getColor(context, colorResource));
            result.setTextColor(R.id.widget_unit, ContextCompat.getColor(context, colorResource));
        }

        result.setTextViewText(R.id.widget_value_with_unit, lastValue);
        // Unit text starts at 14 and is lowered to 12 only in the primary, long-value branch
        // below.
        result.setFloat(R.id.widget_unit, "setTextSize", 14);

        // A primary reading longer than three characters gets smaller value text so that it fits.
        // For example, "72.5" (4 characters) uses 30, and "-12.5" (5 characters) uses 28.
        if (primarySensor && sensor.getLastReadingValue() != null && sensor.getLastReadingValue().length() > 3) {
            if (sensor.getLastReadingValue().length() > 4) {
                result.setFloat(R.id.widget_value_with_unit, "setTextSize", 28);
            } else {
                result.setFloat(R.id.widget_value_with_unit, "setTextSize", 30);
            }

            result.setFloat(R.id.widget_unit, "setTextSize", 12);
        } else {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // For a secondary sensor, or a short or missing reading, the unit instead gets a 2 dp
            // top padding. This becomes 4 px at a density of 2.0.
            result.setViewPadding(R.id.widget_unit, 0, Math.round(2 * metrics.density), 0, 0);
        }

        return result;
    }

    /**
     * Shows the time of the last lightning strike in the device's time zone. The label reads
     * "today" if the strike happened on the current day, or the date otherwise. With no timestamp,
     * it falls back to a single not-available value.
     */
    public static RemoteViews buildLastStrikeViews(Context context, Device device, DashboardMetadata metadata, int textColor) {
        RemoteViews result;

        if (metadata != null && metadata.getLastStrikeTimestamp() != null &&
                !metadata.getLastStrikeTimestamp().isEmpty()) {

            // The current date is built in the device's time zone, so the same-day check below
            // compares both dates in one zone.
            Calendar currentDate = new GregorianCalendar(TimeZone.getTimeZone(device.getTimezone()));

            result = new RemoteViews(context.getPackageName(), R.layout.widget_lighting_strikes);
            // The stored timestamp is parsed as an ISO date-time in the device's time zone before
            // it is formatted or compared.
            Calendar measuredDate = DateFormats.parseIsoDateTime(device.getTimezone(), metadata.getLastStrikeTimestamp());

            result.setTextViewText(R.id.widget_strike_value, DateFormats.formatDateTimeParts(context, measuredDate.getTime(), false, true, true, device.getTimezone()));
            result.setFloat(R.id.widget_strike_value, "setTextSize", 14);
            result.setTextColor(R.id.widget_strike_value, textColor);
            result.setTextColor(R.id.widget_strike_label, textColor);

            // Two dates count as the same day only when both the day of the year and the year
            // match. This keeps the same date in another year from reading as today.
            if (measuredDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR) &&
                    measuredDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
                result.setTextViewText(R.id.widget_strike_label, context.getString(R.string.captiontoday));
            }
            else {
                // For an earlier day, the label shows the date with "/" as the separator instead
                // of the today caption.
                result.setTextViewText(R.id.widget_strike_label, DateFormats.formatDateWithSeparator(context, measuredDate.getTime(), device.getTimezone(), "/"));
            }
        }
        else {
            // The fallback uses the single-value layout, not the strikes layout, so callers get a
            // different view tree when there is no data.
            result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_value);
            result.setTextViewText(R.id.widget_single_value, context.getString(R.string.abbr_not_available));
            result.setTextColor(R.id.widget_single_value, textColor);
        }

        return result;
    }

    /**
     * Shows the distance of the closest strike in the sensor's chart unit, labeled with its time
     * if it was today or its date otherwise. With no usable strike, it falls back to a single
     * not-available value.
     */
    public static RemoteViews buildClosestStrikeViews(Context context, Device device, Sensor sensor, DashboardMetadata metadata, int textColor) {
        RemoteViews result;

        // A strike is shown only when it exists, its formatted value in the chart unit is
        // non-empty, and its raw value is above zero. A distance of 0 therefore shows as not
        // available.
        if (metadata != null && metadata.getClosestStrike() != null &&
                !metadata.getClosestStrike().getFormattedValue(sensor.getChartUnit()).isEmpty() &&
                metadata.getClosestStrike().getRawValue(sensor.getChartUnit()) > 0) {

            Calendar currentDate = new GregorianCalendar(TimeZone.getTimeZone(device.getTimezone()));

            result = new RemoteViews(context.getPackageName(), R.layout.widget_lighting_strikes);

            // Without a timestamp, the strike label is left as the layout defines it, and only the
            // distance is filled.
            if (metadata.getClosestStrikeTimestamp() != null && !metadata.getClosestStrikeTimestamp().isEmpty()) {
                Calendar measuredDate = DateFormats.parseIsoDateTime(device.getTimezone(), metadata.getClosestStrikeTimestamp());
                if (measuredDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR) &&
                        measuredDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
                    // For a strike today, the label shows the formatted time parts. This is the
                    // reverse of the last-strike view, which puts the time in the value and the
                    // caption in the label.
                    result.setTextViewText(R.id.widget_strike_label, DateFormats.formatDateTimeParts(context, measuredDate.getTime(), false, true, true, device.getTimezone()));
                } else {
                    result.setTextViewText(R.id.widget_strike_label, DateFormats.formatDateWithSeparator(context, measuredDate.getTime(), device.getTimezone(), "/"));
                }
                result.setTextColor(R.id.widget_strike_label, textColor);
            }

            // The formatted distance is lowercased, so its unit text always shows in lower case.
            result.setTextViewText(R.id.widget_strike_value, metadata.getClosestStrike().getFormattedValue(sensor.getChartUnit()).toLowerCase());
            result.setTextColor(R.id.widget_strike_value, textColor);
        }
        else {
            result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_value);
            result.setTextViewText(R.id.widget_single_value, context.getString(R.string.abbr_not_available));
            result.setTextColor(R.id.widget_single_value, textColor);
        }

        return result;
    }

    /**
     * Shows the reading in the single-value layout, colored by the UV color scale when present. A
     * missing reading shows not-available in the caller's text color.
     */
    public static RemoteViews buildColorCodedViews(Context context, Sensor sensor, int textColor) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_value);
        String lastUv      = sensor.getLastReadingValue();

        if (lastUv == null || lastUv.isEmpty()) {
            lastUv = context.getString(R.string.abbr_not_available);
            result.setTextColor(R.id.widget_single_value, textColor);
        } else {
            // The reading must parse as a float here, because it is passed to
            // WeatherUtils.getUvColor to pick the color resource.
            result.setTextColor(R.id.widget_single_value, ContextCompat.getColor(context,
                    WeatherUtils.getUvColor(Float.valueOf(lastUv))));
        }

        result.setTextViewText(R.id.widget_single_value, lastUv);

        return result;
    }

    /**
     * Shows the device's daily strike count, shrinking the text as the count gains digits. A
     * negative count is shown as not available.
     */
    public static RemoteViews buildDailyStrikesViews(Context context, Device device, int textColor) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_value);

        // Size steps by magnitude: 10000 and up uses 16, 1000 and up uses 18, 100 and up uses 22,
        // and 10 and up uses 24. Under 10 keeps the layout's size. For example, 250 strikes uses
        // 22.
        if (device.getDailyTotalStrikes() >= 10000) {
            result.setFloat(R.id.widget_single_value, "setTextSize", 16);
        }
        else if (device.getDailyTotalStrikes() >= 1000) {
            result.setFloat(R.id.widget_single_value, "setTextSize", 18);
        }
        else if (device.getDailyTotalStrikes() >= 100) {
            result.setFloat(R.id.widget_single_value, "setTextSize", 22);
        }
        else if (device.getDailyTotalStrikes() >= 10) {
            result.setFloat(R.id.widget_single_value, "setTextSize", 24);
        }

        String lastValue = String.valueOf(device.getDailyTotalStrikes());

        // A negative count means no data. It matches none of the size steps above, so the layout's
        // size is kept with the not-available text.
        if (device.getDailyTotalStrikes() < 0) {
            lastValue = context.getString(R.string.abbr_not_available);
        }

        result.setTextViewText(R.id.widget_single_value, lastValue);
        result.setTextColor(R.id.widget_single_value, textColor);
        return result;
    }

    /**
     * Shows the rain amount in the half-size layout, with the amount in the first value view, the
     * lowercased display unit in the second, and a tinted precipitation icon.
     */
    public static RemoteViews buildRainViews(Context context, Sensor sensor, int textColor) {
        String lastValue    = sensor.getLastReadingValue();
        RemoteViews result  = new RemoteViews(context.getPackageName(), R.layout.widget_value_half_size);
        // The pattern "#.0#" allows no required integer digit, one required decimal and one
        // optional decimal. For example, 0.5 formats as ".5", 2 as "2.0" and 1.25 as "1.25".
        NumberFormat df     =  new DecimalFormat("#.0#");
        float rainValue;

        try {
            rainValue = Float.valueOf(lastValue);
            // Values under 0.01 use text sizes 26 and 14, and values under 1.0 use 24 and 12. A
            // value of 1.0 or more keeps the layout's sizes.
            if (rainValue < 0.01f) {
                result.setFloat(R.id.widget_value_1, "setTextSize", 26);
                result.setFloat(R.id.widget_value_2, "setTextSize", 14);
            } else if (rainValue < 1.0) {
                result.setFloat(R.id.widget_value_1, "setTextSize", 24);
                result.setFloat(R.id.widget_value_2, "setTextSize", 12);
            }

            // The formatted value replaces the raw reading only when parsing succeeds.
            lastValue = df.format(rainValue);

        } catch (NumberFormatException | NullPointerException ex) {
            // A null or non-numeric reading is caught here. lastValue then keeps the raw string,
            // which is shown as-is unless the check below replaces it.
            Log.e(context.getString(R.string.tag_logcat), "Error parsing rain amount for widget");
        }

        result.setTextViewText(R.id.widget_value_1, lastValue);
        result.setTextColor(R.id.widget_value_1, textColor);
        result.setTextColor(R.id.widget_value_2, textColor);

        // The unit is shown only when the reading is non-empty and a display unit exists.
        // Otherwise the value view is overwritten with not-available, even if a number was
        // formatted above.
        if (sensor.getLastReadingValue() != null && !sensor.getLastReadingValue().isEmpty()
                && sensor.getDisplayUnit() != null) {
            result.setTextViewText(R.id.widget_value_2, sensor.getDisplayUnit().toLowerCase());
        } else {
            result.setTextViewText(R.id.widget_value_1, context.getString(R.string.abbr_not_available));
        }

        result.setImageViewResource(R.id.widget_icon, R.drawable.icon_precip);
        result.setInt(R.id.widget_icon, "setColorFilter", textColor);

        return result;
    }

    /**
     * Shows the pressure reading at text size 24. Values in hPa are rounded to whole numbers, and
     * other units are shown with two decimals.
     */
    public static RemoteViews buildPressureViews(Context context, Sensor sensor, int textColor) {
        RemoteViews result  = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_value);
        String lastValue    = sensor.getLastReadingValue();

        if (lastValue == null || lastValue.isEmpty()) {
            lastValue = context.getString(R.string.abbr_not_available);
            result.setTextViewText(R.id.widget_single_value, lastValue);
        } else {

            // "#00.00" pads to at least two integer digits and always two decimals. For example,
            // 29.9 becomes "29.90" and 5.2 becomes "05.20".
            DecimalFormat df =  new DecimalFormat("#00.00");
            String pressureUnit = sensor.getChartUnit().toLowerCase();
            String formattedValue;

            // The chart unit is matched without case, so "hPa" and "HPA" both take the rounding
            // path. For example, 1013.6 becomes "1014".
            if (pressureUnit.equalsIgnoreCase("hpa")) {
                formattedValue = String.valueOf(Math.round(Float.valueOf(sensor.getLastReadingValue())));
            }
            else {
                // Both branches need the reading to parse as a float. The check above ensures only
                // that it is not null or empty.
                formattedValue = df.format(Float.valueOf(sensor.getLastReadingValue()));
            }

            result.setTextViewText(R.id.widget_single_value, formattedValue);
        }

        result.setFloat(R.id.widget_single_value, "setTextSize", 24);
        result.setTextColor(R.id.widget_single_value, textColor);

        return result;
    }

    /**
     * Shows a light-intensity label for the reading at text size 14. A missing reading becomes
     * not-available, and a reading that is not a whole number is shown as its raw text.
     */
    public static RemoteViews buildLightIntensityViews(Context context, Sensor sensor, int textColor) {
        String lastValue = sensor.getLastReadingValue();
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_value);

        result.setFloat(R.id.widget_single_value, "setTextSize", 14);

        if (lastValue == null || lastValue.isEmpty()) {
            lastValue = context.getString(R.string.abbr_not_available);
            result.setTextViewText(R.id.widget_single_value, lastValue);
        } else {

            try {
                // The reading must parse as a long; the label comes from
                // WeatherUtils.getLightIntensityLabel.
                lastValue = WeatherUtils.getLightIntensityLabel(Long.valueOf(lastValue), context);
                result.setTextViewText(R.id.widget_single_value, lastValue);

            } catch (NumberFormatException ex) {
                Log.e(context.getString(R.string.tag_logcat), "Error formatting light intensity value");
                // lastValue is still the raw reading here, because the assignment in the try did
                // not complete. For example, "12.5" fails to parse as a long and is shown
                // unchanged.
                result.setTextViewText(R.id.widget_single_value, lastValue);
            }
        }

        result.setTextColor(R.id.widget_single_value, textColor);

        return result;
    }

    /**
     * Shows the device's daily light duration as hours and minutes, or minutes alone, with text
     * sizes chosen by the hour count. A negative value is shown as not available.
     */
    public static RemoteViews buildDailyLightDurationViews(Context context, Device device, int textColor) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_value);

        if (device.getDailyMeasuredLight() < 0) {
            result.setTextViewText(R.id.widget_single_value, context.getString(R.string.abbr_not_available));
        }
        else {
            // The value is treated as seconds: dividing by 60 gives whole minutes, which are then
            // split into hours and minutes. For example, 5400 gives 90 minutes, which is 1 h 30 m.
            int lightDuration = (int)(device.getDailyMeasuredLight()/60);
            int hours = lightDuration/60;
            int minutes = lightDuration%60;

            String lastValue;

            // The hour-and-minute format is used only when at least one hour has passed. Otherwise
            // only the minutes are formatted, for example 45 minutes.
            if (hours > 0) {
                lastValue = String.format(context.getString(R.string.widget_light_duration_value_h_m), hours, minutes);
            } else {
                lastValue = String.format(context.getString(R.string.widget_light_duration_value_m), minutes);
            }

            // Ten hours or more uses size 16, one to nine hours uses 18, and under an hour uses
            // 24. The text size shrinks as the text gets longer.
            if (hours > 9) {
                result.setFloat(R.id.widget_single_value, "setTextSize", 16);
            }
            else if (hours > 0) {
                result.setFloat(R.id.widget_single_value, "setTextSize", 18);
            }
            else {
                result.setFloat(R.id.widget_single_value, "setTextSize", 24);
            }

            result.setTextViewText(R.id.widget_single_value, lastValue);
        }

        result.setTextColor(R.id.widget_single_value, textColor);
        return result;
    }

    /**
     * Shows humidity with a percent sign in the single-value layout, or the not-available text
     * when the reading is missing.
     */
    public static RemoteViews buildHumidityViews(Context context, Sensor sensor, int textColor) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_value);
        String humidity    = sensor.getLastReadingValue();
        String humidityValue = context.getString(R.string.abbr_not_available);

        if (humidity != null && !humidity.isEmpty()) {
            humidityValue = humidity + "%";
        }

        // A three-character reading, such as "100", gets text size 24 to fit the extra digit.
        // Shorter readings keep the layout's size.
        if (humidity != null && humidity.length() == 3) {
            result.setFloat(R.id.widget_single_value, "setTextSize", 24);
        }

        result.setTextViewText(R.id.widget_single_value, humidityValue);
        result.setTextColor(R.id.widget_single_value, textColor);

        return result;
    }

    /**
     * Maps the status reading to a text at size 16: "0" shows the OK status, and any other
     * non-empty value shows the battery status.
     */
    public static RemoteViews buildStatusViews(Context context, Sensor sensor, int textColor) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_value);

        if (sensor.getLastReadingValue() == null || sensor.getLastReadingValue().isEmpty()) {
            result.setTextViewText(R.id.widget_single_value, context.getString(R.string.abbr_not_available));
        } else {

            // Only the exact string "0" counts as OK. A value such as "0.0" or " 0" shows the
            // battery status.
            if (sensor.getLastReadingValue().equalsIgnoreCase("0")) {
                result.setTextViewText(R.id.widget_single_value, context.getString(R.string.status_ok));
            }
            else {
                result.setTextViewText(R.id.widget_single_value, context.getString(R.string.status_battery));
            }
        }

        result.setFloat(R.id.widget_single_value, "setTextSize", 16);
        result.setTextColor(R.id.widget_single_value, textColor);

        return result;
    }

    /**
     * Fills the high-low temperature layout from the device's high and low values, using the
     * sensor's chart unit for both. The distributed flag selects a larger, tuned text and padding
     * arrangement.
     */
    public static RemoteViews buildTemperatureViews(Context context, Device device, Sensor sensor, boolean distributed, int textColor) {
        RemoteViews result  = new RemoteViews(context.getPackageName(), R.layout.widget_high_low_temperature);
        String unit         = sensor.getChartUnit();

        // The high value is written first and replaced with not-available when it is null or
        // empty. The low value below follows the same steps.
        result.setTextViewText(R.id.widget_high_value, device.getTemperatureHigh());
        if (device.getTemperatureHigh() == null || device.getTemperatureHigh().isEmpty()) {

            result.setTextViewText(R.id.widget_high_value, context.getString(R.string.abbr_not_available));
        } else {

            // The unit label is written only beside a present value, so a missing high leaves the
            // first unit view as the layout defines it.
            result.setTextViewText(R.id.widget_unit_1,  String.format(context.getString(R.string.dashboard_temperature_symbol), unit));
        }

        result.setTextColor(R.id.widget_high_value, textColor);
        result.setTextColor(R.id.widget_unit_1,  textColor);

        result.setTextViewText(R.id.widget_low_value, device.getTemperatureLow());
        if (device.getTemperatureLow() == null || device.getTemperatureLow().isEmpty()) {

            result.setTextViewText(R.id.widget_low_value, context.getString(R.string.abbr_not_available));
        } else {

            result.setTextViewText(R.id.widget_unit_2,  String.format(context.getString(R.string.dashboard_temperature_symbol), unit));
        }

        result.setTextColor(R.id.widget_low_value, textColor);
        result.setTextColor(R.id.widget_unit_2,  textColor);

        result.setTextColor(R.id.widget_low_temperature, textColor);

        // In the distributed arrangement, the high value is larger at 20 than the low label and
        // value at 16.
        if (distributed) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();

            result.setFloat(R.id.widget_high_value, "setTextSize", 20);
            result.setFloat(R.id.widget_low_temperature, "setTextSize", 16);
            result.setFloat(R.id.widget_low_value, "setTextSize", 16);

            // The unit views are pushed down by 8 dp and 6 dp, converted to pixels with the
            // display density. For example, at density 2.0 this gives 16 px and 12 px.
            result.setViewPadding(R.id.widget_unit_1, 0, Math.round(8 * metrics.density), 0, 0);
            result.setViewPadding(R.id.widget_unit_2, 0, Math.round(6 * metrics.density), 0, 0);
        }

        return result;
    }

    /**
     * Like buildReadingViews, but the value is written only once: either the reading with its
     * unit, or not-available with no unit.
     */
    public static RemoteViews buildReadingWithUnitViews(Context context, Sensor sensor, int textColor) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.widget_sensor_reading);
        String lastValue   = sensor.getLastReadingValue();

        if (lastValue == null || lastValue.isEmpty()) {
            result.setTextViewText(R.id.widget_value, context.getString(R.string.abbr_not_available));
        } else {

            result.setTextViewText(R.id.widget_value, lastValue);
            result.setTextViewText(R.id.widget_unit, String.format(context.getString(R.string.dashboard_temperature_symbol), sensor.getChartUnit()));
        }

        result.setTextColor(R.id.widget_value, textColor);
        result.setTextColor(R.id.widget_unit, textColor);
        result.setViewVisibility(R.id.widget_value_with_unit, View.GONE);
        result.setViewVisibility(R.id.widget_value, View.VISIBLE);

        return result;
    }

    /**
     * Returns true when at least one device's model code differs from the no-data model code,
     * ignoring case. An empty list returns false.
     */
    static boolean hasOtherModels(Context context, List<Device> devices) {
        boolean result = false;

        for (Device device : devices) {
            if (!device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_code_no_data))) {
                result = true;
            }
        }

        return result;
    }

    /**
     * When filterOutDevices is false, keeps every device whose model code is not the no-data code.
     * When it is true, keeps only the listed supported models, plus single-sensor devices with
     * more than three sensors. Input order is kept.
     */
    static List<Device> filterDevices(Context context, List<Device> devices, boolean filterOutDevices) {
        List<Device> result = new ArrayList<>();

        if (!filterOutDevices) {
            for (Device device : devices) {
                if (!device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_code_no_data))) {
                    result.add(device);
                }
            }
        }
        else {

            // Model codes are compared without case against string resources, so the supported set
            // is defined by those resources.
            for (Device device : devices) {
                if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_code_weather_plus)) ||
                        device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_code_lightning_detector)) ||
                        device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_code_5n1)) ||
                        device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_code_multi_sensor)) ||
                        device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_code_soil_monitor))) {

                    result.add(device);
                }

                // A single-sensor model is kept only when it has four or more sensors. One with
                // three or fewer is dropped.
                if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_code_single_sensor)) && device.getSensors().size() > 3) {
                    result.add(device);
                }
            }
        }

        return result;
    }

    /**
     * Returns the sensors of a multi-sensor device, leaving out null sensors, sensors with null
     * codes, and the excluded codes listed. Any other device, or a null one, gives an empty list.
     */
    static List<Sensor> filterSensors(Context context, Device device) {
        List<Sensor> result = new ArrayList<>();

        if (device != null && device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_code_multi_sensor))) {
            for (Sensor sensor : device.getSensors()) {
                if (sensor != null && sensor.getSensorCode() != null &&
                        !sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_multi_sensor_absolute_pressure)) &&
                        !sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_multi_sensor_hi_low_temp)) &&
                        !sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_single_sensor_battery)) &&
                        !sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_multi_sensor_last_light)) &&
                        !sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_multi_sensor_daily_light)) &&
                        !sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_multi_sensor_status)) &&
                        !sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_multi_sensor_battery)) &&
                        !sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_multi_sensor_last_rain)) &&
                        !sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_code_multi_sensor_daily_rain))) {

                    result.add(sensor);
                }
            }

            // The overflow entry depends on the device's total sensor count, not on how many
            // passed the filter. With 17 sensors, one overflow entry is appended after the kept
            // ones.
            if (device.getSensors().size() > 16) {
                //  Overflow entry
                Sensor overflowSensor = new Sensor(context.getString(R.string.sensor_code_overflow), context.getString(R.string.dashboard_card_overflow_sensor_title));
                // The overflow entry is a new Sensor built from the overflow code and title
                // resources. It is not one of the device's own sensors.
                result.add(overflowSensor);
            }
        }

        return result;
    }
}
