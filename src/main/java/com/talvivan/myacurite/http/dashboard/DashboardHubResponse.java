/*
 * Gson model for the dashboard hub list, holding the account's own hubs, the hubs it follows, and
 * an optional announcement. Both hub kinds implement BasicDashboardHub, so callers can read an id
 * and a name from either the same way. The followed kind takes its name from the nickname field,
 * not from name.
 */
package com.talvivan.myacurite.http.dashboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardHubResponse
{
    /**
     * Optional announcement. Unlike the hub lists, it has no @Expose annotation.
     */
    @SerializedName("mar_global_message")
    public GlobalMessage announcementMessage;

    @Expose
    @SerializedName("account_hubs")
    public UserDashboardHub[] myDashboardHubs;

    @Expose
    @SerializedName("follows")
    public FollowedDashboardHub[] followedHubs;

    /**
     * Precondition: the reply held account_hubs. Otherwise the field stays null and reading its
     * length throws.
     */
    public int myDashboardCount()
    {
        return myDashboardHubs.length;
    }

    public static class UserDashboardHub implements BasicDashboardHub
    {
        @Expose
        @SerializedName("id")
        public long id;

        @Expose
        @SerializedName("name")
        public String name;

        /**
         * The private constructor leaves creation to Gson, which builds instances reflectively.
         */
        private UserDashboardHub()
        {
        }

        @Override
        public long getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }
    }

    public static class FollowedDashboardHub implements BasicDashboardHub
    {
        @Expose
        @SerializedName("id")
        public long id;

        /**
         * Followed hubs report their nickname as their name.
         */
        @Expose
        @SerializedName("nickname")
        public String name;

        private FollowedDashboardHub()
        {
        }

        @Override
        public long getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }
    }

    public interface BasicDashboardHub
    {
        long getId();

        String getName();
    }

    public static class GlobalMessage
    {
        @SerializedName("text")
        public String text;

        @SerializedName("url")
        public String url;
    }
}
