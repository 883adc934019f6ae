/*
 * Declares one Retrofit GET that fetches a forecast for an account at a country code and position.
 * It sends the auth token as a header and parses the JSON reply into a Forecast.
 */
package com.talvivan.myacurite.http.rest;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import com.talvivan.myacurite.model.Forecast;

/**
 * An API for rest services related to retrieving forecasts.
 *
 */
public interface ForecastAPI {
    /**
     * Status code named for a successful loadForecast reply.
     */
    int EXPECTED_STATUS = 200;

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/accounts/{id}/forecasts/{country_code}/{lat}/{lon}")
    Call<Forecast> loadForecast(@Header("X-ONE-VUE-TOKEN") String authToken, @Path("id") long accountId,
                                @Path("country_code") String countryCode, @Path("lat") String latitude,
                                @Path("lon") String longitude);
}
