/*
 * Builds a dashboard tile from the tile_chart layout and fills it through
 * DashboardViewUpdater.updateRainViews, passing along the metadata and selected query given to the
 * constructor. A confirmed single tap reports the device id to HostCallbacks with summary_rain as
 * both strings. The detector sees events only because the touch listener forwards each one to it.
 */
package dashboard;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.styleables.HostCallbacks;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.DashboardMetadata;
import com.talvivan.myacurite.model.Device;

public class ChartTile extends ConstraintLayout {
    public ChartTile(Context context, final Device device, final HostCallbacks callbacks, final DashboardMetadata metadata, String selectedQuery) {
        super(context);

        this.initView(device, callbacks, metadata, selectedQuery);
    }

    private void initView(final Device device, final HostCallbacks callbacks, final DashboardMetadata metadata, String selectedQuery) {
        // Inflated first so DashboardViewUpdater finds the rain views as children of this tile.
        inflate(this.getContext(), R.layout.tile_chart, this);

        // onSingleTapConfirmed fires only after the double-tap timeout passes without a second
        // tap, so a quick double tap sends no report.
        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                callbacks.onDeviceItemSelected(device.getId(), getContext().getString(R.string.summary_rain), getContext().getString(R.string.summary_rain));
                return super.onSingleTapConfirmed(e);
            }
        });

        this.setOnTouchListener((v, event) -> handleTouch(gestureDetector, v, event));

        DashboardViewUpdater.updateRainViews(this.getContext(), device, this, metadata, selectedQuery, callbacks);
    }

    /**
     * Consumes every event so the gesture stream stays with this tile; the detector's own return
     * value is dropped.
     */
    private static boolean handleTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
