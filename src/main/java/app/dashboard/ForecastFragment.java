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

import I0.h_2;
import I0.k_2;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows one pager page and one tab per device in the account's list, or a single placeholder page
 * and tab when the list is empty. Tab and pager selection are kept in step in both directions.
 */
public class ForecastFragment extends Fragment {
    private LinearLayout rootView;
    private ForecastPagerAdapter2 pagerAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView iconView;
    private TextView badgeView;
    private TextView lastUpdateView;
    private HostCallbacks callback;
    private Handler handler;
    private Runnable refreshTask;
    private TabLayout.d_2 tabListener;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Refreshable dashboard;
    /**
     * Set when the pager may lag behind the selected tab. o3 then moves the pager to the selected
     * tab and clears the flag.
     */
    private boolean pendingTabSync = false;

    private void onSwipeRefresh() {
        // A swipe while a refresh is already running only hides the spinner, so at most one
        // refresh runs at a time.
        if (this.dashboard != null && !this.dashboard.isRefreshing()) {
            this.dashboard.refresh();
            // Stops the spinner after a minute if no update has arrived by then.
            this.handler.postDelayed(this.refreshTask, 60000L);
        } else {
            this.swipeRefresh.setRefreshing(false);
        }

    }

    private void onAlertClicked(View view) {
        // 4 is View.INVISIBLE, so the badge hides but keeps its space once the alerts are opened.
        this.badgeView.setVisibility(4);
        if (this.callback != null) {
            this.callback.openAlerts();
        }

    }

    private void onRefreshTimeout() {
        this.stopRefresh();
    }

    int getCurrentPage() {
        return this.viewPager.getCurrentItem();
    }

    boolean isRefreshing() {
        // With no spinner view yet, this counts as not refreshing.
        return this.swipeRefresh != null ? this.swipeRefresh.h() : false;
    }

    public void updateAlertIcon() {
        if (this.C2() && this.iconView != null && this.badgeView != null) {
            this.iconView.setVisibility(0);
            AccountFragment accountFragment = (AccountFragment) this.S3().h0().i0(this.v2(R.string.title_account));
            // Without the account fragment the count stays 0, which shows no badge.
            int unreadCount = 0;
            if (accountFragment != null) {
                unreadCount = accountFragment.getUnreadAlertCount();
            }

            this.iconView.setImageResource(R.drawable.ic_notify_grey);
            Drawable iconDrawable = DrawableCompat.wrap(this.iconView.getDrawable());
            this.iconView.setOnClickListener((v) -> this.onAlertClicked(v));

            if (unreadCount > 0) {
                DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(this.T3(), R.color.colorLightGrey_c));
                this.badgeView.setVisibility(0);
                // Counts of 10 or more show "+" to keep the badge to one character. A count of 3
                // shows "3".
                if (unreadCount >= 10) {
                    this.badgeView.setText("+");
                } else {
                    this.badgeView.setText(String.valueOf(unreadCount));
                }
            } else {
                DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(this.T3(), R.color.colorWhite));
                this.badgeView.setVisibility(4);
            }

        }
    }

    void onDeviceUpdated(DashboardModel d) {
        if (this.pagerAdapter != null) {
            // The page for this device's index may not exist yet. In that case only the adapter is
            // notified.
            if (this.pagerAdapter.getFragment(d.getIndex()) != null) {
                this.pagerAdapter.getFragment(d.getIndex()).bindDashboard(d);
                AccountFragment acct = (AccountFragment) this.S3().h0().i0(this.v2(R.string.title_account));
                // The title line changes only for the device currently selected in the account.
                if (acct.getDeviceAdapter() != null && acct.getSelectedPosition() == d.getIndex() && this.lastUpdateView != null) {
                    this.lastUpdateView.setText(acct.getDeviceAdapter().getItem(d.getIndex()).getTitle());
                }
            }

            this.pagerAdapter.j();
        }

        if (this.swipeRefresh != null) {
            // Any device update hides the spinner, even if its page is not built.
            this.swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Rebuilds every tab from the poll result. The tab whose hub id equals lastUpdated is
     * selected, and -1 selects none.
     */
    void updateTabs(DevicePoller poller, long lastUpdated) {
        if (this.N1() != null) {
            if (this.lastUpdateView != null) {
                Calendar cal = new GregorianCalendar();
                String refreshedAt = this.v2(R.string.label_local_station_last_refresh) + " " + DateFormats.formatDateTimeParts(this.T3(), cal.getTime(), true, true, true, "");
                this.lastUpdateView.setText(refreshedAt);
            }

            if (this.rootView != null) {
                this.rootView.setVisibility(0);
            }

            TabLayout tabLayout = (TabLayout) this.N1().findViewById(R.id.tab_layout);
            if (poller.getItems() != null && !poller.getItems().isEmpty()) {
                if (this.pagerAdapter != null) {
                    // The page count is set before the tabs are rebuilt, so each new tab has a
                    // page to switch to.
                    this.pagerAdapter.setPageCount(poller.getItems().size());
                    this.pagerAdapter.j();
                }

                // Existing tabs are removed first, so repeated polls do not add duplicates.
                tabLayout.I();
                for (DashboardModel d : poller.getItems()) {
                    TabLayout.g_2 tab = tabLayout.F();
                    tab.n(R.layout.tab_header_menu);
                    boolean selected;
                    if (d != null) {
                        tab.s(d.getHubName());
                        selected = lastUpdated != -1L && lastUpdated == d.getHubId();
                        if (d.isPrimary() && tab.e() != null) {
                            ImageView primaryIcon = (ImageView) tab.e().findViewById(R.id.image_location);
                            if (primaryIcon != null) {
                                primaryIcon.setVisibility(0);
                                DrawableCompat.setTintList(DrawableCompat.wrap(primaryIcon.getDrawable()),
                                        e.a_2.a(this.N1(), R.color.colorDarkGrey));
                            }
                        }
                    } else {
                        // A null entry gets the generic title and is never selected.
                        tab.s(this.v2(R.string.title_my_devices));
                        selected = false;
                    }

                    tabLayout.k(tab, selected);
                }
            } else {
                // With no devices, a single selected "add station" tab is backed by a single page.
                tabLayout.I();
                TabLayout.g_2 tab = tabLayout.F();
                tab.n(R.layout.tab_header_menu);
                tab.r(R.string.title_add_station);
                tabLayout.k(tab, true);
                if (this.pagerAdapter != null) {
                    this.pagerAdapter.setPageCount(1);
                    this.pagerAdapter.j();
                }
            }
        }

    }

    @Override
    public void Q2(Context context) {
        super.Q2(context);
        // Each reference is looked up only while it is still unset, so repeated calls keep the
        // first one found.
        if (this.dashboard == null) {
            Fragment dashboardFragment = this.S3().h0().i0(this.v2(R.string.title_dashboards));
            // The instanceof check guards the cast to Refreshable.
            if (dashboardFragment instanceof DashboardFragment2) {
                this.dashboard = (Refreshable) dashboardFragment;
            } else if (this.N1() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) this.N1()).restoreFromPreferences();
            }
        }

        if (this.callback == null) {
            if (context instanceof HostCallbacks) {
                this.callback = (HostCallbacks) context;
            } else if (this.N1() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity) this.N1()).restoreFromPreferences();
            }
        }

        this.updateAlertIcon();
    }

    @Override
    public void T2(Bundle savedInstanceState) {
        super.T2(savedInstanceState);
        // This handler carries the one-minute timeout. Both b3 and stopRefresh remove the task
        // from it.
        this.handler = new Handler();
        this.refreshTask = () -> this.onRefreshTimeout();
        if (this.S3().getApplication() instanceof MyAcuriteApplication) {
            k_2 t = ((MyAcuriteApplication) this.S3().getApplication()).getTracker();
            t.o(this.v2(R.string.title_my_devices));
            t.g((new h_2()).a());
        }

    }

    @Override
    public View X2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) this.S3().findViewById(R.id.actionBar);
        this.iconView = (ImageView) (toolbar != null ? toolbar.findViewById(R.id.actionbar_iv_icon) : null);
        this.badgeView = (TextView) (toolbar != null ? toolbar.findViewById(R.id.actionbar_tv_badge) : null);
        AccountFragment accountFragment = (AccountFragment) this.S3().h0().i0(this.v2(R.string.title_account));
        this.rootView = (LinearLayout) inflater.inflate(R.layout.fragment_item_pager, container, false);
        if (toolbar != null) {
            ((AppBarLayout.e_2) toolbar.getLayoutParams()).g(5);
        }

        if (this.tabLayout == null) {
            this.tabLayout = (TabLayout) this.S3().findViewById(R.id.tab_layout);
        }

        // Tabs are built here only when the adapter is first created. Later rebuilds come from
        // updateTabs.
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new ForecastPagerAdapter2(this.T1());
            if (accountFragment.getDeviceAdapter() != null && this.tabLayout != null) {
                if (!accountFragment.getDeviceAdapter().getItems().isEmpty()) {
                    this.pagerAdapter.setPageCount(accountFragment.getDeviceAdapter().getItems().size());
                    this.pagerAdapter.j();
                    this.tabLayout.I();

                    for (DashboardModel d : accountFragment.getDeviceAdapter().getItems()) {
                        TabLayout.g_2 tab = this.tabLayout.F();
                        tab.n(R.layout.tab_header_menu);
                        if (d != null) {
                            tab.s(d.getHubName());
                            if (tab.e() != null) {
                                // Tabs are added unselected here. The selection is applied later
                                // in s3.
                                tab.e().setSelected(false);
                            }

                            if (d.isPrimary() && tab.e() != null) {
                                ColorStateList colorStateList = e.a_2.a(this.T3(), R.color.colorDarkGrey);
                                ImageView primaryIcon = (ImageView) tab.e().findViewById(R.id.image_location);
                                primaryIcon.setVisibility(0);
                                DrawableCompat.setTintList(DrawableCompat.wrap(primaryIcon.getDrawable()), colorStateList);
                            }
                        } else {
                            tab.s(this.v2(R.string.title_my_devices));
                        }

                        this.tabLayout.k(tab, false);
                    }
                } else {
                    // An empty device list still gets one page and one selected tab, so the pager
                    // is never empty.
                    this.pagerAdapter.setPageCount(1);
                    this.pagerAdapter.j();
                    this.tabLayout.I();
                    TabLayout.g_2 tab = this.tabLayout.F();
                    tab.n(R.layout.tab_header_menu);
                    tab.r(R.string.title_my_devices);
                    this.tabLayout.k(tab, true);
                }
            }
        }

        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.view_pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        // The listener is created once, so the same instance is attached in o3 and detached in b3
        // and j3.
        if (this.tabListener == null) {
            this.tabListener = new TabLayout.d_2() {
                @Override
                public void d1(TabLayout.g_2 tab) {
                }

                @Override
                public void o0(TabLayout.g_2 tab) {
                    // Jumps only when the pager shows a different page, without animation. It also
                    // marks a pending sync in case the pager is not shown yet.
                    if (ForecastFragment.this.viewPager.getCurrentItem() != tab.g()) {
                        ForecastFragment.this.pendingTabSync = true;
                        ForecastFragment.this.viewPager.M(tab.g(), false);
                    }

                }

                @Override
                public void t1(TabLayout.g_2 tab) {
                    // Stores the tab in the account, which s3 prefers over the saved tab index.
                    accountFragment.setSelectedPosition(tab.g());
                    ForecastFragment.this.viewPager.M(tab.g(), false);
                    if (accountFragment.getDeviceAdapter().getItem(tab.g()) != null) {
                        ForecastFragment.this.lastUpdateView.setText(accountFragment.getDeviceAdapter().getItem(tab.g()).getTitle());
                    }

                }
            };
        }

        if (this.tabLayout != null) {
            this.tabLayout.s();
            // The same listener instance is attached here and in o3.
            this.tabLayout.h(this.tabListener);
            this.tabLayout.setVisibility(0);
        }

        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh);
        this.swipeRefresh.setColorSchemeResources(R.color.colorYellow, R.color.colorAccentRed, R.color.colorLightGrey_c, R.color.colorOffBlack);
        RefreshLastUpdateLayout lastUpdateLayout = (RefreshLastUpdateLayout) this.rootView.findViewById(R.id.refresh_last_update_layout);
        this.lastUpdateView = (TextView) this.rootView.findViewById(R.id.text_last_update);
        // The last-update layout is given the same text view and spinner used below.
        lastUpdateLayout.setLastRefreshTimestamp(this.lastUpdateView);
        lastUpdateLayout.setSwipeLayoutTarget(this.swipeRefresh);
        Calendar cal = new GregorianCalendar();
        String refreshedAt = this.v2(R.string.label_local_station_last_refresh) + " " + DateFormats.formatDateTimeParts(this.T3(), cal.getTime(), true, true, true, "");
        this.lastUpdateView.setText(refreshedAt);
        this.swipeRefresh.setOnRefreshListener(() -> this.onSwipeRefresh());
        return this.rootView;
    }

    @Override
    public void b3() {
        super.b3();
        if (this.handler != null) {
            // Drops a pending timeout so it cannot run after the view is gone.
            this.handler.removeCallbacks(this.refreshTask);
        }

        if (this.tabLayout != null) {
            this.tabLayout.K(this.tabListener);
        }

        // Cleared so that the next Q2 call looks both references up again.
        this.dashboard = null;
        this.callback = null;
    }

    @Override
    public void j3() {
        super.j3();
        this.tabLayout.K(this.tabListener);
    }

    @Override
    public void o3() {
        super.o3();
        this.updateAlertIcon();
        this.tabLayout.s();
        this.tabLayout.h(this.tabListener);
        AccountFragment accountFragment = (AccountFragment) this.S3().h0().i0(this.v2(R.string.title_account));
        // When the first device is missing, the first tab falls back to the generic title.
        if (accountFragment != null && (accountFragment.getDeviceAdapter() == null || accountFragment.getDeviceAdapter().getItem(0) == null) && this.tabLayout != null && this.tabLayout.getTabCount() > 0 && this.tabLayout.C(0) != null) {
            this.tabLayout.C(0).s(this.v2(R.string.title_my_devices));
        }

        // Bring the pager back in line with the tab selected while it was not shown.
        if (this.pendingTabSync) {
            this.pendingTabSync = false;
            this.viewPager.M(this.tabLayout.getSelectedTabPosition(), false);
        }

    }

    @Override
    public void p3(Bundle outState) {
        super.p3(outState);
        if (this.tabLayout != null) {
            // s3 reads this index back when the view is recreated.
            outState.putInt(this.v2(R.string.key_view_current_tab), this.tabLayout.getSelectedTabPosition());
        }

    }

    @Override
    public void s3(View view, Bundle savedInstanceState) {
        super.s3(view, savedInstanceState);
        if (this.tabLayout != null && this.tabLayout.getTabCount() > 0) {
            int savedTabIndex = 0;
            if (savedInstanceState != null) {
                savedTabIndex = savedInstanceState.getInt(this.v2(R.string.key_view_current_tab), 0);
            }

            AccountFragment accountFragment = (AccountFragment) this.S3().h0().i0(this.v2(R.string.title_account));
            if (accountFragment != null) {
                // The account's selected device takes precedence over the saved tab.
                int accountSelectedIndex = accountFragment.getSelectedPosition();
                // A mismatch means the pager may show a different page than the account expects.
                if (savedTabIndex != accountSelectedIndex) {
                    this.pendingTabSync = true;
                }
                savedTabIndex = accountSelectedIndex;
            }

            // Out-of-range indices are ignored, for example -1 or a saved index past the last tab
            // after the device list shrank.
            if (savedTabIndex >= 0 && savedTabIndex < this.tabLayout.getTabCount()) {
                TabLayout.g_2 selectedTab = this.tabLayout.C(savedTabIndex);
                if (selectedTab != null) {
                    selectedTab.l();
                    this.pendingTabSync = true;
                }
            }

        }
    }

    /**
     * Cancels the one-minute timeout and hides the spinner. A second call changes nothing further.
     */
    void stopRefresh() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.refreshTask);
        }

        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Implemented by DashboardFragment2. isRefreshing() keeps a swipe from starting a second
     * refresh.
     */
    interface Refreshable {
        void refresh();

        boolean isRefreshing();
    }
}
