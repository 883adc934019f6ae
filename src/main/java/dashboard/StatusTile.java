/*
 * Builds a dashboard tile from the tile_status layout, fills it through
 * DashboardViewUpdater.updateTemperatureHumidityViews, and reports a confirmed single tap to
 * HostCallbacks with the device id and summary_temphumi as both strings. DashboardPagerAdapter
 * uses it as its default page.
 */
package dashboard;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.styleables.HostCallbacks;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;

public class StatusTile extends ConstraintLayout {
    public StatusTile(Context context, final Device device, final HostCallbacks callbacks) {
        super(context);

        this.initView(device, callbacks);
    }

    private void initView(final Device device, final HostCallbacks callbacks) {
        // Children are attached before the updater receives this tile.
        inflate(this.getContext(), R.layout.tile_status, this);

        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                callbacks.onDeviceItemSelected(device.getId(), getContext().getString(R.string.summary_temphumi), getContext().getString(R.string.summary_temphumi));
                return super.onSingleTapConfirmed(e);
            }
        });

        this.setOnTouchListener((v, event) -> handleTouch(gestureDetector, v, event));

        DashboardViewUpdater.updateTemperatureHumidityViews(this.getContext(), device, this, callbacks);
    }

    /**
     * Every event is forwarded and consumed; the detector's result is ignored, so only the tap
     * callback reacts.
     */
    private static boolean handleTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
