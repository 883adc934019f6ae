/*
 * One day's forecast entry that Gson fills from the JSON keys icon, precipitation, temperature,
 * time and wind. It exposes them through ForecastCell so day and hour entries can be shown alike,
 * and the raw time string serves as the cell title.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Holds data for daily forecast.
 */

public class DailyForecast implements ForecastCell {

    @Expose @SerializedName("icon")private String icon;
    @Expose @SerializedName("precipitation")private Forecast.Precipitation precipitation;
    @Expose @SerializedName("temperature")private Forecast.Temperature temperature;
    @Expose @SerializedName("time")private String forecastDate;
    @Expose @SerializedName("wind")private Forecast.Wind wind;

    @Override
    public String getConditionIcon() {
        return icon;
    }

    @Override
    public String getForecastTitle() {
        return forecastDate;
    }

    @Override
    public Forecast.Precipitation getPrecipitation() {
        return precipitation;
    }

    /**
     * Not part of ForecastCell, so callers need a DailyForecast reference to reach the high and
     * low.
     */
    public Forecast.Temperature getTemperature() {
        return temperature;
    }

    @Override
    public Forecast.Wind getWind() {
        return wind;
    }
}
