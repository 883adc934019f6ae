/*
 * Retrofit interface for alert endpoints, grouped into rule management, alert type lookups and
 * controls over delivered alerts. Every call sends the session token in the X-ONE-VUE-TOKEN header
 * and asks for JSON. The constants name the success status code expected for each kind of call.
 * The caller builds each RequestBody parameter, so Retrofit sends it without running a JSON
 * converter.
 */
package com.talvivan.myacurite.http.rest;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import com.talvivan.myacurite.http.AccountAlertSettingResponse;
import com.talvivan.myacurite.http.alert.AlertCountResponse;
import com.talvivan.myacurite.http.alert.DismissAlertRequest;
import com.talvivan.myacurite.model.Alert;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.AlertType;
import com.talvivan.myacurite.model.AlertTypeListItem;

import java.util.List;

import okhttp3.RequestBody;

public interface AlertAPI
{
    /**
     * Most state-changing calls expect 204 No Content, matching their Call<Void> return types;
     * among these constants, only rule creation expects 201.
     */
    int ALERT_READ_STATUS = 204;
    int ALERT_TOGGLE_STATUS = 204;
    int EXPECTED_GET_STATUS = 200;
    int ADD_ALERT_RULE_STATUS = 201;
    int UPDATE_ALERT_RULE_STATUS = 204;
    int DELETE_STATUS = 204;
    /**
     * Named code 226 for alert type requests; because it is in the 2xx range, Retrofit reports it
     * as successful, just like 200.
     */
    int ALERT_TYPE_NO_DEVICES_STATUS = 226;

    /* Alert Rules */

    @GET("/accounts/{account_id}/alert_rules/")
    @Headers("Accept: application/json")
    Call<List<AlertRule>> getAlertRules(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

    /**
     * The rule body is a RequestBody built by the caller. The created rule comes back with status 201.
     */
    @POST("/accounts/{account_id}/alert_rules")
    @Headers("Accept: application/json")
    Call<AlertRule> addAlertRule(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId,
                                @Body RequestBody alertRuleRequest);

    /**
     * Replaces one rule, chosen by id, with the body the caller built.
     */
    @PUT("/accounts/{account_id}/alert_rules/{alert_id}")
    @Headers("Accept: application/json")
    Call<Void> updateAlertRule(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId,
                              @Path("alert_id") long alertId, @Body RequestBody alertRuleRequestBody);

    /**
     * Deletes one rule; no body.
     */
    @DELETE("/accounts/{account_id}/alert_rules/{alert_id}")
    @Headers("Accept: application/json")
    Call<Void> deleteAlertRule(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId,
                              @Path("alert_id") long alertId);

    /* Alert Types */

    @GET("/accounts/{account_id}/alert_types/{alert_code}")
    @Headers("Accept: application/json")
    Call<AlertType> getAlertType(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId,
                                @Path("alert_code") String code);

    /**
     * Lists alert types as summary items; getAlertType above fetches one full type by its code.
     */
    @GET("/accounts/{account_id}/alert_types")
    @Headers("Accept: application/json")
    Call<List<AlertTypeListItem>> getAlertTypeList(@Header("X-ONE-VUE-TOKEN") String token,
                                                  @Path("account_id") long accountId);

    /* Alert Controls */

    @PUT("/accounts/{account_id}/alerts/mark_all_read")
    @Headers("Accept: application/json")
    Call<Void> martAlertsRead(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

    /**
     * Switches alerts on or off for the whole account using the body the caller built;
     * getAlertsDisabled reads the suspension flag back.
     */
    @PUT("/accounts/{account_id}/account_alert_settings/")
    @Headers("Accept: application/json")
    Call<Void> toggleAlertsEnabled(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId,
                                  @Body RequestBody toggleAlertsEnabledBody);

    @GET("/accounts/{account_id}/account_alert_settings/")
    @Headers("Accept: application/json")
    Call<AccountAlertSettingResponse> getAlertsDisabled(@Header("X-ONE-VUE-TOKEN") String token,
                                                       @Path("account_id") long accountId);

    /**
     * Returns only the unread count, not the alerts themselves.
     */
    @GET("/accounts/{account_id}/alerts/unread_count")
    @Headers("Accept: application/json")
    Call<AlertCountResponse> getActiveAlertCount(@Header("X-ONE-VUE-TOKEN") String token,
                                                @Path("account_id") long accountId);

    /**
     * Lists the account's alerts, deserialized as a list of Alert.
     */
    @GET("/accounts/{account_id}/alerts/")
    @Headers("Accept: application/json")
    Call<List<Alert>> getActiveAlerts(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

    /**
     * Acknowledges all alerts with no body; the custom and system variants below split this by
     * kind of alert.
     */
    @PUT("/accounts/{account_id}/alerts/acknowledge_all")
    @Headers("Accept: application/json")
    Call<Void> removeAllAlerts(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

    @PUT("/accounts/{account_id}/alerts/acknowledge_custom")
    @Headers("Accept: application/json")
    Call<Void> removeAllCustomAlerts(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

    @PUT("/accounts/{account_id}/alerts/acknowledge_system")
    @Headers("Accept: application/json")
    Call<Void> removeAllSystemAlerts(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

    /**
     * Same verb and path as removeAllCustomAlerts; the body the caller builds is the only thing
     * that tells the two calls apart.
     */
    @PUT("/accounts/{account_id}/alerts/acknowledge_custom")
    @Headers("Accept: application/json")
    Call<Void> removeCustomAlertGroup(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId,
                                     @Body RequestBody removeCustomAlertGroupBody);

    /**
     * Same verb and path as removeAllSystemAlerts; only the body the caller builds differs.
     */
    @PUT("/accounts/{account_id}/alerts/acknowledge_system")
    @Headers("Accept: application/json")
    Call<Void> removeSystemAlertGroup(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId,
                                     @Body RequestBody removeSystemAlertGroupBody);

    /**
     * Dismisses one alert with a PUT whose DismissAlertRequest body carries the disabled time set
     * when that object was created.
     */
    @PUT("/accounts/{account_id}/alerts/{alert_id}")
    @Headers("Accept: application/json")
    Call<Void> dimissAlert(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId,
                          @Path("alert_id") long alertId, @Body DismissAlertRequest dismissAlertBody);
}
