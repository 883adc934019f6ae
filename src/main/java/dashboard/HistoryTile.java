/*
 * Builds a dashboard tile from the tile_history layout and fills it through
 * DashboardViewUpdater.updateLightningViews with the metadata and selected query given to the
 * constructor. A confirmed single tap reports the device id to HostCallbacks with summary_history
 * as both strings.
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

public class HistoryTile extends ConstraintLayout {
    public HistoryTile(Context context, final Device device, final HostCallbacks callbacks, final DashboardMetadata metadata, String selectedQuery) {
        super(context);

        this.initView(device, callbacks, metadata, selectedQuery);
    }

    private void initView(final Device device, final HostCallbacks callbacks, final DashboardMetadata metadata, String selectedQuery) {
        // Inflation comes first so DashboardViewUpdater finds the tile's children on this view.
        inflate(this.getContext(), R.layout.tile_history, this);

        GestureDetector gestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // HistoryTile.this is spelled out inside the anonymous listener; it resolves to
                // the same context that the plain getContext() calls in the other tiles reach.
                callbacks.onDeviceItemSelected(device.getId(), HistoryTile.this.getContext().getString(R.string.summary_history), HistoryTile.this.getContext().getString(R.string.summary_history));
                return super.onSingleTapConfirmed(e);
            }
        });

        this.setOnTouchListener((v, event) -> handleTouch(gestureDetector, v, event));

        DashboardViewUpdater.updateLightningViews(this.getContext(), device, this, metadata, selectedQuery, callbacks);
    }

    /**
     * Returns true for every event so the tile keeps the whole gesture and the detector can
     * confirm a tap.
     */
    private static boolean handleTouch(GestureDetector gestureDetector, View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
