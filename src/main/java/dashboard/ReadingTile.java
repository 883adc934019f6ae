/*
 * Builds a dashboard tile from the tile_reading layout, fills it through
 * DashboardViewUpdater.updateLightViews, and reports a confirmed single tap to HostCallbacks with
 * the device id and summary_reading as both strings.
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

public class ReadingTile extends ConstraintLayout {
    public ReadingTile(Context context, final Device device, final HostCallbacks callbacks) {
        super(context);

        this.initView(device, callbacks);
    }

    private void initView(final Device device, final HostCallbacks callbacks) {
        inflate(this.getContext(), R.layout.tile_reading, this);

        // The detector is local; the touch listener lambda captures it and is the only path by
        // which events reach it.
        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                callbacks.onDeviceItemSelected(device.getId(), getContext().getString(R.string.summary_reading), getContext().getString(R.string.summary_reading));
                return super.onSingleTapConfirmed(e);
            }
        });

        this.setOnTouchListener((v, event) -> handleTouch(gestureDetector, v, event));

        DashboardViewUpdater.updateLightViews(this.getContext(), device, this, callbacks);
    }

    /**
     * Returning true for the down event keeps later events coming to this tile; without it no tap
     * would ever be confirmed.
     */
    private static boolean handleTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
