/*
 * Gson target for a forecast response: current location details, a seven-day list of DailyForecast
 * entries, hourly lists of HourlyForecast entries, and the units and time zone they share. The
 * nested Precipitation, Temperature and Wind types are reused by the daily entries through
 * ForecastCell. Their numeric fields carry no unit of their own, so readers pair them with
 * getTemperatureUnit and getWindSpeedUnit. Fields lacking @Expose stay null under a Gson limited
 * to exposed fields.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds data for weather forecast.
 */

@SuppressWarnings("unused")
public class Forecast {

    public static class CurrentConditions {
        @SerializedName("icon") private String icon;
        @SerializedName("icon_summary") private String summary;
        public String getIcon() {
            return icon;
        }
        public String getSummary() {
            return summary;
        }
    }

    public static class ForecastImage {
        @Expose @SerializedName("description") private String description;
        @Expose @SerializedName("image")private String image;
        public String getDescription() {
            return description;
        }
        public String getImage() {
            return image;
        }
    }

    public static class LocationDetails {
        @Expose @SerializedName("clouds")private String cloudCover;
        @Expose @SerializedName("conditions")private CurrentConditions currentConditions;
        /**
         * The moon phase arrives as an image with a description rather than as plain text.
         */
        @Expose @SerializedName("moonPhase")private ForecastImage moonPhase;
        @Expose @SerializedName("sunriseTime")private String sunriseTime;
        @Expose @SerializedName("sunsetTime")private String sunsetTime;
        @Expose @SerializedName("visibility")private String visibility;
        public String getCloudCover() {
            return cloudCover;
        }
        public CurrentConditions getCurrentConditions() { return currentConditions; }
        public ForecastImage getMoonPhase() {
            return moonPhase;
        }
        public String getSunriseTime() {
            return sunriseTime;
        }
        public String getSunsetTime() {
            return sunsetTime;
        }
        public String getVisibility() {
            return visibility;
        }
    }

    public static class Precipitation {
        @Expose @SerializedName("probability") private String probability;
        @Expose @SerializedName("type") private String type;
        public String getProbability() {
            return probability;
        }
        public String getType() {
            return type;
        }
        /**
         * The only setter among these nested types, letting callers replace the parsed
         * precipitation type.
         */
        public void setType(String type) {this.type = type;}
    }

    public static class Temperature {
        /**
         * Primitive ints read as 0 when high or low is absent, which looks the same as a real
         * reading of 0.
         */
        @Expose @SerializedName("high")private int high;
        @Expose @SerializedName("low")private int low;
        public int getHigh() {
            return high;
        }
        public int getLow() {
            return low;
        }
    }

    public static class Wind {
        @Expose @SerializedName("abbreviation")private String abbreviation;
        /**
         * Bearing and speed likewise read as 0 when absent.
         */
        @Expose @SerializedName("bearing")private int bearing;
        @Expose @SerializedName("speed")private int speed;
        public String getAbbreviation() {
            return abbreviation;
        }
        public int getBearing() {
            return bearing;
        }
        public int getSpeed() {
            return speed;
        }
    }


    // === Annotated properties ===
    @Expose @SerializedName("location_details")private LocationDetails locationDetails;
    @Expose @SerializedName("seven_day")private List<DailyForecast> sevenDayForecast;
    @Expose @SerializedName("thirty_six_hour")private List<HourlyForecast> thirtySixHourForecast;
    @Expose @SerializedName("timezone")private String timezone;

    /**
     * Temperature high and low are bare ints, so this string is the only record of their unit.
     */
    @SerializedName("temperature_unit")private String temperatureUnit;
    @SerializedName("twelve_hour")private List<HourlyForecast> twelveHourForecast;
    @SerializedName("wind_speed_unit")private String windSpeedUnit;

    public LocationDetails getLocationDetails() {
        return locationDetails;
    }
    public List<DailyForecast> getSevenDayForecast() {
        return sevenDayForecast;
    }
    public String getTemperatureUnit() {
        return temperatureUnit;
    }
    public List<HourlyForecast> getThirtySixHourForecast() {
        return thirtySixHourForecast;
    }
    public String getTimezone() { return timezone; }
    public List<HourlyForecast> getTwelveHourForecast() {
        return twelveHourForecast;
    }
    public String getWindSpeedUnit() {
        return windSpeedUnit;
    }
}
