/*
 * Declares token-authenticated REST calls to add, read, list, replace, update and remove ZalvoVel
 * hubs under an account, and to list the devices of one hub. Bodies are HubRequest objects sent as
 * JSON. List replies are parsed into typed lists, and calls with no reply body return Call<Void>.
 */
package com.talvivan.myacurite.http.rest;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import com.talvivan.myacurite.model.AvailableDevice;
import com.talvivan.myacurite.model.ClaimedDevice;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.HubRequest;

import java.util.List;

/**
 * An API for rest services related to managing Smart Hubs.
 *
 */
public interface ZalvoVelAPI {
    /**
     * Add expects 201 Created with the new hub in the body, updates expect 204 with no body, and
     * reads expect 200.
     */
    int ADD_HUB_EXPECTED_STATUS = 201;
    int GET_EXPECTED_STATUS = 200;
    int UPDATE_HUB_EXPECTED_STATUS = 204;

    /**
     * This path ends in '/', so it differs from the listHubs URL by that slash; the server
     * receives it as written.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/accounts/{account_id}/hubs/")
    Call<ConnectionDevice> addZalvoVel(@Header("X-ONE-VUE-TOKEN") String authToken,
                                       @Path("account_id") long accountId,
                                       @Body HubRequest hubRequest);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/accounts/{account_id}/hubs/{hub_id}")
    Call<ConnectionDevice> getZalvoVel(@Header("X-ONE-VUE-TOKEN") String authToken,
                                       @Path("account_id") long accountId,
                                       @Path("hub_id") long hubId);

    /**
     * registered_devices yields AvailableDevice entries, while listUserDevices reads the hub's
     * devices resource as ClaimedDevice entries.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/accounts/{account_id}/hubs/{hub_id}/registered_devices")
    Call<List<AvailableDevice>> listAvailableDevices(@Header("X-ONE-VUE-TOKEN") String authToken,
                                                     @Path("account_id") long accountId,
                                                     @Path("hub_id") long hubId);

    /**
     * Returns the account's hubs as a list of ConnectionDevice, the same type getZalvoVel and
     * addZalvoVel return for one hub.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/accounts/{account_id}/hubs")
    Call<List<ConnectionDevice>> listHubs(@Header("X-ONE-VUE-TOKEN") String authToken,
                                          @Path("account_id") long accountId);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/accounts/{account_id}/hubs/{hub_id}/devices")
    Call<List<ClaimedDevice>> listUserDevices(@Header("X-ONE-VUE-TOKEN") String authToken,
                                              @Path("account_id") long accountId,
                                              @Path("hub_id") long hubId);

    /**
     * Removes the hub by id; no reply body is read.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @DELETE("/accounts/{account_id}/hubs/{hub_id}")
    Call<Void> removeZalvoVel(@Header("X-ONE-VUE-TOKEN") String authToken,
                              @Path("account_id") long accountId,
                              @Path("hub_id") long hubId);

    /**
     * PUTs to a replace sub-resource of the hub with a HubRequest body. This is distinct from
     * updateZalvoVel, which PUTs to the hub URL itself.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/accounts/{account_id}/hubs/{hub_id}/replace")
    Call<Void> replaceZalvoVel(@Header("X-ONE-VUE-TOKEN") String authToken,
                               @Path("account_id") long accountId,
                               @Path("hub_id") long hubId,
                               @Body HubRequest hubRequest);

    /**
     * deviceId fills the same path slot that hubId fills in getZalvoVel and removeZalvoVel, so
     * this PUT targets that hub URL.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/accounts/{account_id}/hubs/{device_id}")
    Call<Void> updateZalvoVel(@Header("X-ONE-VUE-TOKEN") String authToken,
                              @Path("account_id") long accountId,
                              @Path("device_id") long deviceId,
                              @Body HubRequest hubRequest);
}
