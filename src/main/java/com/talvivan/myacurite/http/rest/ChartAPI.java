/*
 * Retrofit interface for charts: listing hubs that have charts, fetching one device's chart data
 * over a named or a custom range, and exporting a hub's charts. Every call sends the session token
 * and JSON headers. Reads expect 200 and export expects 201.
 */
package com.talvivan.myacurite.http.rest;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.talvivan.myacurite.http.chart.ShowChartResponse;
import com.talvivan.myacurite.model.ChartHubList;

import java.util.List;

import okhttp3.RequestBody;

public interface ChartAPI
{
    int GET_EXPECTED_STATUS = 200;

    int EXPORT_EXPECTED_STATUS = 201;

    /**
     * Returns the account's chart hub list.
     */
    @GET("/accounts/{account_id}/charts/hubs")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ChartHubList> listChartHubs(@Header("X-ONE-VUE-TOKEN") String token,
                                    @Path("account_id") long accountId);

    /**
     * The named range goes out as a single range query value; a null range drops the parameter.
     */
    @GET("/accounts/{account_id}/charts/hubs/{hub_id}/devices/{device_id}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ShowChartResponse> showCharts(@Header("X-ONE-VUE-TOKEN") String token,
                                      @Path("account_id") long accountId,
                                      @Path("hub_id") long hubId,
                                      @Path("device_id") long deviceId,
                                      @Query("range") String range);

    /**
     * Same endpoint as showCharts, but the list is sent as a repeated range[] parameter, one for
     * each entry, so two dates produce two parameters.
     */
    @GET("/accounts/{account_id}/charts/hubs/{hub_id}/devices/{device_id}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ShowChartResponse> showChartsCustomRange(@Header("X-ONE-VUE-TOKEN") String token,
                                                 @Path("account_id") long accountId,
                                                 @Path("hub_id") long hubId,
                                                 @Path("device_id") long deviceId,
                                                 @Query("range[]") List<String> range);

    /**
     * Export targets a whole hub, not a device, with a RequestBody body built by the caller.
     */
    @POST("/accounts/{account_id}/charts/hubs/{hub_id}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<Void> exportCharts(@Header("X-ONE-VUE-TOKEN") String token,
                           @Path("account_id") long accountId,
                           @Path("hub_id") long hubId,
                           @Body RequestBody exportChartsBody);
}
