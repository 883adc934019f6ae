/*
 * Hosts the chart pages for the user's hubs in a non-swipeable pager, driven by the activity's tab
 * bar rather than by swiping. onCreateView only proceeds when a ChartFragment is registered under
 * the chart tag. It then sizes the pager from that fragment's hub list, builds one tab per hub if
 * the bar is empty, and subscribes to tab events; without one it reports an invalid state and
 * restarts the main activity. Tab selection moves the pager, tells the account fragment the new
 * position and asks the visible page to re-apply its selections, while updateTabs and
 * refreshCurrentPage let outside code retitle tabs or redraw the visible chart.
 */
package app.chart;

import android.content.Intent;
import android.os.Bundle;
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ChartHub;
import com.talvivan.myacurite.utils.NonSwipeableViewPager;

import java.util.List;

public class HubTabsFragment extends Fragment implements TabLayout.OnTabSelectedListener {
    private ViewPager pageViewPager;
    /**
     * Only created when a ChartFragment host is found; updateTabs checks it for null.
     */
    private HubPagerAdapter hubPagerAdapter;
    /**
     * Belongs to the activity, not this fragment, so tabs added earlier are still there when the
     * fragment is recreated.
     */
    private TabLayout tabLayout;

    /**
     * Opens the graph export dialog, passing the index of the page on screen as its request code.
     */
    private void openPageSelectDialog(View view) {
        GraphExportDialogFragment graphExportDialogFragment = new GraphExportDialogFragment();
        graphExportDialogFragment.setRequestCode(this.pageViewPager.getCurrentItem());
        graphExportDialogFragment.show(getParentFragmentManager(), getString(R.string.export_graph));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reports a screen view to the application's analytics tracker each time the fragment is
        // created.
        Tracker googleAnalytics = ((MyAcuriteApplication) requireActivity().getApplication()).getTracker();
        googleAnalytics.setScreenName(getString(R.string.my_hub_one));
        googleAnalytics.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        Fragment chartHost = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_chart));
        this.pageViewPager = (NonSwipeableViewPager) layoutInflater.inflate(R.layout.fragment_chart_hubs, container, false);
        if (chartHost instanceof ChartFragment) {
            Toolbar toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
            // Swaps the toolbar logo for a menu icon tinted orange that opens the export dialog,
            // and hides the title text.
            ImageView imageView = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
            imageView.setImageResource(R.drawable.ic_menu);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this::openPageSelectDialog);
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setVisibility(View.INVISIBLE);
            DrawableCompat.setTint(DrawableCompat.wrap(imageView.getDrawable()), ContextCompat.getColor(requireContext(), R.color.brand_orange));
            LinearLayout linearLayout = (LinearLayout) requireActivity().findViewById(R.id.content_frame);
            if (linearLayout != null) {
                linearLayout.setPadding(0, 0, 0, 0);
            }
            this.hubPagerAdapter = new HubPagerAdapter(getChildFragmentManager());
            ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            this.pageViewPager.setAdapter(this.hubPagerAdapter);
            this.tabLayout = requireActivity().findViewById(R.id.tab_bar);
            ChartFragment chartFragment = (ChartFragment) chartHost;
            // With no hubs the pager still gets one page and one tab with the default hub title.
            // The hub index is taken from the current tab, which is -1 when no tab is selected.
            if (chartFragment.getHubs() == null || chartFragment.getHubs().size() == 0) {
                if (this.tabLayout != null) {
                    chartFragment.setHubIndex(this.tabLayout.getSelectedTabPosition());
                }
                this.hubPagerAdapter.setCount(1);
                this.hubPagerAdapter.notifyDataSetChanged();
                if (this.tabLayout != null) {
                    if (this.tabLayout.getTabCount() > 0) {
                        if (this.tabLayout.getTabAt(0) != null) {
                            this.tabLayout.getTabAt(0).setText(getString(R.string.my_hub_one));
                        }
                    } else {
                        TabLayout.Tab newTab = this.tabLayout.newTab();
                        newTab.setCustomView(R.layout.tab_icon_layout);
                        newTab.setText(getString(R.string.my_hub_one));
                        this.tabLayout.addTab(newTab);
                    }
                }
            } else {
                this.hubPagerAdapter.setCount(chartFragment.getHubs().size());
                this.hubPagerAdapter.notifyDataSetChanged();
                // Tabs are built only when the bar has none. Otherwise the existing tabs are kept,
                // apart from retitling the first one when the first hub is null.
                if (this.tabLayout != null && this.tabLayout.getTabCount() == 0) {
                    for (int index = 0; index < chartFragment.getHubs().size(); index++) {
                        ChartHub hub = (ChartHub) chartFragment.getHubs().get(index);
                        TabLayout.Tab hubTab = this.tabLayout.newTab();
                        hubTab.setCustomView(R.layout.tab_icon_layout);
                        if (hub == null) {
                            hubTab.setText(getString(R.string.my_hub_one));
                        } else {
                            hubTab.setText(hub.getName());
                            if (hub.isFollowed() && hubTab.getCustomView() != null) {
                                ImageView iconView = hubTab.getCustomView().findViewById(R.id.tab_icon);
                                if (iconView != null) {
                                    iconView.setVisibility(View.VISIBLE);
                                    DrawableCompat.setTintList(DrawableCompat.wrap(iconView.getDrawable()), AppCompatResources.getColorStateList(requireContext(), R.color.brand_blue));
                                }
                                // Only followed hubs get the tinted icon and a selected custom
                                // view, the latter only on the tab of the hub stored as current in
                                // the chart fragment.
                                hubTab.getCustomView().setSelected(index == chartFragment.getHubIndex());
                            }
                        }
                        // Added without selecting, so the first tab is not picked automatically;
                        // onViewCreated restores the selection.
                        this.tabLayout.addTab(hubTab, false);
                    }
                } else if (this.tabLayout != null && (ChartHub) chartFragment.getHubs().get(0) == null && this.tabLayout.getTabCount() > 0 && this.tabLayout.getTabAt(0) != null) {
                    this.tabLayout.getTabAt(0).setText(getString(R.string.my_hub_one));
                }
            }
            if (this.tabLayout != null) {
                this.tabLayout.setVisibility(View.VISIBLE);
                // Registered after the tabs are built, so adding them triggers no callbacks here;
                // removed again in onDetach.
                this.tabLayout.addOnTabSelectedListener(this);
            }
        } else {
            // Without the chart host there are no hubs to show: the charts fragment is removed and
            // the main activity restarted with a cleared task, finishing this one.
            Snackbar snackbar = Snackbar.make(container, getString(R.string.invalid_fragment_state), Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.alert));
            snackbar.show();
            Fragment chartsFragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.action_show_charts));
            if (chartsFragment != null) {
                requireActivity().getSupportFragmentManager().beginTransaction().remove(chartsFragment).commit();
            }
            Intent intent = new Intent(getActivity(), MyAcuRiteActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            requireActivity().finish();
        }
        return this.pageViewPager;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.tabLayout != null) {
            // The tab bar outlives this fragment, so a listener left on it would keep calling into
            // a detached fragment.
            this.tabLayout.removeOnTabSelectedListener(this);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the current tab again still re-applies the page's selections, but unlike
        // onTabSelected it does not update the account fragment.
        this.pageViewPager.setCurrentItem(tab.getPosition());
        // Null when that page has not been instantiated yet, in which case nothing is applied.
        ChartPageFragment fragmentAt = this.hubPagerAdapter.getFragmentAt(this.pageViewPager.getCurrentItem());
        if (fragmentAt != null) {
            fragmentAt.applySelections();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        TabLayout tabLayout = requireActivity().findViewById(R.id.tab_bar);
        bundle.putInt(getString(R.string.bundle_key_selected_tab), tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TabLayout tabLayout = requireActivity().findViewById(R.id.tab_bar);
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            int selectedTabPosition = tabLayout.getSelectedTabPosition();
            if (bundle != null) {
                // A saved index takes precedence over the bar's current selection; a bundle
                // without the key gives 0.
                selectedTabPosition = bundle.getInt(getString(R.string.bundle_key_selected_tab), 0);
            }
            // Guards against -1 from a bar with no selection and against a saved index beyond the
            // tabs now present.
            if (selectedTabPosition >= 0 && selectedTabPosition < tabLayout.getTabCount()) {
                TabLayout.Tab tab = tabLayout.getTabAt(selectedTabPosition);
                if (tab != null) {
                    tab.select();
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        this.pageViewPager.setCurrentItem(tab.getPosition());
        // Keeps the account fragment's selected position in step with the tab, when that fragment
        // exists.
        AccountFragment accountFragment = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account));
        if (accountFragment != null) {
            accountFragment.setSelectedPosition(tab.getPosition());
        }
        ChartPageFragment fragmentAt = this.hubPagerAdapter.getFragmentAt(this.pageViewPager.getCurrentItem());
        if (fragmentAt != null) {
            fragmentAt.applySelections();
        }
    }

    /**
     * Resizes the pager and retitles existing tabs for a new hub list, then selects a tab;
     * position -1 means keep the currently selected tab.
     */
    void updateTabs(List<ChartHub> list, int position) {
        if (this.hubPagerAdapter != null) {
            // A null or empty list still leaves one page with the default title, as in
            // onCreateView.
            if (list == null || list.size() == 0) {
                this.hubPagerAdapter.setCount(1);
                this.hubPagerAdapter.notifyDataSetChanged();
                if (this.tabLayout != null && this.tabLayout.getTabCount() > 0 && this.tabLayout.getTabAt(0) != null) {
                    this.tabLayout.getTabAt(0).setText(getString(R.string.my_hub_one));
                }
            } else {
                this.hubPagerAdapter.setCount(list.size());
                this.hubPagerAdapter.notifyDataSetChanged();
                // Only existing tabs are retitled and none are added or removed, so with four hubs
                // and three tabs getTabAt(3) is null and that hub gets no tab.
                for (int index = 0; index < list.size(); index++) {
                    ChartHub hub = list.get(index);
                    if (hub == null) {
                        if (this.tabLayout != null && this.tabLayout.getTabAt(index) != null) {
                            this.tabLayout.getTabAt(index).setText(getString(R.string.my_hub_one));
                        }
                    } else if (this.tabLayout != null && this.tabLayout.getTabAt(index) != null) {
                        this.tabLayout.getTabAt(index).setText(hub.getName());
                    }
                }
            }
        }
        if (position == -1 && this.tabLayout != null) {
            position = this.tabLayout.getSelectedTabPosition();
        }
        // Selecting fires onTabSelected, or onTabReselected if the tab is already selected, so
        // either way the page on screen re-applies its selections.
        if (!(this.tabLayout == null || position < 0 || position >= this.tabLayout.getTabCount())) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }
    }

    void refreshCurrentPage() {
        // Only the page on screen is redrawn; nothing happens if it has not been instantiated.
        ChartPageFragment fragmentAt = this.hubPagerAdapter.getFragmentAt(this.pageViewPager.getCurrentItem());
        if (fragmentAt != null) {
            fragmentAt.refreshChart();
        }
    }
}
