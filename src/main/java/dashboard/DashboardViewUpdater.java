/*
 * Fills the tiles of a dashboard layout from one Device's sensor readings and, for rain and
 * lightning, from DashboardMetadata and a time-zone id. Each public update method runs on its own:
 * it walks the device's sensor list, matches each sensor code case-insensitively against a string
 * resource, and writes values into views looked up by id in the given ConstraintLayout. Unit and
 * indicator views are made visible only once a value has been written. Icon borders are recolored
 * through getLayerDrawable, which mutates the drawable first. A null device makes every update
 * method return without touching any view, and an empty reading leaves the matching view with
 * whatever it showed before.
 */
package dashboard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.styleables.HostCallbacks;
import app.ui.DateFormats;
import app.ui.WeatherUtils;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Has no fields. The static, package-private methods share only the helpers below and the layout
 * passed in. Because the sensor loops do not break on a match, a later sensor with the same code
 * overwrites what an earlier one wrote.
 */
class DashboardViewUpdater {
    /**
     * Returns the image's drawable as a mutated LayerDrawable, or null when the image holds any
     * other kind of drawable. Mutating it stops border color changes from reaching other views
     * that share the same drawable state. Callers must check for null before looking up the
     * icon_border layer.
     */
    private static LayerDrawable getLayerDrawable(ImageView circle) {
        return (circle.getDrawable() instanceof LayerDrawable)?(LayerDrawable) circle.getDrawable().mutate():null;
    }
    /**
     * Closes the dialog whatever button index is passed. It exists so the lambda in showOkDialog
     * has a named target.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Builds and shows a modal alert with the headline string and a single OK button that only
     * dismisses it. The lightning icon's click listener opens it.
     */
    private static void showOkDialog(Context context, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.alert_message_headline))
                .setPositiveButton(context.getString(android.R.string.ok), (dialog, which) -> dismissDialog(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills the wind tiles from up to three sensors: speed, gust with its sustained peak, and
     * direction with the current and previous compass pointers. Each tile is filled only by the
     * sensor whose code matches its resource title.
     */
    static void updateWindViews(Context context, Device device, ConstraintLayout mainLayout, HostCallbacks hostCallbacks) {
        if (device != null) {
            for (Sensor sensor : device.getSensors()) {
                // The code is compared with String.equalsIgnoreCase, so a sensor code in any
                // letter case matches the resource title.
                if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_wind_speed))) {
                    if (!sensor.getLastReadingValue().isEmpty()) {
                        TextView windSpeedView = (TextView) mainLayout.findViewById(R.id.dashboard_wind_speed);
                        // Speed is paired with the sensor's display unit, while gust and sustained
                        // use its chart unit, so the two tiles can show different unit text.
                        windSpeedView.setText(sensor.getLastReadingValue());
                        TextView unitView = (TextView) mainLayout.findViewById(R.id.dashboard_wind_unit);
                        unitView.setText(sensor.getDisplayUnit());
                        unitView.setVisibility(View.VISIBLE);
                    }
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_wind_gust))) {
                    if (!sensor.getLastReadingValue().isEmpty()) {
                        TextView windGustView = (TextView) mainLayout.findViewById(R.id.dashboard_wind_gust);
                        // For example, a reading of "12" with a chart unit of "mph" shows as "12
                        // mph".
                        windGustView.setText(sensor.getLastReadingValue() + " " + sensor.getChartUnit());
                        // The sustained value is written only inside the gust branch. It is
                        // skipped when the gust reading is empty, even if a peak value exists.
                        if (sensor.getWindSpeedPeak() != null && !sensor.getWindSpeedPeak().isEmpty()) {
                            TextView sustainedView = (TextView) mainLayout.findViewById(R.id.dashboard_wind_sustained);
                            sustainedView.setText(sensor.getWindSpeedPeak() + " " + sensor.getChartUnit());
                        }
                    }
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_wind_direction))) {
                    // An abbreviation is required before anything is drawn, so a direction with
                    // degrees but no abbreviation leaves both the label and the pointer hidden.
                    if (sensor.getWindDirection() != null && sensor.getWindDirection().getAbbreviation() != null) {
                        TextView windDirectionView = (TextView) mainLayout.findViewById(R.id.dashboard_wind_direction);
                        windDirectionView.setText(sensor.getWindDirection().getAbbreviation());
                        ImageView windImage = (ImageView) mainLayout.findViewById(R.id.wind_compass_indicator);
                        // The pointer is turned from 0 to the direction's degrees about its own
                        // center (0.5, 0.5 relative to itself). A direction of 90 therefore points
                        // it a quarter turn clockwise.
                        Animation rotation = new RotateAnimation(0,
                                sensor.getWindDirection().getDirection(),
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        // With a 10 ms duration and fill-after enabled, the rotation appears
                        // almost at once and the image stays at its end angle. It works as a
                        // static rotation rather than a visible animation.
                        rotation.setDuration(10);
                        rotation.setFillAfter(true);
                        windImage.startAnimation(rotation);
                        windImage.setVisibility(View.VISIBLE);
                    }
                    // The outer pointer for the previous direction is drawn only when the current
                    // direction and its abbreviation are also present. A previous direction alone
                    // leaves it hidden.
                    if (sensor.getPreviousWindDirection() != null && sensor.getWindDirection() != null
                            && sensor.getWindDirection().getAbbreviation() != null) {
                        ImageView prevWindImage = (ImageView) mainLayout.findViewById(R.id.wind_compass_indicator_previous);
                        Animation rotationOuter = new RotateAnimation(0,
                                sensor.getPreviousWindDirection().getDirection(),
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        rotationOuter.setDuration(10);
                        rotationOuter.setFillAfter(true);
                        prevWindImage.startAnimation(rotationOuter);
                        prevWindImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Fills the temperature, humidity and feels-like tiles. It then always calls
     * updateSensorSummary for the summary tile, whether or not any of these sensors matched.
     */
    static void updateTemperatureHumidityViews(Context context, Device device, ConstraintLayout mainLayout, HostCallbacks hostCallbacks) {
        if (device != null) {
            for (Sensor sensor : device.getSensors()) {
                if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_temp_humidity))) {
                    TextView tempView = (TextView) mainLayout.findViewById(R.id.dashboard_temperature);
                    String value = sensor.getLastReadingValue();
                    if (value != null && !value.isEmpty()) {
                        // An empty array means "no fraction", so the decimal view stays hidden
                        // when the reading has no dot.
                        String[] decimalSplit = new String[0];
                        if (value.contains(".")) {
                            // String.split takes a regular expression, and a bare "." matches
                            // every character. Quoting makes it split only on the literal dot.
                            // "72.5" gives ["72", "5"], while "72." gives just ["72"] because
                            // split drops trailing empty strings.
                            decimalSplit = value.split(Pattern.quote("."));
                            if (decimalSplit.length > 0) {
                                value = decimalSplit[0];
                            }
                        }
                        tempView.setText(value);
                        // For "72.5" the main view shows "72" and this view shows ".5". For "-3"
                        // neither a split nor a decimal view is used.
                        if (decimalSplit.length > 1) {
                            TextView tempDecimalView = (TextView) mainLayout.findViewById(R.id.dashboard_temperature_decimal);
                            tempDecimalView.setVisibility(View.VISIBLE);
                            tempDecimalView.setText("." + decimalSplit[1]);
                        }
                        TextView unitView = (TextView) mainLayout.findViewById(R.id.dashboard_temperature_unit);
                        unitView.setVisibility(View.VISIBLE);
                        // The unit text comes from the temperature_unit_string format with the
                        // chart unit as its argument. The same format is used for the feels-like
                        // and summary units.
                        unitView.setText(String.format(context.getString(R.string.temperature_unit_string), sensor.getChartUnit()));
                        LayerDrawable drawable = getLayerDrawable((ImageView) mainLayout.findViewById(R.id.temperature_icon));
                        if (drawable != null) {
                            GradientDrawable gradientDrawable = (GradientDrawable) drawable.findDrawableByLayerId(R.id.icon_border);
                            // The border color is worked out from the full reading, not from the
                            // integer part shown in the main view. A reading of "72.5" is
                            // therefore colored as 72.5.
                            float temperatureValue = Float.valueOf(sensor.getLastReadingValue());
                            // Fahrenheit is detected by comparing the chart unit with a resource
                            // string, ignoring case. Any other unit is passed to the color lookup
                            // as not Fahrenheit.
                            boolean isFahrenheit = context.getString(R.string.sensor_dashboard_chart_unit_fahrenheit).equalsIgnoreCase(sensor.getChartUnit());

                            int color = WeatherUtils.getTemperatureColor(isFahrenheit, temperatureValue);
                            // The layer is mutated again so that setting the stroke changes only
                            // this icon's border.
                            gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
                            // The 7.5 dp stroke is converted to pixels for the current screen
                            // density and then truncated to an int. At density 2.0 it is 15 px,
                            // and at 1.5 it is 11.25, which becomes 11 px. The color argument is a
                            // color resource id, resolved through ContextCompat.
                            gradientDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, context.getResources().getDisplayMetrics()), ContextCompat.getColor(context, color));
                        }
                    }
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_humidity))) {
                    // Humidity is shown with a percent sign appended, so "45" becomes "45%". No
                    // unit view is involved.
                    TextView valueView = (TextView) mainLayout.findViewById(R.id.dashboard_humidity);
                    String value = sensor.getLastReadingValue();
                    if (!value.isEmpty()) {
                        valueView.setText(value + "%");
                    }
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_feels_like))) {
                    // Feels-like shows the raw reading as is, without the whole and decimal split
                    // used for the main temperature.
                    TextView valueView = (TextView) mainLayout.findViewById(R.id.dashboard_feels_like);
                    if (!sensor.getLastReadingValue().isEmpty()) {
                        valueView.setText(sensor.getLastReadingValue());
                        TextView unitView = (TextView) mainLayout.findViewById(R.id.dashboard_feels_like_unit);
                        unitView.setText(String.format(context.getString(R.string.temperature_unit_string), sensor.getChartUnit()));
                        unitView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Runs after the loop, so the summary tile is filled from the same sensor list once
            // all tiles above have been updated.
            updateSensorSummary(context, device, mainLayout);
        }
    }

    /**
     * Fills the daily light duration, the UV index with its colored border, and the light
     * intensity label and icon.
     */
    static void updateLightViews(Context context, Device device, ConstraintLayout mainLayout, HostCallbacks hostCallbacks) {
        if (device != null) {
            // A negative daily light value skips the duration view and leaves its text unchanged.
            if (device.getDailyMeasuredLight() >= 0) {
                TextView measuredLightView = (TextView) mainLayout.findViewById(R.id.measured_light);
                try {
                    // measured light is given in seconds; shown as hours and minutes
                    int minutes = Math.round(device.getDailyMeasuredLight() / 60);
                    // Example: 5400 seconds give 90 minutes, which become 1 hour and 30 minutes
                    // for the format string.
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    measuredLightView.setText(String.format(context.getString(R.string.dashboard_light_format_string), hours, minutes));
                } catch (NumberFormatException ex) {
                    // On a parse failure the duration text is cleared rather than left stale.
                    Log.e(context.getString(R.string.app_name_full), "Unable to parse measured light value: " + device.getDailyMeasuredLight());
                    measuredLightView.setText("");
                }
            }

            for (Sensor sensor : device.getSensors()) {
                // The UV reading is shown as text, and its numeric value picks a border color
                // resource through WeatherUtils.getUvColor.
                if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_uv_index))) {
                    if (!sensor.getLastReadingValue().isEmpty()) {
                        TextView uvView = (TextView) mainLayout.findViewById(R.id.dashboard_uv);
                        uvView.setText(sensor.getLastReadingValue());
                        LayerDrawable drawable = getLayerDrawable((ImageView) mainLayout.findViewById(R.id.uv_index_icon));
                        if (drawable != null) {
                            GradientDrawable gradientDrawable = (GradientDrawable) drawable.findDrawableByLayerId(R.id.icon_border);
                            int uvPastelIconColor = WeatherUtils.getUvColor(Float.valueOf(sensor.getLastReadingValue()));
                            gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
                            gradientDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, context.getResources().getDisplayMetrics()), ContextCompat.getColor(context, uvPastelIconColor));
                        }
                    }
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_light_intensity))) {
                    // The intensity reading must parse as a whole number with Long.valueOf. A
                    // value such as "120.5" takes the catch path below.
                    String value = sensor.getLastReadingValue();
                    if (value != null && !value.isEmpty()) {
                        TextView lightIntensityLabel = (TextView) mainLayout.findViewById(R.id.light_intensity_label);
                        ImageView lightIcon = (ImageView) mainLayout.findViewById(R.id.light_intensity_icon);
                        try {
                            Long intensity = Long.valueOf(value);
                            // The label is computed first because the icon is chosen from the
                            // label, not from the number itself.
                            final String intensityLabel = WeatherUtils.getLightIntensityLabel(intensity, context);
                            Drawable lightIconDrawable = WeatherUtils.getLightIntensityIcon(intensityLabel, context);
                            // Each slash in the label becomes a slash, a space and a newline, so a
                            // label made of two parts joined by "/" wraps onto two lines.
                            lightIntensityLabel.setText(intensityLabel.replace("/", "/ \n"));
                            // The icon is set to INVISIBLE rather than GONE, so it keeps its place
                            // in the layout when there is no drawable.
                            if (lightIconDrawable != null) {
                                lightIcon.setImageDrawable(lightIconDrawable);
                                lightIcon.setVisibility(View.VISIBLE);
                            } else {
                                lightIcon.setVisibility(View.INVISIBLE);
                            }
                        } catch (NumberFormatException ex) {
                            // A reading that cannot be parsed clears the label and hides the icon,
                            // so an old value is not left on screen.
                            Log.e(context.getString(R.string.app_name_full), "Unable to parse light intensity value: " + value);
                            lightIntensityLabel.setText("");
                            lightIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the current rain, monthly rain, total rain and days-since-last-rain tiles. The last
     * two take their dates from metadata, read in the given time zone.
     */
    static void updateRainViews(Context context, Device device, ConstraintLayout mainLayout, DashboardMetadata metadata, String timeZone, HostCallbacks hostCallbacks) {
        if (device != null) {
            for (Sensor sensor : device.getSensors()) {
                if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_rain))) {
                    if (!sensor.getLastReadingValue().isEmpty()) {
                        TextView rainView = (TextView) mainLayout.findViewById(R.id.dashboard_rainfall);
                        // The raw reading is shown before any parsing, so a non-numeric value
                        // still appears, just without a border color.
                        rainView.setText(sensor.getLastReadingValue());
                        try {
                            float rainValue = Float.valueOf(sensor.getLastReadingValue());
                            // Only a strictly positive amount sets the rain_moderate border. A
                            // reading of 0 leaves the border as it was, including a color set by
                            // an earlier update.
                            if (rainValue > 0f) {
                                LayerDrawable rainDrawable = getLayerDrawable((ImageView) mainLayout.findViewById(R.id.rain_circle));
                                if (rainDrawable != null) {
                                    GradientDrawable gradientDrawable = (GradientDrawable) rainDrawable.findDrawableByLayerId(R.id.icon_border);
                                    gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
                                    gradientDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, context.getResources().getDisplayMetrics()), ContextCompat.getColor(context, R.color.rain_moderate));
                                }
                            }
                        } catch (NumberFormatException ex) {
                            Log.e(context.getString(R.string.app_name_full), "Error parsing rain value for elite dashboard");
                        }
                        TextView rainUnitView = (TextView) mainLayout.findViewById(R.id.dashboard_rainfall_unit);
                        rainUnitView.setVisibility(View.VISIBLE);
                        // The unit "in" in any letter case is replaced with the unit_inches string
                        // resource. Every other unit is shown as the sensor reports it.
                        String unit = sensor.getChartUnit();
                        if (sensor.getChartUnit().equalsIgnoreCase("in")) {
                            unit = context.getString(R.string.unit_inches);
                        }
                        rainUnitView.setText(unit);
                    }
                    // Monthly rain is handled even when the current reading is empty, because this
                    // check sits outside the reading check.
                    if (metadata != null && metadata.getMonthlyRain() != null) {
                        // The metadata value is looked up with the upper-cased chart unit but
                        // shown with the unit in its original case. A negative result leaves the
                        // view unchanged.
                        float monthlyRainValue = metadata.getMonthlyRain().getRawValue(sensor.getChartUnit().toUpperCase());
                        if (monthlyRainValue >= 0) {
                            TextView monthlyRainView = (TextView) mainLayout.findViewById(R.id.dashboard_monthly_rainfall);
                            monthlyRainView.setText(monthlyRainValue + " " + sensor.getChartUnit());
                            int defaultSizePixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, context.getResources().getDisplayMetrics());
                            // shrink the text for large values while it still has its default size
                            if (monthlyRainValue > 99.9f && monthlyRainView.getTextSize() == defaultSizePixel) {
                                // For example, 123.4 exceeds 99.9, so the text drops from 18 sp to
                                // 13 sp; setTextSize with a bare number uses sp units.
                                monthlyRainView.setTextSize(13f);
                            }
                        }
                    }
                } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_rain_total))) {
                    // Total rain is shown as the reading, a space, the chart unit and the
                    // dashboard_total_rainfall_suffix string joined together.
                    TextView totalRainView = (TextView) mainLayout.findViewById(R.id.dashboard_rain_total);
                    if (sensor.getLastReadingValue() != null && !sensor.getLastReadingValue().isEmpty()) {
                        totalRainView.setText(sensor.getLastReadingValue() + " " + sensor.getChartUnit() + context.getString(R.string.dashboard_total_rainfall_suffix));
                    }
                }
            }

            // Days since last rain is computed once after the sensor loop, only when metadata
            // holds a non-empty last-rain date.
            if (metadata != null && metadata.getLastRainDate() != null && !metadata.getLastRainDate().isEmpty()) {
                TextView daysSinceValueView = (TextView) mainLayout.findViewById(R.id.dashboard_days_since_value);
                // Both calendars use the same time zone id, so day-of-year and year are compared
                // in the same local calendar.
                Calendar lastRainCalendar = DateFormats.parseIsoDateTime(timeZone, metadata.getLastRainDate());
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
                int daysSince;
                // across years, every year is counted with its actual number of days
                if (now.get(Calendar.YEAR) == lastRainCalendar.get(Calendar.YEAR)) {
                    // Within one year this is a plain difference: day 200 against day 195 gives 5,
                    // and rain earlier today gives 0.
                    daysSince = now.get(Calendar.DAY_OF_YEAR) - lastRainCalendar.get(Calendar.DAY_OF_YEAR);
                } else {
                    // Example: last rain on day 360 of a 365-day previous year, today day 5,
                    // gives 365 - 360 + 5 = 10.
                    daysSince = now.get(Calendar.DAY_OF_YEAR) - lastRainCalendar.get(Calendar.DAY_OF_YEAR);
                    // Adds the length of each year from the last-rain year up to, but not
                    // including, the current year, so a 366-day year counts as 366. A gap spanning
                    // two year boundaries adds two year lengths.
                    for (int year = lastRainCalendar.get(Calendar.YEAR); year < now.get(Calendar.YEAR); year++) {
                        daysSince += new GregorianCalendar(year, Calendar.JANUARY, 1).getActualMaximum(Calendar.DAY_OF_YEAR);
                    }
                }
                // The count is shown as a bare number, with no unit or label text.
                daysSinceValueView.setText(String.valueOf(daysSince));
            }
        }
    }

    /**
     * Fills the current pressure value with its unit and, when present, the pressure trend label
     * and icon.
     */
    static void updatePressureViews(Context context, Device device, ConstraintLayout mainLayout, HostCallbacks hostCallbacks) {
        if (device != null) {
            for (Sensor sensor : device.getSensors()) {
                if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_pressure))) {
                    TextView pressureView = (TextView) mainLayout.findViewById(R.id.dashboard_pressure_current);
                    String value = sensor.getLastReadingValue();
                    // An empty or null reading writes nothing, so the value and unit views keep
                    // their earlier content.
                    if (value == null || value.isEmpty()) {
                    } else {
                        try {
                            // When the reading cannot be parsed, value still holds the raw
                            // reading, which is then shown as is.
                            value = WeatherUtils.formatValue(sensor.getChartUnit(), Float.valueOf(sensor.getLastReadingValue()));
                        } catch (NumberFormatException ex) {
                            Log.e(context.getString(R.string.app_name_full), "Error formatting pressure data");
                        }
                        pressureView.setText(value);
                        TextView unitView = (TextView) mainLayout.findViewById(R.id.dashboard_pressure_current_unit);
                        unitView.setText(sensor.getChartUnit());
                        unitView.setVisibility(View.VISIBLE);
                    }
                    // The trend is checked on its own, so the trend label and icon can appear even
                    // when the pressure reading is empty.
                    if (sensor.getPressureTrend() != null && !sensor.getPressureTrend().isEmpty()) {
                        TextView trendLabelView = (TextView) mainLayout.findViewById(R.id.dashboard_pressure_trend_label);
                        trendLabelView.setVisibility(View.VISIBLE);
                        ImageView trendIconView = (ImageView) mainLayout.findViewById(R.id.dashboard_pressure_trend_icon);
                        trendIconView.setVisibility(View.VISIBLE);
                        trendLabelView.setText(WeatherUtils.getStatusText(context, sensor.getPressureTrend()));
                        trendIconView.setImageDrawable(WeatherUtils.getStatusIcon(context, sensor.getPressureTrend()));
                    }
                }
            }
        }
    }

    /**
     * Fills today's strike count, the time and date of the last strike with a border colored by
     * how recent it was, the distance to the closest strike, and the storm-active icon.
     */
    static void updateLightningViews(Context context, Device device, ConstraintLayout mainLayout, DashboardMetadata metadata, String timeZone, HostCallbacks hostCallbacks) {
        if (device != null) {
            TextView dateView = (TextView) mainLayout.findViewById(R.id.last_strike_date);
            TextView timeView = (TextView) mainLayout.findViewById(R.id.last_strike_time);

            // This is the current moment in the given zone. It is used both for the age of the
            // last strike and for deciding whether that strike happened today.
            Calendar now = new GregorianCalendar(TimeZone.getTimeZone(timeZone));

            TextView totalStrikeView = (TextView) mainLayout.findViewById(R.id.todays_total_strikes_value);
            // A negative strike count leaves the total view unchanged. Zero is shown as "0".
            if (device.getDailyTotalStrikes() >= 0) {
                totalStrikeView.setText(String.valueOf(device.getDailyTotalStrikes()));
            }

            if (metadata != null) {
                // Everything below, including the distance and storm icon loops, runs only when
                // metadata is not null.
                if (metadata.getLastStrikeTimestamp() != null && !metadata.getLastStrikeTimestamp().isEmpty()) {
                    Calendar strikeDate = DateFormats.parseIsoDateTime(timeZone, metadata.getLastStrikeTimestamp());
                    String lastStrikeStr = DateFormats.formatDateTimeParts(context, strikeDate.getTime(), false, false, true, timeZone);
                    // The formatted time is split on runs of whitespace. A string such as "3:45
                    // PM" puts "3:45" in the time view and "PM" in the period view. Any further
                    // tokens are ignored.
                    String[] segments = lastStrikeStr.split("\\s+");
                    timeView.setText(segments[0]);
                    if (segments.length > 1) {
                        TextView periodView = (TextView) mainLayout.findViewById(R.id.last_strike_period);
                        periodView.setText(segments[1]);
                    }

                    // border color depends on how long ago the last strike was (10, 20, 30 minutes)
                    long diff = now.getTimeInMillis() - strikeDate.getTimeInMillis();
                    LayerDrawable lightningCircle = getLayerDrawable((ImageView) mainLayout.findViewById(R.id.last_strike_circle));
                    if (lightningCircle != null) {
                        GradientDrawable gradientDrawable = (GradientDrawable) lightningCircle.findDrawableByLayerId(R.id.icon_border);
                        int color;
                        // The diff is in milliseconds. 600000, 1200000 and 1800000 are 10, 20 and
                        // 30 minutes, so a strike 15 minutes old (900000) gets the second pastel.
                        // A negative diff, a strike stamped after now, also falls into the first
                        // band.
                        if (diff <= 600000) {
                            color = R.color.lightning_last_hour_pastel1;
                        } else if (diff <= 1200000) {
                            color = R.color.lightning_last_hour_pastel2;
                        } else if (diff <= 1800000) {
                            color = R.color.lightning_last_hour_pastel3;
                        } else {
                            color = R.color.lightning_today_pastel;
                        }
                        // Mutating the border layer keeps this color change from reaching other
                        // icons that share the drawable.
                        gradientDrawable = (GradientDrawable) gradientDrawable.mutate();
                        gradientDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.5f, context.getResources().getDisplayMetrics()), ContextCompat.getColor(context, color));
                    }

                    // Both year and day-of-year must match. Day 45 of last year is therefore shown
                    // as a slash-separated date rather than as "today".
                    if (strikeDate.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && strikeDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                        dateView.setText(context.getString(R.string.date_today));
                    } else {
                        dateView.setText(DateFormats.formatDateWithSeparator(context, strikeDate.getTime(), timeZone, "/"));
                    }
                }

                // Only wired sensors are searched here, and the loop stops at the first one whose
                // code matches distance to strike.
                for (Sensor sensor : device.getWiredSensors()) {
                    if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_distance_to_strike))) {
                        TextView strikeDistanceView = (TextView) mainLayout.findViewById(R.id.last_strike_distance_value);
                        // The sensor supplies only the unit. The distance itself comes from the
                        // metadata's closest strike, formatted in that unit.
                        if (sensor.getChartUnit() != null && !sensor.getChartUnit().isEmpty() && metadata.getClosestStrike() != null) {
                            String distanceValue = metadata.getClosestStrike().getFormattedValue(sensor.getChartUnit());
                            // A raw distance of 0 or less leaves the view unchanged even when a
                            // formatted string exists. The shown text is lower-cased.
                            if (distanceValue != null && !distanceValue.isEmpty() && metadata.getClosestStrike().getRawValue(sensor.getChartUnit()) > 0) {
                                strikeDistanceView.setText(distanceValue.toLowerCase());
                            }
                        }
                        break;
                    }
                }

                // The storm-active sensor is searched in the regular sensor list, and only the
                // first match is used.
                for (Sensor sensor : device.getSensors()) {
                    if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_storm_active))) {
                        ImageView lightningIcon = (ImageView) mainLayout.findViewById(R.id.lightning_icon);
                        // Only a reading of exactly "1" counts as active. Any other non-empty
                        // value, an empty value or null shows the flash-off icon.
                        if (sensor.getLastReadingValue() != null && !sensor.getLastReadingValue().isEmpty() && sensor.getLastReadingValue().equalsIgnoreCase("1")) {
                            lightningIcon.setImageResource(R.drawable.ic_baseline_flash_on_dashboard_24);
                            DrawableCompat.setTint(lightningIcon.getDrawable(), ContextCompat.getColor(context, R.color.lightning_last_hour_pastel2));
                            // Tapping the active icon opens the alert dialog. The lambda captures
                            // the context passed to this call.
                            lightningIcon.setOnClickListener(v -> showOkDialog(context, v));
                        } else {
                            lightningIcon.setImageResource(R.drawable.ic_baseline_flash_off_dashboard_24);
                            // The inactive tint comes from a theme attribute, resolved to a color
                            // resource through hostCallbacks. This is the one place where
                            // hostCallbacks is used.
                            DrawableCompat.setTint(lightningIcon.getDrawable(), ContextCompat.getColor(context, (hostCallbacks.getColorResFromAttr(R.attr.secondaryAccentColorRes))));
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * Fills the summary tile from the first sensor in list order that is temperature, outdoor
     * temperature or soil temperature with a non-empty reading. List order decides, not the order
     * of the checks. The device must not be null.
     */
    private static void updateSensorSummary(Context context, Device device, ConstraintLayout mainLayout) {
        TextView summaryTitleView = (TextView) mainLayout.findViewById(R.id.temperature_summary_title);
        TextView summaryValueView = (TextView) mainLayout.findViewById(R.id.temperature_summary_value);
        TextView summaryUnitView = (TextView) mainLayout.findViewById(R.id.temperature_summary_unit);
        // Sensors whose reading is empty are skipped, so an empty temperature lets a later outdoor
        // or soil sensor fill the tile. With no match at all, the three views are left unchanged.
        for (Sensor sensor : device.getSensors()) {
            if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_temperature)) && !sensor.getLastReadingValue().isEmpty()) {
                summaryTitleView.setText(context.getString(R.string.sensor_dashboard_title_temperature));
                summaryValueView.setText(sensor.getLastReadingValue());
                summaryUnitView.setText(String.format(context.getString(R.string.temperature_unit_string), sensor.getChartUnit()));
                summaryUnitView.setVisibility(View.VISIBLE);
                break;
            } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_outdoor_temp)) && !sensor.getLastReadingValue().isEmpty()) {
                summaryTitleView.setText(context.getString(R.string.sensor_dashboard_title_outdoor_temp));
                summaryValueView.setText(sensor.getLastReadingValue());
                summaryUnitView.setText(String.format(context.getString(R.string.temperature_unit_string), sensor.getChartUnit()));
                summaryUnitView.setVisibility(View.VISIBLE);
                break;
            } else if (sensor.getSensorCode().equalsIgnoreCase(context.getString(R.string.sensor_dashboard_title_soil_temp)) && !sensor.getLastReadingValue().isEmpty()) {
                summaryTitleView.setText(context.getString(R.string.sensor_dashboard_title_soil_temp));
                summaryValueView.setText(sensor.getLastReadingValue());
                summaryUnitView.setText(String.format(context.getString(R.string.temperature_unit_string), sensor.getChartUnit()));
                summaryUnitView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

}
