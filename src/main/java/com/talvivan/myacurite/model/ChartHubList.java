package com.talvivan.myacurite.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the chart hubs of an account: its own and the followed ones.
 */
public class ChartHubList {
    @Expose @SerializedName("account_hubs") public List<ChartHub> chartHubs;
    @Expose @SerializedName("follows") public List<ChartHub> followedHubs;
}
