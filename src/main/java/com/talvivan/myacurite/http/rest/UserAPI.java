/*
 * Declares REST calls for logging in, resetting a password, and reading and updating a user.
 * Login, the email lookup and the two password calls send no X-ONE-VUE-TOKEN header, so they can
 * run without a session token. The remaining calls send that header.
 */
package com.talvivan.myacurite.http.rest;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import com.talvivan.myacurite.http.LoginResponse;
import com.talvivan.myacurite.model.Login;
import com.talvivan.myacurite.model.User;
import com.talvivan.myacurite.model.UserContactRequest;

import okhttp3.RequestBody;

/**
 * An API for rest services related to users.
 *
 */
public interface UserAPI {
    int ALERT_CONTACT_STATUS = 200;
    /**
     * A 204 reply has no body, so Retrofit skips the converter and getUserForEmail then yields a
     * null User.
     */
    int GET_USER_EMAIL_STATUS = 204;
    int GET_USER_EXPECTED_STATUS = 200;
    int LOGIN_EXPECTED_STATUS = 200;
    int RESET_PASSWORD_STATUS = 200;

    /**
     * Three calls PUT to this same user URL. They differ only in their body and in whether the
     * updated User comes back.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/users/{user_id}")
    Call<User> addAlertContact(@Header("X-ONE-VUE-TOKEN") String authToken,
                               @Path("user_id") long userId,
                               @Body UserContactRequest userContactRequest);

    @Headers("Accept: application/json")
    @GET("/users/{user_id}")
    Call<User> getUser(@Header("X-ONE-VUE-TOKEN") String authToken, @Path("user_id") long userId);

    @Headers("Accept: application/json")
    @GET("/users/email/{email}")
    Call<User> getUserForEmail(@Path("email") String email);

    /**
     * Login is serialized by Gson, unlike the RequestBody parameters below, which are sent exactly
     * as the caller built them.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @POST("/users/login")
    Call<LoginResponse> login(@Body() Login loginRequest);

    /**
     * The reset token in the path identifies the request in place of an auth header.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/users/update_password/{token}")
    Call<LoginResponse> resetPassword(@Path("token") String resetToken,
                                      @Body RequestBody updatePasswordRequest);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/users/send_reset_password")
    Call<Void> sendForgotPassword(@Body RequestBody forgotPasswordRequest);

    /**
     * Takes a raw RequestBody, so the caller chooses the JSON for the default contact.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/users/{user_id}")
    Call<Void> setDefaultContact(@Header("X-ONE-VUE-TOKEN") String authToken,
                                 @Path("user_id") long userId,
                                 @Body RequestBody defaultContactRequest);

    @Headers({"Accept: application/json", "Content-Type: application/json"})
    @PUT("/users/{user_id}")
    Call<Void> updateAlertContact(@Header("X-ONE-VUE-TOKEN") String authToken,
                                  @Path("user_id") long userId,
                                  @Body UserContactRequest userContactRequest);
}
