package com.talvivan.myacurite.http.share;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a follow request, or of a rename of a followed hub (no join code).
 */
public class FollowHubRequest {
    @Expose @SerializedName("hub_follow") private Attributes follow = new Attributes();

    public FollowHubRequest(String name, String joinCode) {
        follow.nickname = name;
        follow.joinCode = joinCode;
    }

    public FollowHubRequest(String name) {
        follow.nickname = name;
    }

    private static class Attributes {
        @Expose @SerializedName("hub_nickname") private String nickname;
        @Expose @SerializedName("join_code") private String joinCode;
    }
}
