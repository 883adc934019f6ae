package app.dashboard;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class ForecastPagerAdapter2 extends androidx.fragment.app.p_2 {

    /**
     * Pages by position. An entry is added when h yields a DashboardFragment and dropped in a, so
     * getFragment returns null for positions not held.
     */
    private final SparseArray<DashboardFragment> fragments = new SparseArray<>();
    /**
     * Stays 0 until setPageCount is called; d reports this value.
     */
    private int pageCount;

    ForecastPagerAdapter2(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.a(container, position, object);
    }

    @Override
    public int d() {
        return pageCount;
    }

    @Override
    public int e(Object object) {
        if (object instanceof DashboardFragment) {
            return ((DashboardFragment) object).getPageIndex();
        } else {
            // Anything that is not a DashboardFragment reports POSITION_NONE. A DashboardFragment
            // reports its own page index.
            return POSITION_NONE;
        }
    }

    @Override
    public Object h(ViewGroup container, int position) {
        Object fragment = super.h(container, position);
        if (fragment instanceof DashboardFragment) {
            fragments.put(position, (DashboardFragment) fragment);
        }
        return fragment;
    }

    @Override
    public Fragment t(int position) {
        return DashboardFragment.newInstance(position);
    }

    DashboardFragment getFragment(int index) {
        return fragments.get(index);
    }
    void setPageCount(int count) {
        pageCount = count;
    }
}
