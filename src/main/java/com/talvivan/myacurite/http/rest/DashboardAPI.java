/*
 * Retrofit interface for dashboards: the list of hubs, one hub's dashboard, and metadata fetched
 * from a URL given by the caller. All three calls send the session token and expect status 200.
 */
package com.talvivan.myacurite.http.rest;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Url;

import com.talvivan.myacurite.http.dashboard.DashboardHubResponse;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.ZalvoVelDashboard;

public interface DashboardAPI
{
    int EXPECTED_STATUS = 200;

    /**
     * The reply can also carry the optional announcement message.
     */
    @GET("/accounts/{account_id}/dashboard/hubs")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<DashboardHubResponse> listDashboardHubs(@Header("X-ONE-VUE-TOKEN") String token,
                                                @Path("account_id") long accountId);

    @GET("/accounts/{account_id}/dashboard/hubs/{hub_id}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ZalvoVelDashboard> getDashboard(@Header("X-ONE-VUE-TOKEN") String token,
                                        @Path("account_id") long accountId,
                                        @Path("hub_id") long hubId);

    @GET
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<DashboardMetadata> getDashboardMetadata(@Header("X-ONE-VUE-TOKEN") String token,
                                                @Url String url);
}
