package com.talvivan.myacurite.http.rest;

import D4.b_2;

import F4.f_2;
import F4.i_2;
import F4.k_2;
import F4.s_2;
import F4.y_2;

import com.talvivan.myacurite.http.dashboard.DashboardHubResponse;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.ZalvoVelDashboard;

public interface DashboardAPI
{
    int EXPECTED_STATUS = 200;

    /**
     * One response lists both the account's own hubs and the hubs it follows.
     */
    @f_2("/accounts/{account_id}/dashboard/hubs")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<DashboardHubResponse> listDashboardHubs(@i_2("X-ONE-VUE-TOKEN") String token,
                                                @s_2("account_id") long accountId);

    /**
     * hub_id is placed in the path, and the expected status is 200.
     */
    @f_2("/accounts/{account_id}/dashboard/hubs/{hub_id}")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<ZalvoVelDashboard> getDashboard(@i_2("X-ONE-VUE-TOKEN") String token,
                                        @s_2("account_id") long accountId,
                                        @s_2("hub_id") long hubId);

    /**
     * Takes a full URL instead of a relative path, but still sends the token header.
     */
    @f_2
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<DashboardMetadata> getDashboardMetadata(@i_2("X-ONE-VUE-TOKEN") String token,
                                                @y_2 String url);
}
