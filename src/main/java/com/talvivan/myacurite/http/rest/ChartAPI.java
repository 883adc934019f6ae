package com.talvivan.myacurite.http.rest;

import D4.b_2;

import F4.a_2;
import F4.f_2;
import F4.i_2;
import F4.k_2;
import F4.o_2;
import F4.s_2;
import F4.t_2;

import com.talvivan.myacurite.http.chart.ShowChartResponse;
import com.talvivan.myacurite.model.ChartHubList;

import java.util.List;

import n4.C_2;

public interface ChartAPI
{
    /**
     * Chart reads expect 200. An export expects 201 and returns no body.
     */
    int GET_EXPECTED_STATUS = 200;

    int EXPORT_EXPECTED_STATUS = 201;

    @f_2("/accounts/{account_id}/charts/hubs")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<ChartHubList> listChartHubs(@i_2("X-ONE-VUE-TOKEN") String token,
                                    @s_2("account_id") long accountId);

    /**
     * Sends a preset range as a single range value.
     */
    @f_2("/accounts/{account_id}/charts/hubs/{hub_id}/devices/{device_id}")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<ShowChartResponse> showCharts(@i_2("X-ONE-VUE-TOKEN") String token,
                                      @s_2("account_id") long accountId,
                                      @s_2("hub_id") long hubId,
                                      @s_2("device_id") long deviceId,
                                      @t_2("range") String range);

    /**
     * Same path as showCharts, but each element of the list is sent under the name range[].
     */
    @f_2("/accounts/{account_id}/charts/hubs/{hub_id}/devices/{device_id}")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<ShowChartResponse> showChartsCustomRange(@i_2("X-ONE-VUE-TOKEN") String token,
                                                 @s_2("account_id") long accountId,
                                                 @s_2("hub_id") long hubId,
                                                 @s_2("device_id") long deviceId,
                                                 @t_2("range[]") List<String> range);

    /**
     * Export targets a whole hub, not a device, with a C_2 body built by the caller.
     */
    @o_2("/accounts/{account_id}/charts/hubs/{hub_id}")
    @k_2({"Accept: application/json", "Content-Type: application/json"})
    b_2<Void> exportCharts(@i_2("X-ONE-VUE-TOKEN") String token,
                           @s_2("account_id") long accountId,
                           @s_2("hub_id") long hubId,
                           @a_2 C_2 exportChartsBody);
}
