/*
 * Retrofit interface for account endpoints: fetching, updating, creating, deactivating and
 * reactivating account users, plus a marketing opt-in form post. The constants hold the success
 * status code for each kind of call. Authenticated calls pass the session token in the
 * X-ONE-VUE-TOKEN header. createAccount, reactivateAccount and marketingOptIn send no token, and
 * marketingOptIn targets a full URL given by the caller.
 */
package com.talvivan.myacurite.http.rest;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import com.talvivan.myacurite.http.ReactivateAccountResponse;
import com.talvivan.myacurite.model.CreatedAccount;
import com.talvivan.myacurite.model.NewAccount;
import com.talvivan.myacurite.model.Profile;
import com.talvivan.myacurite.model.ProfileRequest;
import com.talvivan.myacurite.model.UpdateAccount;

public interface AccountAPI
{
    int GET_ACCOUNT_EXPECTED_STATUS = 200;
    int DELETE_ACCOUNT_EXPECTED_STATUS = 204;
    /**
     * Creation expects 201, while deletion and update expect 204 No Content, which matches their
     * Call<Void> return types.
     */
    int CREATE_ACCOUNT_EXPECTED_STATUS = 201;
    int UPDATE_ACCOUNT_EXPECTED_STATUS = 204;
    int REACTIVATE_ACCOUNT_EXPECTED_STATUS = 200;

    @GET("/accounts/{account_id}/account_users/{account_user_id}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<Profile> getAccount(@Header("X-ONE-VUE-TOKEN") String token,
                            @Path("account_id") long accountId,
                            @Path("account_user_id") long accountUserId);

    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<Void> marketingOptIn(@Url String url,
                             @Field("_clientID") String clientId,
                             @Field("_deExternalKey") String deExternalKey,
                             @Field("_action") String action,
                             @Field("_returnXML") String returnXML,
                             @Field(value = "_successURL", encoded = true) String successURL,
                             @Field(value = "_errorUrl", encoded = true) String errorUrl,
                             @Field("EmailAddress") String emailAddress);

    @PUT("/accounts/{account_id}/account_users/{account_user_id}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<Void> updateProfile(@Header("X-ONE-VUE-TOKEN") String token,
                            @Path("account_id") long accountId,
                            @Path("account_user_id") long accountUserId,
                            @Body ProfileRequest request);

    @POST("/request_mar_account")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<CreatedAccount> createAccount(@Body NewAccount createRequest);

    /**
     * Deactivation is a PUT, not a DELETE. The path names only the account, and the user to
     * deactivate goes in the deactivate_id query parameter.
     */
    @PUT("/accounts/{account_id}/account_users/deactivate")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<Void> deleteAccount(@Header("X-ONE-VUE-TOKEN") String token,
                            @Path("account_id") long accountId,
                            @Query("deactivate_id") long userProfileId);

    /**
     * Sends no token header; the reply carries a token and the reactivated account user.
     */
    @PUT("/accounts/{account_id}/account_users/reactivate")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<ReactivateAccountResponse> reactivateAccount(@Path("account_id") long accountId,
                                                     @Query("deactivate_id") long userProfileId);

    /**
     * Updates settings for the whole account, on a different path from the per-user profile update
     * above.
     */
    @PUT("/accounts/{account_id}")
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    Call<Void> updateAccountDisplayValues(@Header("X-ONE-VUE-TOKEN") String token,
                                         @Path("account_id") long accountId,
                                         @Body UpdateAccount updateRequest);

}
