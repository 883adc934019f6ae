package com.talvivan.myacurite.model;

import S2.a_2;
import S2.c_2;

/**
 * Hourly forecast cell; getConditionIcon and getForecastTitle expose icon and title under the
 * ForecastCell names.
 */
public class HourlyForecast implements ForecastCell {

    @c_2("timestamp")
    @a_2
    private String timestamp;
    @c_2("summary")
    @a_2
    private String summary;
    @c_2("brief")
    @a_2
    private String briefDescription;
    @c_2("title")
    @a_2
    private String title;
    @c_2("icon")
    @a_2
    private String icon;
    /**
     * Primitive int, so it stays 0 if never assigned.
     */
    @c_2("temperature")
    @a_2
    private int temperature;
    @c_2("wind")
    @a_2
    private Forecast.Wind wind;
    @c_2("precipitation")
    private Forecast.Precipitation precipitation;

    public String getBriefDescription() {
        return briefDescription;
    }

    @Override
    public String getConditionIcon() {
        return icon;
    }

    @Override
    public String getForecastTitle() {
        return title;
    }

    @Override
    public Forecast.Precipitation getPrecipitation() {
        return precipitation;
    }

    public String getSummary() {
        return summary;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public Forecast.Wind getWind() {
        return wind;
    }

    public void setPrecipitation(Forecast.Precipitation precipitation) {
        this.precipitation = precipitation;
    }
}
