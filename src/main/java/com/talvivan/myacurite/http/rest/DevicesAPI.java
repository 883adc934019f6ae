/*
 * Retrofit interface for device calls within a hub: updating a device, claiming one and unclaiming
 * it. Each call sends the session token. An update expects 204 and a claim expects 200.
 */
package com.talvivan.myacurite.http.rest;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import com.talvivan.myacurite.model.ClaimedDevice;

import okhttp3.RequestBody;

public interface DevicesAPI
{
    int UPDATE_DEVICE_STATUS = 204;
    int CLAIM_DEVICE_STATUS = 200;

    /**
     * The update body is a RequestBody built by the caller and sent as is, with no converter.
     */
    @PUT("/accounts/{account_id}/hubs/{hub_id}/devices/{device_id}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<Void> updateDevice(@Header("X-ONE-VUE-TOKEN") String token,
                           @Path("account_id") long accountId,
                           @Path("hub_id") long hubId,
                           @Path("device_id") long deviceId,
                           @Body RequestBody updateDeviceRequest);

    /**
     * Claiming addresses the device by a string key rather than the numeric id the other calls
     * use, and the reply is the claimed device.
     */
    @POST("/accounts/{account_id}/hubs/{hub_id}/devices/{device_key}/claim")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ClaimedDevice> claimDevice(@Header("X-ONE-VUE-TOKEN") String token,
                                   @Path("account_id") long accountId,
                                   @Path("hub_id") long hubId,
                                   @Path("device_key") String deviceKey);

    /**
     * Unclaiming is a PUT with no body on the unclaim sub-path, using the numeric device id.
     */
    @PUT("/accounts/{account_id}/hubs/{hub_id}/devices/{device_id}/unclaim")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<Void> unclaimDevice(@Header("X-ONE-VUE-TOKEN") String token,
                            @Path("account_id") long accountId,
                            @Path("hub_id") long hubId,
                            @Path("device_id") long deviceId);
}
