package com.talvivan.myacurite.http.rest;

import D4.b_2;

import F4.a_2;
import F4.i_2;
import F4.k_2;
import F4.o_2;
import F4.p_2;
import F4.s_2;

import com.talvivan.myacurite.model.ClaimedDevice;

import n4.C_2;

public interface DevicesAPI
{
    /**
     * Claim expects 200 with the claimed device. Update expects 204 with no body.
     */
    int UPDATE_DEVICE_STATUS = 204;
    int CLAIM_DEVICE_STATUS = 200;

    @p_2("/accounts/{account_id}/hubs/{hub_id}/devices/{device_id}")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<Void> updateDevice(@i_2("X-ONE-VUE-TOKEN") String token,
                           @s_2("account_id") long accountId,
                           @s_2("hub_id") long hubId,
                           @s_2("device_id") long deviceId,
                           @a_2 C_2 updateDeviceRequest);

    /**
     * Claiming identifies the device by a string key. Update and unclaim use the numeric device
     * id.
     */
    @o_2("/accounts/{account_id}/hubs/{hub_id}/devices/{device_key}/claim")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<ClaimedDevice> claimDevice(@i_2("X-ONE-VUE-TOKEN") String token,
                                   @s_2("account_id") long accountId,
                                   @s_2("hub_id") long hubId,
                                   @s_2("device_key") String deviceKey);

    /**
     * Unclaim sends no body; the ids in the path identify the device.
     */
    @p_2("/accounts/{account_id}/hubs/{hub_id}/devices/{device_id}/unclaim")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<Void> unclaimDevice(@i_2("X-ONE-VUE-TOKEN") String token,
                            @s_2("account_id") long accountId,
                            @s_2("hub_id") long hubId,
                            @s_2("device_id") long deviceId);
}
