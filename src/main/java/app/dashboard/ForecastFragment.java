/*
 * Shows one page per hub in a ViewPager, with matching tabs in the activity's tab bar, a
 * pull-to-refresh spinner and an alert badge in the toolbar. Tabs are first built in onCreateView
 * from the account's device list. After that, DashboardHostFragment rebuilds them through
 * updateTabs and pushes fresh data through onDeviceUpdated. A swipe asks the Refreshable host to
 * refresh and posts a one-minute timeout, and either a device update or stopRefresh cancels it.
 * The chosen tab is written to the account fragment and restored in onViewCreated. pendingTabSync
 * lets onResume move the pager to the selected tab.
 */
package app.dashboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.styleables.HostCallbacks;
import app.ui.DateFormats;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.dashboard.RefreshLastUpdateLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ForecastFragment extends Fragment {
    /**
     * Inflated pager layout; updateTabs makes it visible whenever tabs are rebuilt.
     */
    private LinearLayout rootView;
    private DashboardPageAdapter pagerAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView iconView;
    private TextView badgeView;
    /**
     * Shows either the last refresh time or the title of the selected hub, whichever was set last.
     */
    private TextView lastUpdateView;
    private HostCallbacks callback;
    private Handler handler;
    private Runnable refreshTask;
    private TabLayout.OnTabSelectedListener tabListener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The fragment registered under the dashboards tag, looked up in onAttach.
     */
    private Refreshable dashboard;
    /**
     * Set when the pager may lag behind the selected tab. onResume then moves the pager to the selected
     * tab and clears the flag.
     */
    private boolean pendingTabSync = false;

    private void onSwipeRefresh() {
        // A swipe while the host is already refreshing only stops the spinner, so two refreshes
        // never overlap.
        if (this.dashboard != null && !this.dashboard.isRefreshing()) {
            this.dashboard.refresh();
            // Stops the spinner after a minute if no update has arrived by then.
            this.handler.postDelayed(this.refreshTask, 60000L);
        } else {
            this.swipeRefresh.setRefreshing(false);
        }

    }

    private void onAlertClicked(View view) {
        // The badge is hidden before the alerts open, so it is gone on return even if nothing
        // refreshes it.
        this.badgeView.setVisibility(View.INVISIBLE);
        if (this.callback != null) {
            this.callback.openAlerts();
        }

    }

    private void onRefreshTimeout() {
        this.stopRefresh();
    }

    int getCurrentPage() {
        // Read by DashboardHostFragment.refresh to find the hub on screen; viewPager is set only
        // in onCreateView.
        return this.viewPager.getCurrentItem();
    }

    boolean isRefreshing() {
        // Before onCreateView there is no spinner, and this reports false.
        return this.swipeRefresh != null ? this.swipeRefresh.isRefreshing() : false;
    }

    public void updateAlertIcon() {
        // Does nothing until onCreateView has found the toolbar views. It reads the unread count
        // from the account fragment each time.
        if (this.isAdded() && this.iconView != null && this.badgeView != null) {
            this.iconView.setVisibility(View.VISIBLE);
            AccountFragment accountFragment = (AccountFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_account));
            int unreadCount = 0;
            if (accountFragment != null) {
                unreadCount = accountFragment.getUnreadAlertCount();
            }

            this.iconView.setImageResource(R.drawable.ic_notify_grey);
            // The drawable is wrapped so the tint below applies to this icon.
            Drawable iconDrawable = DrawableCompat.wrap(this.iconView.getDrawable());
            this.iconView.setOnClickListener((v) -> this.onAlertClicked(v));

            // Badge text: 3 unread shows "3", 12 unread shows "+", 0 hides the badge and tints the
            // icon white.
            if (unreadCount > 0) {
                DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(this.requireContext(), R.color.colorLightGrey_c));
                this.badgeView.setVisibility(View.VISIBLE);
                if (unreadCount >= 10) {
                    this.badgeView.setText("+");
                } else {
                    this.badgeView.setText(String.valueOf(unreadCount));
                }
            } else {
                DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(this.requireContext(), R.color.colorWhite));
                this.badgeView.setVisibility(View.INVISIBLE);
            }

        }
    }

    void onDeviceUpdated(DashboardModel d) {
        if (this.pagerAdapter != null) {
            // d.getIndex() is the page position. A page fragment that has not been created yet
            // gets no data, but the adapter is still told to refresh.
            if (this.pagerAdapter.getFragment(d.getIndex()) != null) {
                this.pagerAdapter.getFragment(d.getIndex()).bindDashboard(d);
                AccountFragment acct = (AccountFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_account));
                // The title replaces the time text only when this device is the one selected in
                // the account.
                if (acct.getDeviceAdapter() != null && acct.getSelectedPosition() == d.getIndex() && this.lastUpdateView != null) {
                    this.lastUpdateView.setText(acct.getDeviceAdapter().getItem(d.getIndex()).getTitle());
                }
            }

            this.pagerAdapter.notifyDataSetChanged();
        }

        // Data has arrived, so the timeout is cancelled along with the spinner.
        if (this.swipeRefresh != null) {
            this.handler.removeCallbacks(this.refreshTask);
            this.swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Rebuilds every tab from the hub list. A tab is selected when its hub id equals lastUpdated,
     * and null entries become "My devices" tabs that are never selected. An empty or null list
     * leaves a single selected add-station tab and one page.
     */
    void updateTabs(HubListModel poller, long lastUpdated) {
        if (this.getActivity() != null) {
            if (this.lastUpdateView != null) {
                Calendar cal = new GregorianCalendar();
                String refreshedAt = this.getString(R.string.label_local_station_last_refresh) + " " + DateFormats.formatDateTimeParts(this.requireContext(), cal.getTime(), true, true, true, "");
                this.lastUpdateView.setText(refreshedAt);
            }

            if (this.rootView != null) {
                this.rootView.setVisibility(View.VISIBLE);
            }

            // The tab bar is looked up again from the activity instead of using the tabLayout
            // field.
            TabLayout tabLayout = (TabLayout) this.getActivity().findViewById(R.id.tab_bar);
            if (poller.getItems() != null && !poller.getItems().isEmpty()) {
                if (this.pagerAdapter != null) {
                    this.pagerAdapter.setPageCount(poller.getItems().size());
                    this.pagerAdapter.notifyDataSetChanged();
                }

                tabLayout.removeAllTabs();
                for (DashboardModel d : poller.getItems()) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setCustomView(R.layout.tab_header_menu);
                    boolean selected;
                    if (d != null) {
                        tab.setText(d.getHubName());
                        // With lastUpdated 42 and hubs with ids 17 and 42, only the second tab is
                        // selected; with -1, no tab is.
                        selected = lastUpdated != -1L && lastUpdated == d.getHubId();
                        if (d.isPrimary() && tab.getCustomView() != null) {
                            ImageView primaryIcon = (ImageView) tab.getCustomView().findViewById(R.id.image_location);
                            if (primaryIcon != null) {
                                primaryIcon.setVisibility(View.VISIBLE);
                                DrawableCompat.setTintList(DrawableCompat.wrap(primaryIcon.getDrawable()),
                                        AppCompatResources.getColorStateList(this.getActivity(), R.color.colorDarkGrey));
                            }
                        }
                    } else {
                        tab.setText(this.getString(R.string.title_my_devices));
                        selected = false;
                    }

                    // Adding a tab as selected fires the attached listener, which stores the
                    // position in the account and moves the pager.
                    tabLayout.addTab(tab, selected);
                }
            } else {
                tabLayout.removeAllTabs();
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setCustomView(R.layout.tab_header_menu);
                tab.setText(R.string.title_add_station);
                tabLayout.addTab(tab, true);
                if (this.pagerAdapter != null) {
                    this.pagerAdapter.setPageCount(1);
                    this.pagerAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both lookups run only when the reference is null. onDetach clears both, so each attach
        // finds them again.
        if (this.dashboard == null) {
            Fragment dashboardFragment = this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_dashboards));
            if (dashboardFragment instanceof DashboardHostFragment) {
                this.dashboard = (Refreshable) dashboardFragment;
            } else if (this.getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) this.getActivity()).restoreFromPreferences();
            }
        }

        if (this.callback == null) {
            if (context instanceof HostCallbacks) {
                this.callback = (HostCallbacks) context;
            } else if (this.getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) this.getActivity()).restoreFromPreferences();
            }
        }

        // On the first attach the toolbar views are not known yet, so this has no effect until
        // they are.
        this.updateAlertIcon();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This handler carries the one-minute timeout. Both onDetach and stopRefresh remove the task
        // from it.
        this.handler = new Handler();
        // The runnable is created once, so the instance posted in onSwipeRefresh is the same one
        // removeCallbacks finds.
        this.refreshTask = () -> this.onRefreshTimeout();
        if (this.requireActivity().getApplication() instanceof MyAcuriteApplication) {
            // Sends one analytics screen view each time this fragment is created.
            Tracker t = ((MyAcuriteApplication) this.requireActivity().getApplication()).getTracker();
            t.setScreenName(this.getString(R.string.title_my_devices));
            t.send((new HitBuilders.ScreenViewBuilder()).build());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) this.requireActivity().findViewById(R.id.toolbar);
        // Both toolbar views stay null when the activity has no toolbar, and updateAlertIcon then
        // does nothing.
        this.iconView = (ImageView) (toolbar != null ? toolbar.findViewById(R.id.actionbar_iv_icon) : null);
        this.badgeView = (TextView) (toolbar != null ? toolbar.findViewById(R.id.actionbar_tv_badge) : null);
        AccountFragment accountFragment = (AccountFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_account));
        this.rootView = (LinearLayout) inflater.inflate(R.layout.fragment_item_pager, container, false);
        if (toolbar != null) {
            ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(5);
        }

        if (this.tabLayout == null) {
            this.tabLayout = (TabLayout) this.requireActivity().findViewById(R.id.tab_bar);
        }

        // The adapter and the initial tabs are built only on the first view creation of this
        // instance. A re-created view reuses the adapter, and tab changes after that come from
        // updateTabs.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new DashboardPageAdapter(this.getChildFragmentManager());
            if (accountFragment.getDeviceAdapter() != null && this.tabLayout != null) {
                if (!accountFragment.getDeviceAdapter().getItems().isEmpty()) {
                    this.pagerAdapter.setPageCount(accountFragment.getDeviceAdapter().getItems().size());
                    this.pagerAdapter.notifyDataSetChanged();
                    this.tabLayout.removeAllTabs();

                    for (DashboardModel d : accountFragment.getDeviceAdapter().getItems()) {
                        TabLayout.Tab tab = this.tabLayout.newTab();
                        tab.setCustomView(R.layout.tab_header_menu);
                        if (d != null) {
                            tab.setText(d.getHubName());
                            if (tab.getCustomView() != null) {
                                // Tabs are added unselected here. The selection is applied later
                                // in onViewCreated.
                                tab.getCustomView().setSelected(false);
                            }

                            if (d.isPrimary() && tab.getCustomView() != null) {
                                ColorStateList colorStateList = AppCompatResources.getColorStateList(this.requireContext(), R.color.colorDarkGrey);
                                ImageView primaryIcon = (ImageView) tab.getCustomView().findViewById(R.id.image_location);
                                primaryIcon.setVisibility(View.VISIBLE);
                                DrawableCompat.setTintList(DrawableCompat.wrap(primaryIcon.getDrawable()), colorStateList);
                            }
                        } else {
                            tab.setText(this.getString(R.string.title_my_devices));
                        }

                        this.tabLayout.addTab(tab, false);
                    }
                } else {
                    // An empty device list gives one page and a single selected "My devices" tab.
                    // updateTabs uses the add-station label for the same case.
                    this.pagerAdapter.setPageCount(1);
                    this.pagerAdapter.notifyDataSetChanged();
                    this.tabLayout.removeAllTabs();
                    TabLayout.Tab tab = this.tabLayout.newTab();
                    tab.setCustomView(R.layout.tab_header_menu);
                    tab.setText(R.string.title_my_devices);
                    this.tabLayout.addTab(tab, true);
                }
            }
        }

        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.view_pager);
        // A fresh ViewPager is bound to the kept adapter on each view creation.
        this.viewPager.setAdapter(this.pagerAdapter);
        // The listener is created once, so the same instance is attached in onResume and detached in onDetach
        // and onPause.
        if (this.tabListener == null) {
            this.tabListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting a tab while the pager shows another page moves the pager back
                    // and flags a sync for onResume.
                    if (ForecastFragment.this.viewPager.getCurrentItem() != tab.getPosition()) {
                        ForecastFragment.this.pendingTabSync = true;
                        ForecastFragment.this.viewPager.setCurrentItem(tab.getPosition(), false);
                    }

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Stores the tab in the account, which onViewCreated prefers over the saved tab index.
                    accountFragment.setSelectedPosition(tab.getPosition());
                    // Passing false jumps to the page without the scroll animation.
                    ForecastFragment.this.viewPager.setCurrentItem(tab.getPosition(), false);
                    if (accountFragment.getDeviceAdapter().getItem(tab.getPosition()) != null) {
                        ForecastFragment.this.lastUpdateView.setText(accountFragment.getDeviceAdapter().getItem(tab.getPosition()).getTitle());
                    }

                }
            };
        }

        if (this.tabLayout != null) {
            // All listeners are cleared first, so only this one is attached.
            this.tabLayout.clearOnTabSelectedListeners();
            // The same listener instance is attached here and in onResume.
            this.tabLayout.addOnTabSelectedListener(this.tabListener);
            this.tabLayout.setVisibility(View.VISIBLE);
        }

        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setColorSchemeResources(R.color.colorYellow, R.color.colorAccentRed, R.color.colorLightGrey_c, R.color.colorOffBlack);
        RefreshLastUpdateLayout lastUpdateLayout = (RefreshLastUpdateLayout) this.rootView.findViewById(R.id.refresh_last_update_layout);
        this.lastUpdateView = (TextView) this.rootView.findViewById(R.id.text_last_update);
        // The custom layout gets the time label and the spinner it works with.
        lastUpdateLayout.setLastRefreshTimestamp(this.lastUpdateView);
        lastUpdateLayout.setSwipeLayoutTarget(this.swipeRefresh);
        Calendar cal = new GregorianCalendar();
        // When the view is created, the label shows the current time as the last refresh.
        String refreshedAt = this.getString(R.string.label_local_station_last_refresh) + " " + DateFormats.formatDateTimeParts(this.requireContext(), cal.getTime(), true, true, true, "");
        this.lastUpdateView.setText(refreshedAt);
        this.swipeRefresh.setOnRefreshListener(() -> this.onSwipeRefresh());
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels a pending timeout so it does not run after detach.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.refreshTask);
        }

        if (this.tabLayout != null) {
            this.tabLayout.removeOnTabSelectedListener(this.tabListener);
        }

        // Cleared so that the next onAttach call looks both references up again.
        this.dashboard = null;
        this.callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tab listener is active only between onResume and onPause.
        this.tabLayout.removeOnTabSelectedListener(this.tabListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateAlertIcon();
        this.tabLayout.clearOnTabSelectedListeners();
        this.tabLayout.addOnTabSelectedListener(this.tabListener);
        AccountFragment accountFragment = (AccountFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_account));
        // When the account has no list model or its first entry is null, the first tab is
        // relabelled "My devices".
        if (accountFragment != null && (accountFragment.getDeviceAdapter() == null || accountFragment.getDeviceAdapter().getItem(0) == null) && this.tabLayout != null && this.tabLayout.getTabCount() > 0 && this.tabLayout.getTabAt(0) != null) {
            this.tabLayout.getTabAt(0).setText(this.getString(R.string.title_my_devices));
        }

        // Bring the pager back in line with the tab selected while it was not shown.
        if (this.pendingTabSync) {
            this.pendingTabSync = false;
            this.viewPager.setCurrentItem(this.tabLayout.getSelectedTabPosition(), false);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.tabLayout != null) {
            // onViewCreated reads this index back when the view is recreated.
            outState.putInt(this.getString(R.string.key_view_current_tab), this.tabLayout.getSelectedTabPosition());
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only when onCreateView has already produced tabs. For example, with saved index 2
        // and account selection 0, tab 0 is selected. An index outside 0 to tab count minus 1
        // selects nothing.
        if (this.tabLayout != null && this.tabLayout.getTabCount() > 0) {
            int savedTabIndex = 0;
            if (savedInstanceState != null) {
                savedTabIndex = savedInstanceState.getInt(this.getString(R.string.key_view_current_tab), 0);
            }

            AccountFragment accountFragment = (AccountFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_account));
            if (accountFragment != null) {
                // The account's selected device takes precedence over the saved tab.
                int accountSelectedIndex = accountFragment.getSelectedPosition();
                if (savedTabIndex != accountSelectedIndex) {
                    this.pendingTabSync = true;
                }
                // Once the account fragment exists, its position always replaces the saved index.
                savedTabIndex = accountSelectedIndex;
            }

            if (savedTabIndex >= 0 && savedTabIndex < this.tabLayout.getTabCount()) {
                TabLayout.Tab selectedTab = this.tabLayout.getTabAt(savedTabIndex);
                if (selectedTab != null) {
                    selectedTab.select();
                    // Any successful selection sets the flag, so onResume moves the pager to that
                    // tab.
                    this.pendingTabSync = true;
                }
            }

        }
    }

    void stopRefresh() {
        // Called on the timeout and by DashboardHostFragment after an update; both null checks let
        // it run before onCreate or onCreateView.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.refreshTask);
        }

        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Implemented by DashboardHostFragment. isRefreshing() keeps a swipe from starting a second
     * refresh.
     */
    interface Refreshable {
        void refresh();

        boolean isRefreshing();
    }
}
