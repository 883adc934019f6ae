/*
 * Connects the account's hub list model to the forecast pager and the activity's callbacks. In
 * onCreate it takes the list model from the account fragment, observes it and asks it to refresh.
 * Each notification from that list makes update() observe and refresh every DashboardModel, then
 * either opens the forecast page (first time only) or rebuilds its tabs. Notifications from single
 * DashboardModel instances are passed to the forecast page and clear the refreshing flag that
 * refresh() set. The period strings stored through savePeriod live only in memory, keyed by a
 * long.
 */
package app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.styleables.HostCallbacks;

import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;

import java.util.Observable;
import java.util.Observer;

import androidx.collection.LongSparseArray;

public class DashboardHostFragment extends Fragment implements ForecastFragment.Refreshable, DashboardFragment.DashboardHost, Observer {
    /**
     * Period strings keyed by the long given to savePeriod. A later call with the same key
     * replaces the earlier string.
     */
    private final LongSparseArray<String> titles = new LongSparseArray<>();
    private HostCallbacks host;
    private HubListModel poller;

    /**
     * While true, the next hub list notification opens the forecast page instead of updating its
     * tabs. newInstance(false) skips that step, so the first notification goes straight to
     * updateTabs on a forecast page that is already shown.
     */
    private boolean showDashboard = true;
    /**
     * True from refresh() until any DashboardModel notifies update().
     */
    private boolean refreshing = false;
    /**
     * Hub id of the page on screen at the last refresh. updateTabs selects the tab with this id;
     * -1 selects none.
     */
    private long lastUpdated = -1L;

    @Override
    public HostCallbacks getDashboardListener() {
        return this.host;
    }

    /**
     * The flag goes into the arguments so it survives re-creation of the fragment; onCreate reads
     * it back.
     */
    public static DashboardHostFragment newInstance(boolean startOnDashboard) {
        DashboardHostFragment dash = new DashboardHostFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_show_dashboard", startOnDashboard);
        dash.setArguments(bundle);
        return dash;
    }

    @Override
    public void refresh() {
        // The flag is set before the host is told, so isRefreshing() already returns true during
        // onRefreshStarted.
        this.refreshing = true;
        if (this.host != null) {
            this.host.onRefreshStarted();
        }

        if (this.isAdded() && this.getActivity() != null) {
            ForecastFragment forecastFragment = (ForecastFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_forecast));
            // Remember the hub of the page being shown so its tab is reselected after the reload.
            if (forecastFragment != null && this.poller != null && this.poller.getItem(forecastFragment.getCurrentPage()) != null) {
                this.lastUpdated = this.poller.getItem(forecastFragment.getCurrentPage()).getHubId();
            }
        }
        // Also starts the list model refresh, so every refresh() reloads the hubs.
        this.saveRefreshTime();
    }

    @Override
    public String getSavedPeriod(long key) {
        // Keys never saved give "" rather than null, e.g. key 5 with no savePeriod(5, ...) call
        // returns "".
        String refreshedAt = this.titles.get(key) != null ? this.titles.get(key) : "";
        return refreshedAt;
    }

    @Override
    public void onConnectionAdded() {
        if (this.host != null) {
            this.host.onConnectionAdded();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is kept only when the context implements HostCallbacks; otherwise the activity
        // restores its state from preferences and every host call below is skipped by its null
        // check.
        if (context instanceof HostCallbacks) {
            this.host = (HostCallbacks) context;
        } else if (this.getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) this.getActivity()).restoreFromPreferences();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        if (this.getArguments() != null && this.getArguments().containsKey("arg_show_dashboard")) {
            this.showDashboard = this.getArguments().getBoolean("arg_show_dashboard");
        }

        // The account fragment must already be registered under the account title tag. If it is
        // not, poller stays null and this fragment never receives updates. The observer is added
        // before refresh(false), so any notification from that refresh reaches update().
        AccountFragment accountFragment = (AccountFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_account));
        if (accountFragment != null) {
            this.poller = accountFragment.getDeviceAdapter();
            this.poller.addObserver(this);
            this.poller.refresh(false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addObserver calls made here and in update() on the list model and on each
        // DashboardModel.
        if (this.poller != null) {
            this.poller.deleteObserver(this);
            for (DashboardModel d : this.poller.getItems()) {
                if (d != null) {
                    d.deleteObserver(this);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Host calls after detach are skipped through the null checks.
        this.host = null;
    }

    @Override
    public void savePeriod(long date, String message) {
        this.titles.put(date, message);
    }

    @Override
    public boolean isRefreshing() {
        return this.refreshing;
    }

    @Override
    public void retry() {
        if (this.host != null) {
            this.host.onRetry();
        }

    }

    public void showForecastPage() {
        // Replaces the content frame only while the activity is alive; commitAllowingStateLoss
        // lets the replace happen even after the activity's state has been saved.
        if (this.getActivity() != null && !this.getActivity().isDestroyed() && !this.getActivity().isFinishing()) {
            this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ForecastFragment(), this.getString(R.string.title_forecast)).commitAllowingStateLoss();
        }

    }

    @Override
    public void update(Observable observable, Object o) {
        if (observable != null) {
            if (observable instanceof HubListModel) {
                // Every list notification re-registers on each model; java.util.Observable ignores
                // an observer that is already registered, so no duplicates build up.
                for (DashboardModel d : this.poller.getItems()) {
                    if (d != null) {
                        d.addObserver(this);
                        d.refresh(this.poller.isRefreshing());
                    }
                }

                if (this.showDashboard) {
                    this.showDashboard = false;
                    this.showForecastPage();
                } else if (this.isAdded() && this.getActivity() != null) {
                    ForecastFragment forecastFragment = (ForecastFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_forecast));
                    if (forecastFragment != null) {
                        forecastFragment.updateTabs((HubListModel) observable, this.lastUpdated);
                    }
                }
            }

            if (observable instanceof DashboardModel) {
                if (this.isAdded() && this.getActivity() != null) {
                    DashboardModel d = (DashboardModel) observable;
                    // Only non-primary dashboards that use one-minute page refresh ask the host
                    // for a minute refresh.
                    if (this.host != null && d.getDashboard() != null && d.getDashboard().isOneMinutePageRefresh() && !d.isPrimary()) {
                        this.host.onMinuteRefresh();
                    }

                    ForecastFragment forecastFragment = (ForecastFragment) this.getActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_forecast));
                    if (forecastFragment != null) {
                        forecastFragment.onDeviceUpdated(d);
                        if (forecastFragment.isRefreshing()) {
                            forecastFragment.stopRefresh();
                        }
                    }
                }

                // Cleared even when the fragment is not added, so a refresh can never stay stuck
                // in the refreshing state.
                this.refreshing = false;
            }
        }

    }

    public void saveRefreshTime() {
        if (this.isAdded()) {
            // Mode 0 is the private preferences mode. The write goes through apply(), which does
            // not block.
            SharedPreferences.Editor prefs = this.requireActivity().getSharedPreferences(this.getString(R.string.pref_file), 0).edit();
            prefs.putLong(this.getString(R.string.pref_last_update), System.currentTimeMillis());
            prefs.apply();
            ForecastFragment forecastFragment = (ForecastFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_forecast));
            // The forecast spinner state is passed on, so the reload matches what the user
            // started.
            boolean b = forecastFragment != null && forecastFragment.isRefreshing();
            if (this.poller != null) {
                this.poller.refresh(b);
            }
        }
    }

    /**
     * Refreshes only the non-primary dashboards with one-minute page refresh. requireActivity
     * means this must be called while the fragment is attached.
     */
    public void updatePages() {
        if (this.poller == null) {
            return;
        }
        ForecastFragment forecastFragment = (ForecastFragment) this.requireActivity().getSupportFragmentManager().findFragmentByTag(this.getString(R.string.title_forecast));
        boolean b = forecastFragment != null && forecastFragment.isRefreshing();

        for (DashboardModel d : this.poller.getItems()) {
            if (d != null && d.getDashboard() != null && d.getDashboard().isOneMinutePageRefresh() && !d.isPrimary()) {
                d.refresh(b);
            }
        }
    }
}
