/*
 * Prepares sensor channels for charting. It formats a plotted value for a device channel, groups a
 * model's sensors into named display channels, picks series colours, shortens labels, and chooses
 * label width and spacing. It also answers per-model yes/no questions about a channel. Every
 * branch is chosen by comparing a model string, case-insensitively, with a string resource, so the
 * resource text decides which branch a device takes. String channel numbers are matched literally,
 * so "07" never takes the path that "7" does. The class keeps no state, and its static methods can
 * be called in any order; hasTenthsPrecision serves formatChannelValue by reading the device's
 * sensor list.
 */
package app.chart;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartDisplayChannel;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.ui.WeatherUtils;

/**
 * Static helpers only. Each method builds its result from its arguments and resources alone, so
 * results never depend on earlier calls.
 */
public class ChannelHelper {

    /**
     * Builds the text for one chart value y on channel selectedChannel of a device, choosing the
     * rule by the device's model code and then the channel string. tempFormat is appended in lower
     * case as a unit suffix on many branches. A model or channel with no matching case falls
     * through to the rounded integer at the end, so a new channel shows as a whole number until a
     * case is added here.
     */
    public static String formatChannelValue(Context context, String selectedChannel, Device device, float y, String tempFormat) {

        // A fixed two-decimal pattern with at least one integer digit: 3.14159 gives "3.14", 0.5
        // gives "0.50" and 12 gives "12.00". DecimalFormat rounds half-even by default.
        DecimalFormat dec = new DecimalFormat("##0.00");
        // The model code is compared with each resource in turn, and the first match wins; the
        // branches do not overlap, so their order only matters if two resources ever hold the same
        // text.
        if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_pretium))) {
            switch (selectedChannel) {
                case "1":
                case "5":
                case "6":
                case "7":
                case "8":
                    // Long.valueOf parses the channel string to find the sensor whose channel has
                    // that number. It is safe on these cases because every label here is numeric.
                    // If that sensor does not show tenths, or no sensor has this channel, the
                    // value is rounded. For example, y = 21.6 gives "22", and otherwise it gives
                    // "21.6".
                    if (!hasTenthsPrecision(device, Long.valueOf(selectedChannel))) {
                        return String.valueOf(Math.round(y));
                    }
                    return String.valueOf(y);
                case "2":
                    // The cast truncates toward zero, so 45.9 shows as "45%". It does not round up
                    // to 46.
                    return (int) y + "%";
                case "3":
                case "12":
                    // The regex removes the dot and every digit after it, which truncates rather
                    // than rounds: y = 23.7 becomes "23", followed by a space and the lower-cased
                    // tempFormat.
                    return String.valueOf(y).replaceAll("\\.\\d*", "") + " " + tempFormat.toLowerCase();
                case "9":
                    // The digits come from WeatherUtils.formatValue with the same tempFormat. This
                    // class adds only the space and the lower-case suffix.
                    return WeatherUtils.formatValue(tempFormat, y) + " " + tempFormat.toLowerCase();
                case "11":
                    // Two fixed decimals followed by the unit, for example y = 1.257 gives "1.26 "
                    // plus the lower-cased tempFormat.
                    return dec.format(y) + " " + tempFormat.toLowerCase();
            }
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_atlas))) {
            // Same rule shapes as the previous model, but the channel numbers map differently.
            // Channel "4" here uses sensor precision, and "8", "11" and "12" are absent, so they
            // fall to the final rounding.
            switch (selectedChannel) {
                case "1":
                case "4":
                case "5":
                case "6":
                case "7":
                    if (!hasTenthsPrecision(device, Long.valueOf(selectedChannel))) {
                        return String.valueOf(Math.round(y));
                    }
                    return String.valueOf(y);
                case "2":
                    return (int) y + "%";
                case "3":
                    return String.valueOf(y).replaceAll("\\.\\d*", "") + " " + tempFormat.toLowerCase();
                case "9":
                    return WeatherUtils.formatValue(tempFormat, y) + " " + tempFormat.toLowerCase();
            }
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_battery))) {
            // This branch covers only three precision channels, percent on "2" and the shared "9"
            // format. Any other channel is rounded at the end.
            switch (selectedChannel) {
                case "1":
                case "3":
                case "4":
                    if (!hasTenthsPrecision(device, Long.valueOf(selectedChannel))) {
                        return String.valueOf(Math.round(y));
                    }
                    return String.valueOf(y);
                case "2":
                    return (int) y + "%";
                case "9":
                    return WeatherUtils.formatValue(tempFormat, y) + " " + tempFormat.toLowerCase();
            }
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_osprey))) {
            // Here "6" is shown as a truncated percentage alongside "2", unlike the models above,
            // where "6" follows sensor precision.
            switch (selectedChannel) {
                case "1":
                case "4":
                case "5":
                    if (!hasTenthsPrecision(device, Long.valueOf(selectedChannel))) {
                        return String.valueOf(Math.round(y));
                    }
                    return String.valueOf(y);
                case "2":
                case "6":
                    return (int) y + "%";
                case "9":
                    return WeatherUtils.formatValue(tempFormat, y) + " " + tempFormat.toLowerCase();
            }
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_wtt))) {
            // Percent applies to "2" and "8". Channel "5" is not listed, so it falls through to
            // the whole-number fallback.
            switch (selectedChannel) {
                case "1":
                case "3":
                case "4":
                case "6":
                case "7":
                    if (!hasTenthsPrecision(device, Long.valueOf(selectedChannel))) {
                        return String.valueOf(Math.round(y));
                    }
                    return String.valueOf(y);
                case "2":
                case "8":
                    return (int) y + "%";
                case "9":
                    return WeatherUtils.formatValue(tempFormat, y) + " " + tempFormat.toLowerCase();
            }
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_notus))) {
            // Channel "1" is always shown with two decimals and the unit, never through
            // hasTenthsPrecision.
            switch (selectedChannel) {
                case "1":
                    return dec.format(y) + " " + tempFormat.toLowerCase();
                case "9":
                    return WeatherUtils.formatValue(tempFormat, y) + " " + tempFormat.toLowerCase();
            }
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_lightning_blynk)) ||
        device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
            // Both lightning model codes share this table. It has the widest set of channels,
            // including "19" on the precision path and "20" as a percentage.
            switch (selectedChannel) {
                case "1":
                case "5":
                case "6":
                case "7":
                case "8":
                case "19":
                    if (!hasTenthsPrecision(device, Long.valueOf(selectedChannel))) {
                        return String.valueOf(Math.round(y));
                    }
                    return String.valueOf(y);
                case "2":
                case "20":
                    return (int) y + "%";
                case "3":
                case "12":
                    return String.valueOf(y).replaceAll("\\.\\d*", "") + " " + tempFormat.toLowerCase();
                case "9":
                    return WeatherUtils.formatValue(tempFormat, y) + " " + tempFormat.toLowerCase();
                case "10":
                    // The minute identifier is appended straight after the lower-case unit, with
                    // no space between them.
                    return dec.format(y) + " " + tempFormat.toLowerCase() + context.getString(R.string.identifier_minute);
                case "11":
                    return dec.format(y) + " " + tempFormat.toLowerCase();
                case "14":
                    // Math.round rounds half up, so y = 12.5 shows as "13" followed by the short
                    // mph string. That differs from the truncating casts used for percentages.
                    return (int) Math.round(y) + " " + context.getString(R.string.sharder_mph_short);
                case "15":
                    // Channel "15" prints the raw float form with no unit. A whole value therefore
                    // keeps its trailing ".0", for example "7.0".
                    return String.valueOf(y);
                case "16":
                    // The value is truncated to an int before the inch string, so y = 2.8 shows
                    // "2".
                    return (int) y + " " + context.getString(R.string.watermark_inch);
                case "17":
                    return (int) y + " " + tempFormat.toLowerCase();
            }
        } else if (device.getModelCode().equalsIgnoreCase(context.getString(R.string.model_aurora))) {
            switch (selectedChannel) {
                case "1":
                case "3":
                case "4":
                    if (!hasTenthsPrecision(device, Long.valueOf(selectedChannel))) {
                        return String.valueOf(Math.round(y));
                    }
                    return String.valueOf(y);
                case "2":
                    return (int) y + "%";
                case "6":
                    return (int) y + " " + context.getString(R.string.watermark_inch);
                case "7":
                    return (int) y + " " + tempFormat.toLowerCase();
                case "9":
                    return WeatherUtils.formatValue(tempFormat, y) + " " + tempFormat.toLowerCase();
            }
        }
        // Fallback for any unmatched model or channel. For example, y = 9.5 gives "10", and y =
        // -9.5 gives "-9", because Math.round rounds half up toward positive infinity.
        return String.valueOf(Math.round(y));
    }

    /**
     * Creates the display groups for a model in a fixed order, which is the order returned. It
     * then drops each sensor into a group by its channel number. Sensors whose channel is not
     * listed for the model go into no group. An unknown model returns an empty list. Groups are
     * added to the list before they are filled, and each group is the same object the local
     * variable refers to, so later adds to includedChannels show in the returned list. Groups stay
     * in the list even when empty unless a branch removes them.
     */
    static List<ChartDisplayChannel> buildChannels(Context context, String model, String variant, List<Sensor> sensors) {

        List<ChartDisplayChannel> channels = new ArrayList<>();

        //Add Display Channels
        if (model.equalsIgnoreCase(context.getString(R.string.model_pretium))) {
            ChartDisplayChannel indoorTemp = new ChartDisplayChannel(context.getString(R.string.identifier_temperature));
            channels.add(indoorTemp);
            ChartDisplayChannel feel = new ChartDisplayChannel(context.getString(R.string.identifier_feel));
            channels.add(feel);
            ChartDisplayChannel humidity = new ChartDisplayChannel(context.getString(R.string.identifier_humidity));
            channels.add(humidity);
            ChartDisplayChannel rain = new ChartDisplayChannel(context.getString(R.string.identifier_rain));
            channels.add(rain);
            ChartDisplayChannel wind = new ChartDisplayChannel(context.getString(R.string.identifier_wind));
            channels.add(wind);
            ChartDisplayChannel barometer = new ChartDisplayChannel(context.getString(R.string.identifier_barometer));
            channels.add(barometer);
            // Several channels can feed one group. For example, a sensor on channel 1 and another
            // on channel 6 both end up under the temperature group, in the order they appear in
            // sensors.
            for (Sensor sensor : sensors) {
                switch (sensor.getChannel()) {
                    case 1:
                    case 6:
                        indoorTemp.includedChannels.add(sensor);
                        break;
                    case 2:
                        humidity.includedChannels.add(sensor);
                        break;
                    case 3:
                    case 12:
                        wind.includedChannels.add(sensor);
                        break;
                    case 5:
                    case 7:
                    case 8:
                        feel.includedChannels.add(sensor);
                        break;
                    case 9:
                        barometer.includedChannels.add(sensor);
                        break;
                    case 11:
                        rain.includedChannels.add(sensor);
                        break;
                }
            }
        } else if (model.equalsIgnoreCase(context.getString(R.string.model_atlas))) {
            ChartDisplayChannel indoorTemp = new ChartDisplayChannel(context.getString(R.string.identifier_temperature));
            channels.add(indoorTemp);
            ChartDisplayChannel feel = new ChartDisplayChannel(context.getString(R.string.identifier_feel));
            channels.add(feel);
            ChartDisplayChannel humidity = new ChartDisplayChannel(context.getString(R.string.identifier_humidity));
            channels.add(humidity);
            ChartDisplayChannel wind = new ChartDisplayChannel(context.getString(R.string.identifier_wind));
            channels.add(wind);
            ChartDisplayChannel barometer = new ChartDisplayChannel(context.getString(R.string.identifier_barometer));
            channels.add(barometer);
            for (Sensor sensor : sensors) {
                switch (sensor.getChannel()) {
                    case 1:
                    case 5:
                        indoorTemp.includedChannels.add(sensor);
                        break;
                    case 2:
                        humidity.includedChannels.add(sensor);
                        break;
                    case 3:
                    case 10:
                        wind.includedChannels.add(sensor);
                        break;
                    case 4:
                    case 6:
                    case 7:
                        feel.includedChannels.add(sensor);
                        break;
                    case 9:
                        barometer.includedChannels.add(sensor);
                        break;
                }
            }
        } else if (model.equalsIgnoreCase(context.getString(R.string.model_battery))) {
            ChartDisplayChannel indoorTemp = new ChartDisplayChannel(context.getString(R.string.identifier_temperature));
            channels.add(indoorTemp);
            ChartDisplayChannel humidity = new ChartDisplayChannel(context.getString(R.string.identifier_humidity));
            channels.add(humidity);
            ChartDisplayChannel barometer = new ChartDisplayChannel(context.getString(R.string.identifier_barometer));
            channels.add(barometer);
            for (Sensor sensor : sensors) {
                switch (sensor.getChannel()) {
                    case 1:
                        indoorTemp.includedChannels.add(sensor);
                        break;
                    case 2:
                        humidity.includedChannels.add(sensor);
                        break;
                    case 3:
                        // A channel 3 sensor joins the temperature group only when variant matches
                        // the battery_atlas_remote resource. With any other variant it is silently
                        // left out.
                        if (variant.equalsIgnoreCase(context.getString(R.string.battery_atlas_remote))) {
                            indoorTemp.includedChannels.add(sensor);
                        }
                        break;
                    case 9:
                        barometer.includedChannels.add(sensor);
                        break;
                }
            }
        } else if (model.equalsIgnoreCase(context.getString(R.string.model_osprey))) {
            ChartDisplayChannel indoorTemp = new ChartDisplayChannel(context.getString(R.string.identifier_temperature));
            channels.add(indoorTemp);
            ChartDisplayChannel wet = new ChartDisplayChannel(context.getString(R.string.identifier_wet));
            channels.add(wet);
            ChartDisplayChannel humidity = new ChartDisplayChannel(context.getString(R.string.identifier_humidity));
            channels.add(humidity);
            ChartDisplayChannel wetness = new ChartDisplayChannel(context.getString(R.string.identifier_wetness));
            channels.add(wetness);
            ChartDisplayChannel barometer = new ChartDisplayChannel(context.getString(R.string.identifier_barometer));
            channels.add(barometer);
            for (Sensor sensor : sensors) {
                switch (sensor.getChannel()) {
                    case 1:
                        indoorTemp.includedChannels.add(sensor);
                        break;
                    case 2:
                        humidity.includedChannels.add(sensor);
                        break;
                    case 4:
                    case 5:
                        wet.includedChannels.add(sensor);
                        break;
                    case 6:
                        wetness.includedChannels.add(sensor);
                        break;
                    case 9:
                        barometer.includedChannels.add(sensor);
                        break;
                }
            }
            // Wet and wetness groups are kept only if some sensor fed them, so a station without
            // those channels shows just temperature, humidity and barometer.
            if (wet.includedChannels.isEmpty()) {
                channels.remove(wet);
            }
            if (wetness.includedChannels.isEmpty()) {
                channels.remove(wetness);
            }
        } else if (model.equalsIgnoreCase(context.getString(R.string.model_wtt))) {
            ChartDisplayChannel indoorTemp = new ChartDisplayChannel(context.getString(R.string.identifier_temperature));
            channels.add(indoorTemp);
            ChartDisplayChannel wet = new ChartDisplayChannel(context.getString(R.string.identifier_wet));
            channels.add(wet);
            ChartDisplayChannel humidity = new ChartDisplayChannel(context.getString(R.string.identifier_humidity));
            channels.add(humidity);
            ChartDisplayChannel wetness = new ChartDisplayChannel(context.getString(R.string.identifier_wetness));
            channels.add(wetness);
            ChartDisplayChannel barometer = new ChartDisplayChannel(context.getString(R.string.identifier_barometer));
            channels.add(barometer);
            for (Sensor sensor : sensors) {
                switch (sensor.getChannel()) {
                    case 1:
                    case 3:
                        indoorTemp.includedChannels.add(sensor);
                        break;
                    case 2:
                        humidity.includedChannels.add(sensor);
                        break;
                    case 6:
                    case 7:
                        wet.includedChannels.add(sensor);
                        break;
                    case 8:
                        wetness.includedChannels.add(sensor);
                        break;
                    case 9:
                        barometer.includedChannels.add(sensor);
                        break;
                }
            }
            if (wet.includedChannels.isEmpty()) {
                channels.remove(wet);
            }
            if (wetness.includedChannels.isEmpty()) {
                channels.remove(wetness);
            }
        } else if (model.equalsIgnoreCase(context.getString(R.string.model_notus))) {
            // Only two groups exist for this model. Channel 1 goes to rain and channel 9 to
            // barometer, and every other channel is ignored.
            ChartDisplayChannel rain = new ChartDisplayChannel(context.getString(R.string.identifier_rain));
            channels.add(rain);
            ChartDisplayChannel barometer = new ChartDisplayChannel(context.getString(R.string.identifier_barometer));
            channels.add(barometer);
            for (Sensor sensor : sensors) {
                switch (sensor.getChannel()) {
                    case 1:
                        rain.includedChannels.add(sensor);
                        break;
                    case 9:
                        barometer.includedChannels.add(sensor);
                        break;
                }
            }
        } else if (model.equalsIgnoreCase(context.getString(R.string.model_lightning_blynk)) ||
        model.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
            ChartDisplayChannel indoorTemp = new ChartDisplayChannel(context.getString(R.string.identifier_temperature));
            channels.add(indoorTemp);
            ChartDisplayChannel feel = new ChartDisplayChannel(context.getString(R.string.identifier_feel));
            channels.add(feel);
            ChartDisplayChannel humidity = new ChartDisplayChannel(context.getString(R.string.identifier_humidity));
            channels.add(humidity);
            ChartDisplayChannel rain = new ChartDisplayChannel(context.getString(R.string.identifier_rain));
            channels.add(rain);
            ChartDisplayChannel level = new ChartDisplayChannel(context.getString(R.string.identifier_level));
            channels.add(level);
            ChartDisplayChannel wind = new ChartDisplayChannel(context.getString(R.string.identifier_wind));
            channels.add(wind);
            ChartDisplayChannel uv = new ChartDisplayChannel(context.getString(R.string.identifier_uv));
            channels.add(uv);
            ChartDisplayChannel distance = new ChartDisplayChannel(context.getString(R.string.identifier_distance));
            channels.add(distance);
            ChartDisplayChannel batteryDischarge = new ChartDisplayChannel(context.getString(R.string.identifier_battery_discharge_short));
            channels.add(batteryDischarge);
            ChartDisplayChannel barometer = new ChartDisplayChannel(context.getString(R.string.identifier_barometer));
            channels.add(barometer);
            // The group order above is fixed for both lightning models. Soil temperature and kp
            // groups are appended after barometer only when a matching sensor is met, so they come
            // last.
            for (Sensor sensor : sensors) {
                switch (sensor.getChannel()) {
                    case 1:
                    case 6:
                        indoorTemp.includedChannels.add(sensor);
                        break;
                    case 2:
                        humidity.includedChannels.add(sensor);
                        break;
                    case 3:
                    case 12:
                        wind.includedChannels.add(sensor);
                        break;
                    case 5:
                    case 7:
                    case 8:
                        feel.includedChannels.add(sensor);
                        break;
                    case 9:
                        barometer.includedChannels.add(sensor);
                        break;
                    case 10:
                        // Channel 10 feeds rain only for the lightning_am model. For
                        // lightning_blynk it is dropped, while channel 11 feeds rain for both.
                        if (model.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
                            rain.includedChannels.add(sensor);
                        }
                        break;
                    case 11:
                        rain.includedChannels.add(sensor);
                        break;
                    case 13:
                        uv.includedChannels.add(sensor);
                        break;
                    case 14:
                        distance.includedChannels.add(sensor);
                        break;
                    case 15:
                        batteryDischarge.includedChannels.add(sensor);
                        break;
                    case 16:
                    case 17:
                        level.includedChannels.add(sensor);
                        break;
                    case 19:
                        if (model.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
                            // A new soil temperature group is created for every channel 19 sensor,
                            // not reused. Two such sensors therefore give two separate groups,
                            // each holding one sensor.
                            ChartDisplayChannel soilTemp = new ChartDisplayChannel(context.getString(R.string.identifier_soil_temp));
                            channels.add(soilTemp);
                            soilTemp.includedChannels.add(sensor);
                        }
                        break;
                    case 20:
                        if (model.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
                            // As with soil temperature, each channel 20 sensor on lightning_am
                            // gets its own kp group, appended at the current end of the list.
                            ChartDisplayChannel kp = new ChartDisplayChannel(context.getString(R.string.identifier_kp));
                            channels.add(kp);
                            kp.includedChannels.add(sensor);
                        }
                        break;
                }
            }
            //Remove unused
            if (level.includedChannels.isEmpty()) {
                // Only level is pruned for the lightning models. Uv, distance and battery
                // discharge stay in the list even when no sensor fed them.
                channels.remove(level);
            }
        } else if (model.equalsIgnoreCase(context.getString(R.string.model_aurora))) {
            // Aurora puts channels 6 and 7 under level and never removes that group, even when it
            // is empty.
            ChartDisplayChannel indoorTemp = new ChartDisplayChannel(context.getString(R.string.identifier_temperature));
            channels.add(indoorTemp);
            ChartDisplayChannel humidity = new ChartDisplayChannel(context.getString(R.string.identifier_humidity));
            channels.add(humidity);
            ChartDisplayChannel level = new ChartDisplayChannel(context.getString(R.string.identifier_level));
            channels.add(level);
            ChartDisplayChannel barometer = new ChartDisplayChannel(context.getString(R.string.identifier_barometer));
            channels.add(barometer);
            for (Sensor sensor : sensors) {
                switch (sensor.getChannel()) {
                    case 1:
                    case 3:
                        indoorTemp.includedChannels.add(sensor);
                        break;
                    case 2:
                        humidity.includedChannels.add(sensor);
                        break;
                    case 6:
                    case 7:
                        level.includedChannels.add(sensor);
                        break;
                    case 9:
                        barometer.includedChannels.add(sensor);
                        break;
                }
            }
        }
        return channels;
    }

    /**
     * Returns a label only when model equals the uv_index identifier. For any other value it
     * returns the empty string, whatever sValue holds.
     */
    public static String parseAndFormatValue(Context context, String model, String sValue) {
        //Handle UV value
        sValue = sValue != null ? sValue.replaceAll("[^\\d-]", "") : "";
        long lValue = 0;
        if (!sValue.isEmpty()) {
            try {
                // Text that is still not a valid long after stripping, such as "-" alone or "5-3",
                // throws here. The error is logged and lValue stays 0, so the UV label is then
                // built from 0.
                lValue = Long.valueOf(sValue);
            } catch (NumberFormatException e) {
                Log.e(context.getString(R.string.alert_error), "Error parsing chart value");
            }
        }
        if (model.equalsIgnoreCase(context.getString(R.string.identifier_uv_index))) {
            // The label text comes from WeatherUtils.getUvLabel for the parsed number.
            return WeatherUtils.getUvLabel(lValue, context);
        }
        return "";
    }

    /**
     * Maps a series index 0 to 3 to one of two palettes. alternate selects the chart_ colours and
     * otherwise the graph_ colours. Any other index, including negatives and 4 and above, returns
     * graph_blue whether or not alternate is set.
     */
    public static int getChannelColor(Context context, int color, boolean alternate) {
        switch (color) {
            case 0:
                if (alternate) {
                    return ContextCompat.getColor(context, R.color.chart_yellow);
                } else {
                    return ContextCompat.getColor(context, R.color.graph_blue);
                }
            case 1:
                if (alternate) {
                    return ContextCompat.getColor(context, R.color.chart_purple);
                } else {
                    return ContextCompat.getColor(context, R.color.graph_red);
                }
            case 2:
                if (alternate) {
                    return ContextCompat.getColor(context, R.color.chart_red);
                } else {
                    return ContextCompat.getColor(context, R.color.graph_green);
                }
            case 3:
                if (alternate) {
                    return ContextCompat.getColor(context, R.color.chart_orange);
                } else {
                    return ContextCompat.getColor(context, R.color.graph_pink);
                }
        }
        return ContextCompat.getColor(context, R.color.graph_blue);
    }

    /**
     * Shortens a long channel label to its compact resource text, matching case-insensitively. The
     * first matching branch wins, and a label that matches none is returned unchanged, so it is
     * always safe to pass any label through.
     */
    public static String getAlternateLabel(Context context, String sLabel) {
        if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_temperature))) {
            return context.getString(R.string.identifier_temp);
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_soil_one))) {
            return context.getString(R.string.name_soil_moisture);
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_pressure))) {
            return context.getString(R.string.identifier_barometer);
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_rainfall))) {
            return context.getString(R.string.identifier_rain);
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_extra_temperature))) {
            return context.getString(R.string.identifier_extra_temp);
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_soil_two))) {
            return context.getString(R.string.identifier_soil_two_short);
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_uv_index))) {
            return context.getString(R.string.identifier_uv);
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_strike_rate))) {
            return context.getString(R.string.identifier_distance);
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_battery_discharge_day))) {
            return context.getString(R.string.identifier_battery_discharge_short);
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_kp_index))) {
            return context.getString(R.string.identifier_kp);
        }
        return sLabel;
    }

    /**
     * Returns a width number for a channel label. A negative selectedChannel returns 14 before the
     * label is even checked. After that, the first matching group decides, so a label added to two
     * groups takes the earlier value. Unknown labels get 18.
     */
    public static int getLabelWidth(Context context, String sLabel, int selectedChannel) {
        if (selectedChannel < 0) {
            return 14;
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_battery_discharge_day))) {
            // The battery discharge label is wide only for low channel numbers. For example,
            // selectedChannel 3 gives 24 and 15 or above gives 14.
            return selectedChannel < 15 ? 24 : 14;
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_pressure)) ||
                sLabel.equalsIgnoreCase(context.getString(R.string.identifier_soil_two)) ||
                sLabel.equalsIgnoreCase(context.getString(R.string.identifier_kp_index))) {
            return 12;
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_strike_rate)) ||
                sLabel.equalsIgnoreCase(context.getString(R.string.identifier_extra_temperature)) ||
                sLabel.equalsIgnoreCase(context.getString(R.string.identifier_soil_one)) ||
                sLabel.equalsIgnoreCase(context.getString(R.string.identifier_rain_rate)) ||
                sLabel.equalsIgnoreCase(context.getString(R.string.identifier_rain_total))) {
            return 14;
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_wind_speed)) ||
                sLabel.equalsIgnoreCase(context.getString(R.string.identifier_dew_point)) ||
                sLabel.equalsIgnoreCase(context.getString(R.string.identifier_wind_gust)) ||
                sLabel.equalsIgnoreCase(context.getString(R.string.identifier_feels_like))) {
            return 16;
        } else {
            return 18;
        }
    }

    /**
     * Returns a spacing number for a label, with 24 for anything unmatched. The battery discharge
     * label gets 20 only when selectedChannel is 15 or more, or negative. For 0 to 14 none of the
     * later checks match it, so it gets 24.
     */
    public static int getLabelSpacing(Context context, String sLabel, int selectedChannel) {
        if ((sLabel.equalsIgnoreCase(context.getString(R.string.identifier_battery_discharge_day)) &&
        (selectedChannel >= 15 || selectedChannel < 0)) ||
        sLabel.equalsIgnoreCase(context.getString(R.string.identifier_pressure))) {
            return 20;
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_strike_rate))) {
            return 18;
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_uv_index))) {
            return 32;
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_battery_charge)) && selectedChannel < 0) {
            return 22;
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_extra_temperature))) {
            return 20;
        } else if (sLabel.equalsIgnoreCase(context.getString(R.string.identifier_wind_speed)) ||
        sLabel.equalsIgnoreCase(context.getString(R.string.identifier_soil_two))) {
            return 22;
        }
        return 24;
    }

    /**
     * Tells whether a channel should be treated as decimal for a model. selectedChannel is a
     * separate int from the channel string and gates some answers: only values above 15 enable
     * notus "1"/"2", pretium "10"/"11" and lightning "11"/"15". For example, lightning "11" with
     * selectedChannel 10 gives false, and with 16 gives true.
     */
    public static boolean isDecimalChannel(Context context, String channel, String sModel, int selectedChannel) {
        if (selectedChannel > 15) {
            if (sModel.equalsIgnoreCase(context.getString(R.string.model_notus))) {
                if (channel.equalsIgnoreCase("1") || channel.equalsIgnoreCase("2")) {
                    return true;
                }
            } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_pretium))) {
                if (channel.equalsIgnoreCase("10") || channel.equalsIgnoreCase("11")) {
                    return true;
                }
            }
        }
        // This check runs even after the first block, so a pretium or notus call that does not
        // match there reaches false at the end.
        if (sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_blynk)) || sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
            // Lightning channel "16" is decimal whatever selectedChannel is, unlike "11" and "15"
            // just below.
            if (channel.equalsIgnoreCase("16")) {
                return true;
            } else if (selectedChannel > 15) {
                if (channel.equalsIgnoreCase("11") || channel.equalsIgnoreCase("15")) {
                    return true;
                }
            }
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_aurora))) {
            // Aurora returns directly. Only channel "6" is decimal, with no selectedChannel gate.
            return channel.equalsIgnoreCase("6");
        }
        return false;
    }

    /**
     * True only for channel "15" on either lightning model. Every other model or channel gives
     * false.
     */
    public static boolean isFifteenChannel(Context context, String channel, String sModel) {
        return (sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_blynk)) ||
                sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) &&
                channel.equalsIgnoreCase("15");
    }

    /**
     * For notus only channel "1" counts, and the method returns at once. For pretium and both
     * lightning models only channel "11" counts, and every other model gives false.
     */
    public static boolean isCountChannel(Context context, String channel, String sModel) {
        if (sModel.equalsIgnoreCase(context.getString(R.string.model_notus))) {
            return (channel.equalsIgnoreCase("1"));
        }
        return ((sModel.equalsIgnoreCase(context.getString(R.string.model_pretium))) ||
                (sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_blynk))) ||
                (sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_am)))) &&
                channel.equalsIgnoreCase("11");
    }

    /**
     * Aurora flags channel "7". Lightning models always flag "17", but flag "10" only when
     * selectedChannel is above 15. Other models never flag a channel.
     */
    public static boolean isAlertChannel(Context context, String channel, String sModel, int selectedChannel) {
        if (sModel.equalsIgnoreCase(context.getString(R.string.model_aurora))) {
            return channel.equalsIgnoreCase("7");
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_blynk)) ||
        sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
            if (channel.equalsIgnoreCase("17")) {
                return true;
            } else if (channel.equalsIgnoreCase("10") && selectedChannel > 15) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for channel "10" on either lightning model, with no selectedChannel condition. By
     * contrast, isAlertChannel gates "10" on selectedChannel.
     */
    public static boolean isChannelTen(Context context, String channel, String sModel) {
        return (sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_blynk)) ||
        sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) &&
        channel.equalsIgnoreCase("10");
    }

    /**
     * Range limiting is the default. It is switched off only for channel 8 on pretium and the
     * lightning models, and channel 7 on atlas. Every other model, known or unknown, returns true.
     */
    public static boolean isRangeLimited(Context context, String sModel, int selectedChannel) {
        if (sModel.equalsIgnoreCase(context.getString(R.string.model_pretium)) ||
                sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_blynk)) ||
                sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
            return selectedChannel != 8;
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_atlas))) {
            return selectedChannel != 7;
        }
        return true;
    }

    /**
     * Whitelists the chart channels for each model. Battery allows every channel. Wtt excludes 4
     * and 5, and osprey excludes 3. An unknown model shows nothing, so a new model code must be
     * added here before any of its channels appear.
     */
    public static boolean isShownInChart(Context context, String sModel, int selectedChannel) {
        if (sModel.equalsIgnoreCase(context.getString(R.string.model_pretium))) {
            return selectedChannel == 1 || selectedChannel == 2 || selectedChannel == 5
                    || selectedChannel == 6 || selectedChannel == 8 || selectedChannel == 9;
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_atlas))) {
            return selectedChannel == 1 || selectedChannel == 2 || selectedChannel == 4
                    || selectedChannel == 5 || selectedChannel == 7 || selectedChannel == 9;
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_battery))) {
            return true;
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_wtt))) {
            return selectedChannel != 5 && selectedChannel != 4;
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_osprey))) {
            return selectedChannel != 3;
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_notus))) {
            return selectedChannel == 9;
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_blynk)) ||
        sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
            return selectedChannel == 1 || selectedChannel == 2 || selectedChannel == 5
                    || selectedChannel == 6 || selectedChannel == 8 || selectedChannel == 9
                    || selectedChannel == 14 || selectedChannel == 15 || selectedChannel == 19
                    || selectedChannel == 20;
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_aurora))) {
            return selectedChannel == 9 || selectedChannel == 1 || selectedChannel == 2
                    || selectedChannel == 3;
        }
        return false;
    }

    /**
     * Used by formatChannelValue. The first sensor on the device with this channel number decides
     * the answer, so later sensors sharing the number are never consulted. No matching sensor
     * means false, and the value is then rounded.
     */
    private static boolean hasTenthsPrecision(Device device, long channel) {
        for (Sensor sensor : device.getSensors()) {
            if (sensor.getChannel() == channel) {
                return sensor.showTenths();
            }
        }
        return false;
    }

    /**
     * The lightning models check channel "17" here, and aurora checks "7", as in
     * isAlertChannel.
     */
    public static boolean isAlarmChannel(Context context, String channel, String sModel) {
        // This method takes no selectedChannel, so lightning channel "10" is never an alarm here,
        // even where isAlertChannel would report it.
        if (sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_blynk)) ||
        sModel.equalsIgnoreCase(context.getString(R.string.model_lightning_am))) {
            return channel.equalsIgnoreCase("17");
        } else if (sModel.equalsIgnoreCase(context.getString(R.string.model_aurora))) {
            return channel.equalsIgnoreCase("7");
        }
        return false;
    }

}
