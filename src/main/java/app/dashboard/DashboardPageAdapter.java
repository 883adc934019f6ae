/*
 * Supplies pager pages as DashboardFragment instances and tracks the live ones by position, so
 * callers can reach a page's fragment directly through getFragment. The page count comes from
 * outside through setPageCount. instantiateItem records each fragment the superclass returns, and
 * destroyItem forgets it before the superclass tears it down. getItemPosition reports a fragment's
 * own page index, so the pager can keep existing pages where they are after a data change.
 */
package app.dashboard;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class DashboardPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Pages by position. An entry is added when instantiateItem yields a DashboardFragment and dropped in destroyItem, so
     * getFragment returns null for positions not held.
     */
    private final SparseArray<DashboardFragment> fragments = new SparseArray<>();
    /**
     * Stays 0 until setPageCount is called; getCount reports this value.
     */
    private int pageCount;

    DashboardPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass destroys the fragment, so getFragment never
        // hands out a page that is being torn down.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof DashboardFragment) {
            return ((DashboardFragment) object).getPageIndex();
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment it already holds for this position or restores or
        // creates one through getItem. Recording it here covers restored pages as well as new
        // ones.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof DashboardFragment) {
            fragments.put(position, (DashboardFragment) fragment);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Only called when the superclass has no fragment for the position, so a new page is built
        // with its index.
        return DashboardFragment.newInstance(position);
    }

    /**
     * Returns null for any index whose page is not currently instantiated.
     */
    DashboardFragment getFragment(int index) {
        return fragments.get(index);
    }
    void setPageCount(int count) {
        pageCount = count;
    }
}
