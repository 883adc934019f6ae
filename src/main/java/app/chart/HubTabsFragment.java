package app.chart;

import analytics.ScreenConfigBuilder;
import analytics.Tracker;

import android.content.Intent;
import android.os.Bundle;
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
import androidx.viewpager.widget.ViewPager;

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

import resources.DrawableLoader;

public class HubTabsFragment extends Fragment implements TabLayout.d_2 {
    private ViewPager pageViewPager;
    private HubPagerAdapter hubPagerAdapter;
    private TabLayout tabLayout;

    private void openPageSelectDialog(View view) {
        GraphExportDialogFragment graphExportDialogFragment = new GraphExportDialogFragment();
        graphExportDialogFragment.setRequestCode(this.pageViewPager.getCurrentItem());
        graphExportDialogFragment.K4(U3(), v2(R.string.export_graph));
    }

    @Override
    public void T2(Bundle bundle) {
        super.T2(bundle);
        Tracker googleAnalytics = ((MyAcuriteApplication) S3().getApplication()).getTracker();
        googleAnalytics.setScreenName(v2(R.string.my_hub_one));
        googleAnalytics.send(new ScreenConfigBuilder().build());
    }

    @Override
    public View X2(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        Fragment chartHost = S3().h0().i0(v2(R.string.tag_chart));
        this.pageViewPager = (NonSwipeableViewPager) layoutInflater.inflate(R.layout.fragment_chart_hubs, container, false);
        if (chartHost instanceof ChartFragment) {
            Toolbar toolbar = (Toolbar) S3().findViewById(R.id.toolbar);
            ImageView imageView = (ImageView) toolbar.findViewById(R.id.button);
            imageView.setImageResource(R.drawable.ic_menu);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this::openPageSelectDialog);
            ((TextView) toolbar.findViewById(R.id.title)).setVisibility(View.INVISIBLE);
            DrawableCompat.n(DrawableCompat.r(imageView.getDrawable()), ContextCompat.getColor(T3(), R.color.brand_orange));
            LinearLayout linearLayout = (LinearLayout) S3().findViewById(R.id.container);
            if (linearLayout != null) {
                linearLayout.setPadding(0, 0, 0, 0);
            }
            this.hubPagerAdapter = new HubPagerAdapter(T1());
            ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).g(5);
            this.pageViewPager.setAdapter(this.hubPagerAdapter);
            this.tabLayout = S3().findViewById(R.id.tabs);
            ChartFragment chartFragment = (ChartFragment) chartHost;
            if (chartFragment.getHubs() == null || chartFragment.getHubs().size() == 0) {
                if (this.tabLayout != null) {
                    chartFragment.setHubIndex(this.tabLayout.getSelectedTabPosition());
                }
                this.hubPagerAdapter.setCount(1);
                this.hubPagerAdapter.j();
                if (this.tabLayout != null) {
                    if (this.tabLayout.getTabCount() > 0) {
                        if (this.tabLayout.C(0) != null) {
                            this.tabLayout.C(0).s(v2(R.string.my_hub_one));
                        }
                    } else {
                        TabLayout.Tab newTab = this.tabLayout.F();
                        newTab.n(R.layout.tab_icon_layout);
                        newTab.s(v2(R.string.my_hub_one));
                        this.tabLayout.i(newTab);
                    }
                }
            } else {
                this.hubPagerAdapter.setCount(chartFragment.getHubs().size());
                this.hubPagerAdapter.j();
                if (this.tabLayout != null && this.tabLayout.getTabCount() == 0) {
                    for (int index = 0; index < chartFragment.getHubs().size(); index++) {
                        ChartHub hub = (ChartHub) chartFragment.getHubs().get(index);
                        TabLayout.Tab hubTab = this.tabLayout.F();
                        hubTab.n(R.layout.tab_icon_layout);
                        if (hub == null) {
                            hubTab.s(v2(R.string.my_hub_one));
                        } else {
                            hubTab.s(hub.getName());
                            if (hub.isFollowed() && hubTab.e() != null) {
                                ImageView iconView = hubTab.e().findViewById(R.id.tab_icon);
                                if (iconView != null) {
                                    iconView.setVisibility(View.VISIBLE);
                                    DrawableCompat.o(DrawableCompat.r(iconView.getDrawable()), DrawableLoader.loadTint(T3(), R.color.brand_blue));
                                }
                                hubTab.e().setSelected(index == chartFragment.getHubIndex());
                            }
                        }
                        this.tabLayout.k(hubTab, false);
                    }
                } else if (this.tabLayout != null && (ChartHub) chartFragment.getHubs().get(0) == null && this.tabLayout.getTabCount() > 0 && this.tabLayout.C(0) != null) {
                    this.tabLayout.C(0).s(v2(R.string.my_hub_one));
                }
            }
            if (this.tabLayout != null) {
                this.tabLayout.setVisibility(View.VISIBLE);
                this.tabLayout.h(this);
            }
        } else {
            Snackbar snackbar = Snackbar.o0(container, v2(R.string.invalid_fragment_state), 0);
            snackbar.H().setBackgroundColor(ContextCompat.getColor(T3(), R.color.alert));
            snackbar.Z();
            Fragment chartsFragment = S3().h0().i0(v2(R.string.action_show_charts));
            if (chartsFragment != null) {
                S3().h0().n().n(chartsFragment).h();
            }
            Intent intent = new Intent(N1(), MyAcuRiteActivity.class);
            intent.addFlags(268468224);
            p4(intent);
            S3().finish();
        }
        return this.pageViewPager;
    }

    @Override
    public void b3() {
        super.b3();
        if (this.tabLayout != null) {
            this.tabLayout.K(this);
        }
    }

    @Override
    public void d1(TabLayout.Tab tab) {
    }

    @Override
    public void o0(TabLayout.Tab tab) {
        this.pageViewPager.setCurrentItem(tab.g());
        ChartPageFragment fragmentAt = this.hubPagerAdapter.getFragmentAt(this.pageViewPager.getCurrentItem());
        if (fragmentAt != null) {
            fragmentAt.applySelections();
        }
    }

    @Override
    public void p3(Bundle bundle) {
        super.p3(bundle);
        TabLayout tabLayout = S3().findViewById(R.id.tabs);
        bundle.putInt(v2(R.string.bundle_key_selected_tab), tabLayout.getSelectedTabPosition());
    }

    @Override
    public void s3(View view, Bundle bundle) {
        super.s3(view, bundle);
        TabLayout tabLayout = S3().findViewById(R.id.tabs);
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            int selectedTabPosition = tabLayout.getSelectedTabPosition();
            if (bundle != null) {
                selectedTabPosition = bundle.getInt(v2(R.string.bundle_key_selected_tab), 0);
            }
            if (selectedTabPosition >= 0 && selectedTabPosition < tabLayout.getTabCount()) {
                TabLayout.Tab tab = tabLayout.C(selectedTabPosition);
                if (tab != null) {
                    tab.l();
                }
            }
        }
    }

    @Override
    public void t1(TabLayout.Tab tab) {
        this.pageViewPager.setCurrentItem(tab.g());
        AccountFragment accountFragment = (AccountFragment) S3().h0().i0(v2(R.string.tag_account));
        if (accountFragment != null) {
            accountFragment.setSelectedPosition(tab.g());
        }
        ChartPageFragment fragmentAt = this.hubPagerAdapter.getFragmentAt(this.pageViewPager.getCurrentItem());
        if (fragmentAt != null) {
            fragmentAt.applySelections();
        }
    }

    void updateTabs(List<ChartHub> list, int position) {
        if (this.hubPagerAdapter != null) {
            if (list == null || list.size() == 0) {
                this.hubPagerAdapter.setCount(1);
                this.hubPagerAdapter.j();
                if (this.tabLayout != null && this.tabLayout.getTabCount() > 0 && this.tabLayout.C(0) != null) {
                    this.tabLayout.C(0).s(v2(R.string.my_hub_one));
                }
            } else {
                this.hubPagerAdapter.setCount(list.size());
                this.hubPagerAdapter.j();
                for (int index = 0; index < list.size(); index++) {
                    ChartHub hub = list.get(index);
                    if (hub == null) {
                        if (this.tabLayout != null && this.tabLayout.C(index) != null) {
                            this.tabLayout.C(index).s(v2(R.string.my_hub_one));
                        }
                    } else if (this.tabLayout != null && this.tabLayout.C(index) != null) {
                        this.tabLayout.C(index).s(hub.getName());
                    }
                }
            }
        }
        if (position == -1 && this.tabLayout != null) {
            position = this.tabLayout.getSelectedTabPosition();
        }
        if (!(this.tabLayout == null || position < 0 || position >= this.tabLayout.getTabCount())) {
            TabLayout.Tab tab = this.tabLayout.C(position);
            if (tab != null) {
                tab.l();
            }
        }
    }

    void refreshCurrentPage() {
        ChartPageFragment fragmentAt = this.hubPagerAdapter.getFragmentAt(this.pageViewPager.getCurrentItem());
        if (fragmentAt != null) {
            fragmentAt.refreshChart();
        }
    }
}
