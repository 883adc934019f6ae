package com.talvivan.myacurite.http.dashboard;

import S2.a_2;
import S2.c_2;

public class DashboardHubResponse
{
    /**
     * Optional announcement. Unlike the hub lists, it has no a_2 annotation.
     */
    @c_2("mar_global_message")
    public GlobalMessage announcementMessage;

    @a_2
    @c_2("account_hubs")
    public UserDashboardHub[] myDashboardHubs;

    @a_2
    @c_2("follows")
    public FollowedDashboardHub[] followedHubs;

    /**
     * Counts only the account's own hubs, not the followed ones.
     */
    public int myDashboardCount()
    {
        return myDashboardHubs.length;
    }

    public static class UserDashboardHub implements BasicDashboardHub
    {
        @a_2
        @c_2("id")
        public long id;

        @a_2
        @c_2("name")
        public String name;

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
        @a_2
        @c_2("id")
        public long id;

        /**
         * A followed hub reports its nickname as its name.
         */
        @a_2
        @c_2("nickname")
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

    /**
     * Gives own and followed hubs a common id-and-name view, so they can be listed together.
     */
    public interface BasicDashboardHub
    {
        long getId();

        String getName();
    }

    public static class GlobalMessage
    {
        @c_2("text")
        public String text;

        @c_2("url")
        public String url;
    }
}
