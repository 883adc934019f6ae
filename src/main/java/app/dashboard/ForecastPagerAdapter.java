/*
 * Builds the pages for one device straight as views in a ViewPager, with no fragments. There are
 * three pages: summary, card and temperature tile. Devices whose model code matches one of two
 * string resources (ignoring case) get four, with a forecast tile at position 2. The returned page
 * object is the view itself, so destroyItem removes it and isViewFromObject compares by identity.
 */
package app.dashboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.styleables.HostCallbacks;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Forecast;

public class ForecastPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    /**
     * All pages are built from these final values, which are set once in the constructor.
     */
    private final Context context;
    private final Device device;
    private final Forecast forecast;
    private final HostCallbacks callback;
    private final boolean showDetails;

    public ForecastPagerAdapter(Context context, Device device, Forecast forecast, HostCallbacks host, boolean showDetails) {
        this.context = context;
        this.device = device;
        this.forecast = forecast;
        this.callback = host;
        this.showDetails = showDetails;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // The two listed model codes get an extra forecast tile page.
    @Override
    public int getCount() {
        // A device with an unlisted model code gives 3 pages; a device matching either listed code
        // gives 4.
        return !this.device.getModelCode().equalsIgnoreCase(this.context.getString(R.string.string_600_1941_longer)) && !this.device.getModelCode().equalsIgnoreCase(this.context.getString(R.string.string_905_models)) ? 3 : 4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This summary view is replaced for every position getCount allows; it remains only for a
        // position outside that range.
        LinearLayout layout = new DeviceSummaryView(this.context, this.device, this.forecast, this.callback, this.showDetails);
        // Must use the same test as getCount(), or the page count and the page order disagree.
        if (!this.device.getModelCode().equalsIgnoreCase(this.context.getString(R.string.string_600_1941_longer)) && !this.device.getModelCode().equalsIgnoreCase(this.context.getString(R.string.string_905_models))) {
            switch (position) {
                case 0:
                    layout = new DeviceSummaryView(this.context, this.device, this.forecast, this.callback, this.showDetails);
                    break;
                case 1:
                    layout = new DeviceCardView(this.context, this.device, this.forecast, this.callback, this.showDetails);
                    break;
                case 2:
                    layout = new TemperatureTileView(this.context, this.device, this.callback);
            }
        } else {
            switch (position) {
                case 0:
                    layout = new DeviceSummaryView(this.context, this.device, this.forecast, this.callback, this.showDetails);
                    break;
                case 1:
                    layout = new DeviceCardView(this.context, this.device, this.forecast, this.callback, this.showDetails);
                    break;
                case 2:
                    layout = new ForecastTileView(this.context, this.device, this.forecast, this.callback);
                    break;
                case 3:
                    layout = new TemperatureTileView(this.context, this.device, this.callback);
            }
        }

        // The view is added to the container and returned as the page key, which destroyItem and
        // isViewFromObject rely on.
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
