/*
 * Declares token-authenticated REST calls, keyed by account id, for following hubs and for sharing
 * a hub's data through the weather_underground resource. Follows are created with POST, changed
 * with PUT and removed with DELETE. A share is written with PUT and removed with DELETE on the
 * same URL. Calls whose reply carries no body return Call<Void>.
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

import com.talvivan.myacurite.http.share.FollowHubRequest;
import com.talvivan.myacurite.http.share.ShareToWeatherUndergroundRequest;
import com.talvivan.myacurite.model.FollowedHub;
import com.talvivan.myacurite.model.HubFollower;
import com.talvivan.myacurite.model.WeatherUndergroundShare;

import java.util.List;

/**
 * An API for sharing Smart Hub data via rest services.
 *
 */
public interface ShareAPI {
    /**
     * Removals and the share expect 204 No Content, which matches their Call<Void> return. Reads
     * and the follow expect 200 with a JSON body.
     */
    int EXPECTED_GET_STATUS = 200;
    int EXPECTED_REMOVE_STATUS = 204;
    int FOLLOW_HUB_STATUS = 200;
    int SHARE_TO_WU_STATUS = 204;

    /**
     * Sends the FollowHubRequest as JSON through Gson and returns the created FollowedHub.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/accounts/{account_id}/hub_follows")
    Call<FollowedHub> followZalvoVel(@Header("X-ONE-VUE-TOKEN") String authToken,
                                     @Path("account_id") long accountId,
                                     @Body FollowHubRequest followHubRequest);

    /**
     * Reads the hub_followers list. This is a different resource from hub_follows, which
     * getHubFollows, followZalvoVel and the follow updates and removals use.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/accounts/{account_id}/hub_followers")
    Call<List<HubFollower>> getHubFollowers(@Header("X-ONE-VUE-TOKEN") String authToken,
                                            @Path("account_id") long accountId);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/accounts/{account_id}/hub_follows")
    Call<List<FollowedHub>> getHubFollows(@Header("X-ONE-VUE-TOKEN") String authToken,
                                          @Path("account_id") long accountId);

    /**
     * Returns a list of shares for the whole account, while writing and removing a share works per
     * hub below.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @GET("/accounts/{account_id}/weather_underground")
    Call<List<WeatherUndergroundShare>> getWeatherUndergroundShares(@Header("X-ONE-VUE-TOKEN") String authToken,
                                                                    @Path("account_id") long accountId);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @DELETE("/accounts/{account_id}/hub_follows/{hub_id}")
    Call<Void> removeFollowedHub(@Header("X-ONE-VUE-TOKEN") String authToken,
                                 @Path("account_id") long accountId,
                                 @Path("hub_id") long hubId);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @DELETE("/accounts/{account_id}/hubs/{hub_id}/weather_underground")
    Call<Void> removeWeatherUndergroundShare(@Header("X-ONE-VUE-TOKEN") String authToken,
                                             @Path("account_id") long accountId,
                                             @Path("hub_id") long hubId);

    /**
     * A PUT on the same URL that removeWeatherUndergroundShare deletes, so sending it again for
     * the same hub targets the same resource.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/accounts/{account_id}/hubs/{hub_id}/weather_underground")
    Call<Void> shareToWeatherUnderground(@Header("X-ONE-VUE-TOKEN") String authToken,
                                         @Path("account_id") long accountId,
                                         @Path("hub_id") long hubId,
                                         @Body ShareToWeatherUndergroundRequest shareRequest);

    /**
     * Reuses the FollowHubRequest body of followZalvoVel, but addresses one follow by hub id and
     * expects no reply body.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/accounts/{account_id}/hub_follows/{hub_id}")
    Call<Void> updateFollowedZalvoVel(@Header("X-ONE-VUE-TOKEN") String authToken,
                                      @Path("account_id") long accountId,
                                      @Path("hub_id") long hubId,
                                      @Body FollowHubRequest followHubRequest);
}
