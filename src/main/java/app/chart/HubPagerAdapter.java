/*
 * Pager adapter with one chart page fragment per hub. The page count is set from outside, and live
 * pages are indexed by position so callers can reach the page on screen.
 */
package app.chart;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class HubPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds only pages currently instantiated: filled in instantiateItem and cleared in
     * destroyItem, so getFragmentAt returns null for a page that is off screen or not yet built.
     */
    private final SparseArray<ChartPageFragment> fragments = new SparseArray<>();
    private int count;

    HubPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        super.destroyItem(viewGroup, position, obj);
        this.fragments.remove(position);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    // POSITION_NONE tells the pager the item is no longer present
    @Override
    public int getItemPosition(Object obj) {
        // A chart page reports its own index as its position, so notifyDataSetChanged after a
        // count change keeps existing pages instead of rebuilding them.
        return obj instanceof ChartPageFragment ? ((ChartPageFragment) obj).getPageIndex() : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        Object item = super.instantiateItem(viewGroup, position);
        if (item instanceof ChartPageFragment) {
            this.fragments.put(position, (ChartPageFragment) item);
        }
        return item;
    }

    @Override
    public Fragment getItem(int position) {
        return ChartPageFragment.newInstance(position);
    }

    ChartPageFragment getFragmentAt(int position) {
        return this.fragments.get(position);
    }

    /**
     * Callers must follow with notifyDataSetChanged for the pager to pick up the new count.
     */
    void setCount(int count) {
        this.count = count;
    }
}
