/*
 * Turns downloaded summary JSON into SummaryFile objects. parseSummaryJsonFile merges every
 * readable file of a period into one GraphData per channel, and only then has each GraphData fill
 * a fresh RecordData. parseMetadataJsonFile stores only RecordData holding all-time values and the
 * last rain. Both use formatDate for display dates and pass the same timezone to every ISO parse.
 */
package com.talvivan.myacurite.model;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.ui.DateFormats;

/**
 * Parses the summary files the chart request points at (run off the main thread).
 * <p>
 * A period's summary file: {"last_strike_at": ISO or absent, "channels": [{"channel": 1,
 * "entries": [{"time": ISO, "high": {"value": 71.3, "text": "71.3"}, "low": {...},
 * "bar": {...}, "scatter": {...}, "max_time": ISO, "min_time": ISO}, ...]}, ...]}; every value
 * but "time" may be absent. A period may come in several files; their entries are merged.
 * <p>
 * The all-time metadata file: {"last_strike_at": ISO, "channels": [{"channel": 1,
 * "all_time_high": {"F": "98.1", "C": "36.7"}, "all_time_high_at": ISO, "all_time_low": {...},
 * "all_time_low_at": ISO, "last_rain_at": ISO}, ...]}; values are kept per unit.
 */
public class SummaryFileParser {
    private static final String TAG = "SummaryFileParser";

    /**
     * The all-time records of a device (frequency -1). Returns null when the file is not valid.
     */
    public static SummaryFile parseMetadataJsonFile(Context context, String json, String modelCode, Device device, String timezone) {
        try {
            JSONObject root = new JSONObject(json);
            SummaryFile summaryFile = new SummaryFile();
            // -1 marks the all-time metadata, as opposed to a sampling frequency in minutes.
            summaryFile.setFrequency(-1);
            summaryFile.setTimezone(timezone);
            summaryFile.setLastStrikeTimeStamp(root.optString("last_strike_at", null));

            JSONArray channels = root.optJSONArray("channels");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                RecordData records = new RecordData();
                JSONObject high = channel.optJSONObject("all_time_high");
                // Each key of the object is a unit, so "F" and "C" give two entries; a missing
                // object adds none, and getAllTimeHigh then returns null.
                for (Iterator<String> it = high != null ? high.keys() : null; it != null && it.hasNext(); ) {
                    String unit = it.next();
                    records.putAllTimeHigh(unit, high.getString(unit));
                }
                JSONObject low = channel.optJSONObject("all_time_low");
                for (Iterator<String> it = low != null ? low.keys() : null; it != null && it.hasNext(); ) {
                    String unit = it.next();
                    records.putAllTimeLow(unit, low.getString(unit));
                }
                records.setAllTimeHighTimestamp(formatDate(context, channel.optString("all_time_high_at", null), timezone));
                records.setAllTimeLowTimestamp(formatDate(context, channel.optString("all_time_low_at", null), timezone));
                String lastRain = channel.optString("last_rain_at", null);
                if (lastRain != null) {
                    Calendar rain = DateFormats.parseIsoDateTime(timezone, lastRain);
                    // Whole days, rounded down: rain 50 hours ago gives 2. Math.max below turns a
                    // rain time later than the phone's clock into 0 rather than a negative count.
                    long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - rain.getTimeInMillis());
                    records.setLastRain(formatDate(context, lastRain, timezone), Math.max(days, 0));
                }
                // Metadata has no series, so getGraphData stays null. A channel object without a
                // numeric channel key throws, and the whole file then returns null.
                summaryFile.put(String.valueOf(channel.getInt("channel")), null, records);
            }
            return summaryFile;
        } catch (JSONException e) {
            Log.e(TAG, "Invalid metadata file: " + e.getMessage());
            return null;
        }
    }

    /**
     * The series and records of each channel over start..end, one slot every frequency minutes.
     * A channel's unit is its sensor's chart unit on the device, else the hub's unit at the same
     * position. Files that are missing or not valid are skipped; returns null when none is valid.
     */
    public static SummaryFile parseSummaryJsonFile(Context context, String timeRange, int frequency, String timezone,
                                                   Calendar start, Calendar end, String modelCode,
                                                   List<String> sensorUnits, Device device, String[] files) {
        // Keyed by channel number as a string and kept in first-seen order. The same channel
        // appearing in several files shares one GraphData, and its entries are appended file after
        // file.
        Map<String, GraphData> series = new LinkedHashMap<>();
        SummaryFile summaryFile = null;

        for (String file : files) {
            if (file == null || file.isEmpty()) {
                continue;
            }
            try {
                JSONObject root = new JSONObject(file);
                // Created on the first file that parses as a JSON object, so a file that fails
                // later still makes the result non-null.
                if (summaryFile == null) {
                    summaryFile = new SummaryFile();
                }
                String lastStrike = root.optString("last_strike_at", null);
                // Only a present value overwrites, so the last file that has one wins.
                if (lastStrike != null) {
                    summaryFile.setLastStrikeTimeStamp(lastStrike);
                }
                JSONArray channels = root.optJSONArray("channels");
                for (int i = 0; channels != null && i < channels.length(); i++) {
                    JSONObject channel = channels.getJSONObject(i);
                    String key = String.valueOf(channel.getInt("channel"));
                    GraphData graphData = series.get(key);
                    if (graphData == null) {
                        graphData = new GraphData(key, modelCode);
                        series.put(key, graphData);
                    }
                    JSONArray entries = channel.optJSONArray("entries");
                    for (int j = 0; entries != null && j < entries.length(); j++) {
                        graphData.addSummaryEntry(parseEntry(entries.getJSONObject(j), timezone));
                    }
                }
            } catch (JSONException e) {
                // A file that fails part-way keeps the entries already added from it, and the loop
                // moves on to the next file.
                Log.e(TAG, "Invalid summary file: " + e.getMessage());
            }
        }

        if (summaryFile == null) {
            return null;
        }
        summaryFile.setFrequency(frequency);
        summaryFile.setTimezone(timezone);
        // Compares year and day of year: a start of Dec 31 23:00 and an end of Jan 1 01:00 differ
        // in year, so the period is multi-day.
        summaryFile.setMultipleDay(start.get(Calendar.YEAR) != end.get(Calendar.YEAR)
                || start.get(Calendar.DAY_OF_YEAR) != end.get(Calendar.DAY_OF_YEAR));

        for (Map.Entry<String, GraphData> channel : series.entrySet()) {
            // Records are built only here, after every file is merged, so highs, lows and totals
            // cover the whole period.
            RecordData records = new RecordData();
            // GraphData formats its labels with the pattern argument as the time zone.
            channel.getValue().populateGraphData(unitOf(channel.getKey(), device, sensorUnits), records,
                    start, end, frequency, timezone, context);
            summaryFile.put(channel.getKey(), channel.getValue(), records);
        }
        return summaryFile;
    }

    /**
     * Returns the first matching sensor's chart unit, or else the hub unit at that sensor's index.
     * For example, channel "2" on sensors [1, 2] with null chart units and units ["F", "%"] gives
     * "%". With no match it returns "".
     */
    private static String unitOf(String channel, Device device, List<String> sensorUnits) {
        List<Sensor> sensors = device != null ? device.getSensors() : null;
        for (int i = 0; sensors != null && i < sensors.size(); i++) {
            if (String.valueOf(sensors.get(i).getChannel()).equals(channel)) {
                if (sensors.get(i).getChartUnit() != null) {
                    return sensors.get(i).getChartUnit();
                }
                // The index must fall inside the list and its value must be non-null; otherwise
                // the search goes on to later sensors on the same channel.
                if (sensorUnits != null && i < sensorUnits.size() && sensorUnits.get(i) != null) {
                    return sensorUnits.get(i);
                }
            }
        }
        return "";
    }

    private static SummaryFileEntry parseEntry(JSONObject json, String timezone) throws JSONException {
        SummaryFileEntry entry = new SummaryFileEntry();
        // time is required: a missing key throws and abandons the rest of that file.
        entry.time = DateFormats.parseIsoDateTime(timezone, json.getString("time"));
        entry.maxTime = json.has("max_time") ? DateFormats.parseIsoDateTime(timezone, json.getString("max_time")) : null;
        entry.minTime = json.has("min_time") ? DateFormats.parseIsoDateTime(timezone, json.getString("min_time")) : null;
        entry.highData = parseData(json.optJSONObject("high"));
        entry.lowData = parseData(json.optJSONObject("low"));
        entry.barData = parseData(json.optJSONObject("bar"));
        entry.scatterData = parseData(json.optJSONObject("scatter"));
        return entry;
    }

    private static SummaryFileEntry.SummaryFileData parseData(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        // value is required whenever the object exists. text falls back to the float's own string,
        // so 71.3 becomes "71.3".
        float value = (float) json.getDouble("value");
        return new SummaryFileEntry.SummaryFileData(value, json.optString("text", String.valueOf(value)));
    }

    private static String formatDate(Context context, String iso, String timezone) {
        // A missing ISO time gives null instead of a formatted date.
        if (iso == null) {
            return null;
        }
        // Formats with "/" as the separator, in the same zone used to parse the text.
        return DateFormats.formatDateWithSeparator(context, DateFormats.parseIsoDateTime(timezone, iso).getTime(), timezone, "/");
    }
}
