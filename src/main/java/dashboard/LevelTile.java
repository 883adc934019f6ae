/*
 * Builds a dashboard tile from the tile_level layout, fills it through
 * DashboardViewUpdater.updatePressureViews, and reports a confirmed single tap to HostCallbacks
 * with the device id and the summary_pressure and summary_pressure_info strings.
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

public class LevelTile extends ConstraintLayout {
    public LevelTile(Context context, final Device device, final HostCallbacks callbacks) {
        super(context);

        this.initView(device, callbacks);
    }

    private void initView(final Device device, final HostCallbacks callbacks) {
        // Inflation must come before the updater call, which is handed this tile once the layout's
        // children are attached.
        inflate(this.getContext(), R.layout.tile_level, this);

        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                callbacks.onDeviceItemSelected(device.getId(), getContext().getString(R.string.summary_pressure), getContext().getString(R.string.summary_pressure_info));
                return super.onSingleTapConfirmed(e);
            }
        });

        this.setOnTouchListener((v, event) -> handleTouch(gestureDetector, v, event));

        DashboardViewUpdater.updatePressureViews(this.getContext(), device, this, callbacks);
    }

    /**
     * Always returns true so the first down event is claimed and the rest of the gesture reaches
     * the detector.
     */
    private static boolean handleTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
