package com.talvivan.myacurite.http.rest;

import D4.b_2;

import F4.a_2;
import F4.f_2;
import F4.i_2;
import F4.k_2;
import F4.o_2;
import F4.p_2;
import F4.s_2;

import com.talvivan.myacurite.http.AccountAlertSettingResponse;
import com.talvivan.myacurite.http.alert.AlertCountResponse;
import com.talvivan.myacurite.http.alert.DismissAlertRequest;
import com.talvivan.myacurite.model.Alert;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.AlertType;
import com.talvivan.myacurite.model.AlertTypeListItem;

import java.util.List;

import n4.C_2;

public interface AlertAPI
{
    /**
     * The 204 codes mark calls with no body. 226 is a separate 2xx success that the name ties to
     * having no devices.
     */
    int ALERT_READ_STATUS = 204;
    int ALERT_TOGGLE_STATUS = 204;
    int EXPECTED_GET_STATUS = 200;
    int ADD_ALERT_RULE_STATUS = 201;
    int UPDATE_ALERT_RULE_STATUS = 204;
    int DELETE_STATUS = 204;
    int ALERT_TYPE_NO_DEVICES_STATUS = 226;

    /* Alert Rules */

    @f_2("/accounts/{account_id}/alert_rules/")
    @k_2("Accept: application/json")
    b_2<List<AlertRule>> getAlertRules(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId);

    /**
     * The rule body is a C_2 built by the caller. The created rule comes back with status 201.
     */
    @o_2("/accounts/{account_id}/alert_rules")
    @k_2("Accept: application/json")
    b_2<AlertRule> addAlertRule(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId,
                                @a_2 C_2 alertRuleRequest);

    /**
     * Update is expected to return 204 and no body, so the changed rule is not returned.
     */
    @p_2("/accounts/{account_id}/alert_rules/{alert_id}")
    @k_2("Accept: application/json")
    b_2<Void> updateAlertRule(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId,
                              @s_2("alert_id") long alertId, @a_2 C_2 alertRuleRequestBody);

    /**
     * Written as F4.b_2 because the D4 import already uses the simple name b_2.
     */
    @F4.b_2("/accounts/{account_id}/alert_rules/{alert_id}")
    @k_2("Accept: application/json")
    b_2<Void> deleteAlertRule(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId,
                              @s_2("alert_id") long alertId);

    /* Alert Types */

    @f_2("/accounts/{account_id}/alert_types/{alert_code}")
    @k_2("Accept: application/json")
    b_2<AlertType> getAlertType(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId,
                                @s_2("alert_code") String code);

    /**
     * Returns list items, not full types. getAlertType fetches one type by its code.
     */
    @f_2("/accounts/{account_id}/alert_types")
    @k_2("Accept: application/json")
    b_2<List<AlertTypeListItem>> getAlertTypeList(@i_2("X-ONE-VUE-TOKEN") String token,
                                                  @s_2("account_id") long accountId);

    /* Alert Controls */

    @p_2("/accounts/{account_id}/alerts/mark_all_read")
    @k_2("Accept: application/json")
    b_2<Void> martAlertsRead(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId);

    /**
     * Same account_alert_settings path as getAlertsDisabled. This call sends a body, while that
     * one reads is_suspended back.
     */
    @p_2("/accounts/{account_id}/account_alert_settings/")
    @k_2("Accept: application/json")
    b_2<Void> toggleAlertsEnabled(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId,
                                  @a_2 C_2 toggleAlertsEnabledBody);

    @f_2("/accounts/{account_id}/account_alert_settings/")
    @k_2("Accept: application/json")
    b_2<AccountAlertSettingResponse> getAlertsDisabled(@i_2("X-ONE-VUE-TOKEN") String token,
                                                       @s_2("account_id") long accountId);

    /**
     * Only the unread count. The alerts themselves come from getActiveAlerts.
     */
    @f_2("/accounts/{account_id}/alerts/unread_count")
    @k_2("Accept: application/json")
    b_2<AlertCountResponse> getActiveAlertCount(@i_2("X-ONE-VUE-TOKEN") String token,
                                                @s_2("account_id") long accountId);

    @f_2("/accounts/{account_id}/alerts/")
    @k_2("Accept: application/json")
    b_2<List<Alert>> getActiveAlerts(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId);

    /**
     * acknowledge_all covers every alert. The custom and system paths below narrow it.
     */
    @p_2("/accounts/{account_id}/alerts/acknowledge_all")
    @k_2("Accept: application/json")
    b_2<Void> removeAllAlerts(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId);

    /**
     * Shares its path with removeCustomAlertGroup. This form sends no body, while the group form
     * sends one.
     */
    @p_2("/accounts/{account_id}/alerts/acknowledge_custom")
    @k_2("Accept: application/json")
    b_2<Void> removeAllCustomAlerts(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId);

    /**
     * Shares its path with removeSystemAlertGroup. This form sends no body, while the group form
     * sends one.
     */
    @p_2("/accounts/{account_id}/alerts/acknowledge_system")
    @k_2("Accept: application/json")
    b_2<Void> removeAllSystemAlerts(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId);

    @p_2("/accounts/{account_id}/alerts/acknowledge_custom")
    @k_2("Accept: application/json")
    b_2<Void> removeCustomAlertGroup(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId,
                                     @a_2 C_2 removeCustomAlertGroupBody);

    @p_2("/accounts/{account_id}/alerts/acknowledge_system")
    @k_2("Accept: application/json")
    b_2<Void> removeSystemAlertGroup(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId,
                                     @a_2 C_2 removeSystemAlertGroupBody);

    /**
     * The body carries an alert whose disabledAt was set to the time the request was built.
     */
    @p_2("/accounts/{account_id}/alerts/{alert_id}")
    @k_2("Accept: application/json")
    b_2<Void> dimissAlert(@i_2("X-ONE-VUE-TOKEN") String token, @s_2("account_id") long accountId,
                          @s_2("alert_id") long alertId, @a_2 DismissAlertRequest dismissAlertBody);
}
