package com.talvivan.myacurite.model;

/**
 * Common accessors for a single forecast entry.
 */

public interface ForecastCell {
    String getConditionIcon();

    /**
     * DailyForecast returns its "time" string here; temperature is not part of this interface.
     */
    String getForecastTitle();

    Forecast.Precipitation getPrecipitation();

    Forecast.Wind getWind();
}
