/*
 * Supplies six dashboard pages for one device, building a fresh tile view each time the pager asks
 * for a position and removing it when the pager destroys it. The view itself is the page key, so
 * isViewFromObject compares by identity. Every tile gets the same device and HostCallbacks; the
 * chart and history tiles also get the metadata, with the title passed as their selected query.
 */
package dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import app.styleables.HostCallbacks;

import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;

public class DashboardPagerAdapter extends PagerAdapter {
    private final Device device;
    private final String title;
    private final HostCallbacks reporter;
    private final DashboardMetadata metadata;
    private final Context context;

    public DashboardPagerAdapter(Context context, Device device, String title, DashboardMetadata metadata, HostCallbacks reporter) {
        this.context = context;
        this.device = device;
        this.title = title;
        this.metadata = metadata;
        this.reporter = reporter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Fixed count: positions 0 to 5 map onto the cases in instantiateItem.
        return 6;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ConstraintLayout layout;

        switch (position) {
            case 1:
                layout = new ChartTile(this.context, this.device, this.reporter, this.metadata, this.title);
                break;
            case 2:
                layout = new AlertTile(this.context, this.device, this.reporter);
                break;
            case 3:
                layout = new ReadingTile(this.context, this.device, this.reporter);
                break;
            case 4:
                layout = new HistoryTile(this.context, this.device, this.reporter, this.metadata, this.title);
                break;
            case 5:
                layout = new LevelTile(this.context, this.device, this.reporter);
                break;
            // Covers position 0; any position outside 1 to 5 would also get a StatusTile.
            default:
                layout = new StatusTile(this.context, this.device, this.reporter);
                break;
        }

        // The pager expects the adapter itself to add the page view to the container.
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
