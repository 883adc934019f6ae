package app.chart;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class HubPagerAdapter extends androidx.fragment.app.p_2 {
    private final SparseArray<ChartPageFragment> fragments = new SparseArray<>();
    private int count;

    HubPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void a(ViewGroup viewGroup, int position, Object obj) {
        super.a(viewGroup, position, obj);
        this.fragments.remove(position);
    }

    @Override
    public int d() {
        return this.count;
    }

    // -2 tells the pager the item is no longer present
    @Override
    public int e(Object obj) {
        return obj instanceof ChartPageFragment ? ((ChartPageFragment) obj).getPageIndex() : -2;
    }

    @Override
    public Object h(ViewGroup viewGroup, int position) {
        Object item = super.h(viewGroup, position);
        if (item instanceof ChartPageFragment) {
            this.fragments.put(position, (ChartPageFragment) item);
        }
        return item;
    }

    @Override
    public Fragment t(int position) {
        return ChartPageFragment.newInstance(position);
    }

    ChartPageFragment getFragmentAt(int position) {
        return this.fragments.get(position);
    }

    void setCount(int count) {
        this.count = count;
    }
}
