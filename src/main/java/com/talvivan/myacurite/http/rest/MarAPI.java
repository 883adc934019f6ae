/*
 * Declares token-authenticated GETs for lookup data. Countries, measurement systems and time zones
 * come back as JSON lists, and an elevation is found from a postal address. Each call is built by
 * the shared Retrofit instance and parsed with Gson.
 */
package com.talvivan.myacurite.http.rest;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import com.talvivan.myacurite.http.Elevation;
import com.talvivan.myacurite.model.Country;
import com.talvivan.myacurite.model.MeasurementSystem;
import com.talvivan.myacurite.model.Timezone;

import java.util.List;

public interface MarAPI {
    /**
     * One status code named for the GET calls in this interface.
     */
    int GET_STATUS = 200;

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/countries")
    Call<List<Country>> getCountries(@Header("X-ONE-VUE-TOKEN") String authToken);

    /**
     * The address fields are marked as already encoded, so Retrofit puts them into the query
     * without percent-encoding them and the caller must encode them first. The measurement system
     * id is an int and is encoded normally.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/elevation_lookups")
    Call<Elevation>
    getElevation(@Header("X-ONE-VUE-TOKEN") String authToken,
                 @Query(value = "street_address_1", encoded = true) String address1,
                 @Query(value = "city", encoded = true) String city,
                 @Query(value = "state_province", encoded = true) String stateProvince,
                 @Query(value = "zip", encoded = true) String zip,
                 @Query(value = "country_code", encoded = true) String countryCode,
                 @Query("measurement_system_id") int measurementSystemId);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/measurement_systems")
    Call<List<MeasurementSystem>> getMeasurementSystems(@Header("X-ONE-VUE-TOKEN") String authToken);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/time_zones")
    Call<List<Timezone>> getTimezones(@Header("X-ONE-VUE-TOKEN") String authToken);
}
