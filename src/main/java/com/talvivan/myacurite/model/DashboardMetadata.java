/*
 * Gson target for dashboard metadata JSON: lightning strike readings, month-to-date rainfall and
 * the date of the last rain. Private nested classes mirror the nested JSON path channel_data, then
 * key "11", then time_since_last_rain, then date, and getLastRainDate walks that path. The public
 * MonthlyRain and StrikeData wrappers hold string-keyed raw value maps and answer lookups with
 * fallback values instead of null.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DashboardMetadata {
    @SuppressWarnings("unused")
    private static class ChannelData {
        @Expose @SerializedName("11") private RainChannel rainChannel;
    }

    @SuppressWarnings("unused")
    private static class RainChannel {
        @Expose @SerializedName("time_since_last_rain") private TimeSinceObject timeSinceObject;
    }

    @SuppressWarnings("unused")
    private static class TimeSinceObject {
        @Expose @SerializedName("date") private String date;
    }

    //Rainfall MTD Data
    public static class MonthlyRain {
        @Expose @SerializedName("raw_values") Map<String, Float> rainRawValues;
        public float getRawValue(String key) {
            // Returns -1 when the map or key is absent, so callers cannot tell that apart from a
            // stored -1.
            return (rainRawValues != null && rainRawValues.containsKey(key)) ?
                    rainRawValues.get(key) : -1;
        }
    }

    //Strike Data
    public static class StrikeData {
        @Expose @SerializedName("raw_values") Map<String, Integer> strikeRawValues;
        @SerializedName("happened_at") String strikeTimeStamp;
        public String getClosestStrikeTimeStamp() {
            return strikeTimeStamp;
        }
        public String getFormattedValue(String key) {
            // Joins value, a space and the lowercased key, e.g. value 3 with key "Miles" gives "3
            // miles"; an absent map, key or value gives "".
            return (strikeRawValues != null && strikeRawValues.get(key) != null) ? String.valueOf(strikeRawValues.get(key)) + " " + key.toLowerCase() : "";
        }
        public int getRawValue(String key) {
            return (strikeRawValues != null && strikeRawValues.containsKey(key)) ?
                    strikeRawValues.get(key) : -1;
        }
    }

    // === Annotated properties ===
    @Expose @SerializedName("channel_data") private ChannelData channelData;
    @Expose @SerializedName("closest_strike_distance_today") private StrikeData closestStrike;
    @Expose @SerializedName("last_strike") private StrikeData lastStrike;
    /**
     * A separate top-level timestamp, not read from the lastStrike object.
     */
    @Expose @SerializedName("last_strike_ts") private String lastStrikeTimestamp;
    @Expose @SerializedName("rainfall_month_to_date") private MonthlyRain monthlyRain;

    //Closest Strike Data Methods
    public StrikeData getClosestStrike() {
        return closestStrike;
    }

    /**
     * Reads happened_at from the closest-strike object, giving "" when that object is absent but
     * null when the object lacks the timestamp.
     */
    public String getClosestStrikeTimestamp() {
        return (closestStrike != null) ? closestStrike.getClosestStrikeTimeStamp() : "";
    }

    /**
     * Any missing link in the nested chain yields "" rather than null.
     */
    public String getLastRainDate() {
        return (channelData != null && channelData.rainChannel != null && channelData.rainChannel.timeSinceObject != null) ?
                channelData.rainChannel.timeSinceObject.date : "";
    }

    //Last Strike Data Methods
    public StrikeData getLastStrike() {
        return lastStrike;
    }

    public String getLastStrikeTimestamp() {
        return lastStrikeTimestamp;
    }

    //Monthly Rain Data Methods
    public MonthlyRain getMonthlyRain() {
        return monthlyRain;
    }
}
