/*
 * Holds one hour of a forecast as read by Gson, mapping JSON keys such as brief and icon to
 * fields. Getters expose the values, and four of them serve the ForecastCell interface.
 */
package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HourlyForecast implements ForecastCell {

    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    @SerializedName("summary")
    @Expose
    private String summary;
    @SerializedName("brief")
    @Expose
    private String briefDescription;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("temperature")
    @Expose
    private int temperature;
    @SerializedName("wind")
    @Expose
    private Forecast.Wind wind;
    @SerializedName("precipitation")
    private Forecast.Precipitation precipitation;

    /**
     * Returns the value read from the JSON key brief.
     */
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
