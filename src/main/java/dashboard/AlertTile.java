/*
 * Builds a dashboard tile from the tile_alert layout and fills it through
 * DashboardViewUpdater.updateWindViews. A confirmed single tap anywhere on the tile reports the
 * device id to HostCallbacks with the summary_wind and summary_wind_info strings.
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

public class AlertTile extends ConstraintLayout {
    public AlertTile(Context context, final Device device, final HostCallbacks callbacks) {
        super(context);

        this.initView(device, callbacks);
    }

    private void initView(final Device device, final HostCallbacks callbacks) {
        // Attaches the layout's children to this tile, so they exist before the tile is passed to
        // the updater below.
        inflate(this.getContext(), R.layout.tile_alert, this);

        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                callbacks.onDeviceItemSelected(device.getId(), getContext().getString(R.string.summary_wind), getContext().getString(R.string.summary_wind_info));
                return super.onSingleTapConfirmed(e);
            }
        });

        this.setOnTouchListener((v, event) -> handleTouch(gestureDetector, v, event));

        DashboardViewUpdater.updateWindViews(this.getContext(), device, this, callbacks);
    }

    /**
     * Returns true for every event, including the first down, so the tile keeps receiving the
     * whole gesture and the detector can confirm the tap.
     */
    private static boolean handleTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
