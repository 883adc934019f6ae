/*
 * Wires six sub-layouts of one tile view to a single shared GestureDetector: each layout is filled
 * through its matching DashboardViewUpdater method and given the same touch listener. Because the
 * detector is shared, the listener records the touched layout in TileGestureListener.pressedView
 * before forwarding the event, and the gesture callbacks branch on that view's id. A confirmed
 * single tap reports a device selection to HostCallbacks, while a long press calls one of the
 * DashboardListener methods.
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

public class DashboardTouchHandler {
    /**
     * One detector serves all six layouts; its listener is the TileGestureListener built in the
     * constructor.
     */
    private           GestureDetector gestureDetector;
    private           View.OnTouchListener touchListener;
    /**
     * Receives the long-press callbacks; the inner listener reaches it through the outer instance,
     * which is why TileGestureListener is not static.
     */
    private final DashboardListener callbacks;

    public DashboardTouchHandler(ConstraintLayout tileView, final Context context, final Device device, String selectedQuery, final HostCallbacks reporter, final DashboardMetadata metadata, DashboardListener listener) {
        this.callbacks = listener;

        TileGestureListener gestureListener = new TileGestureListener(reporter, context, device);
        this.gestureDetector = new GestureDetector(context, gestureListener);
        // Must be assigned before bindTiles runs, since bindTiles attaches this field to every
        // layout; running it earlier would install a null listener.
        this.touchListener = (view, motionEvent) -> onTouch(gestureListener, view, motionEvent);

        this.bindTiles(tileView, context, device, selectedQuery, reporter, metadata);
    }

    private void bindTiles(ConstraintLayout tileView, final Context context, final Device device, String selectedQuery, final HostCallbacks reporter, final DashboardMetadata metadata) {
        // Each findViewById result is used without a null check, so tileView must contain all six
        // layout ids.
        ConstraintLayout temphumiLayout = (ConstraintLayout)tileView.findViewById(R.id.temphumi_layout);
        DashboardViewUpdater.updateTemperatureHumidityViews(context, device, temphumiLayout, reporter);
        temphumiLayout.setOnTouchListener(touchListener);

        ConstraintLayout rainLayout = (ConstraintLayout)tileView.findViewById(R.id.rain_layout);
        rainLayout.setOnTouchListener(touchListener);
        DashboardViewUpdater.updateRainViews(context, device, rainLayout, metadata, selectedQuery, reporter);

        ConstraintLayout windLayout = (ConstraintLayout)tileView.findViewById(R.id.wind_layout);
        DashboardViewUpdater.updateWindViews(context, device, windLayout, reporter);
        windLayout.setOnTouchListener(touchListener);

        ConstraintLayout lightLayout = (ConstraintLayout)tileView.findViewById(R.id.light_layout);
        DashboardViewUpdater.updateLightViews(context, device, lightLayout, reporter);
        lightLayout.setOnTouchListener(touchListener);

        ConstraintLayout lightningLayout = (ConstraintLayout)tileView.findViewById(R.id.lightning_layout);
        DashboardViewUpdater.updateLightningViews(context, device, lightningLayout, metadata, selectedQuery, reporter);
        lightningLayout.setOnTouchListener(touchListener);

        ConstraintLayout pressureLayout = (ConstraintLayout)tileView.findViewById(R.id.pressure_layout);
        DashboardViewUpdater.updatePressureViews(context, device, pressureLayout, reporter);
        pressureLayout.setOnTouchListener(touchListener);
    }

    private class TileGestureListener extends GestureDetector.SimpleOnGestureListener {
        private HostCallbacks reporter;
        /**
         * Set on every touch event before the detector sees it; it holds the layout that received
         * the most recent event, which is the one the gesture callbacks act on.
         */
        private View pressedView;
        private Device device;
        private Context context;

        TileGestureListener(final HostCallbacks reporter, final Context context, final Device device) {
            this.reporter = reporter;
            this.device = device;
            this.context = context;
        }

        void setPressedView(View view) {
            this.pressedView = view;
        }

        /**
         * Layouts whose ids are not listed get no long-press action. R.id values are not
         * compile-time constants, so the ids are compared in an if chain.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            // Example: a long press on rain_layout gives id equal to R.id.rain_layout and calls
            // callbacks.onDismiss().
            int id = this.pressedView.getId();
            if (id == R.id.temphumi_layout) {
                callbacks.onSelect();
            } else if (id == R.id.rain_layout) {
                callbacks.onDismiss();
            } else if (id == R.id.wind_layout) {
                callbacks.onError();
            } else if (id == R.id.light_layout) {
                callbacks.onClick2();
            } else if (id == R.id.lightning_layout) {
                callbacks.onRefresh();
            } else if (id == R.id.pressure_layout) {
                callbacks.onUpdate();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Each branch passes the string pair for the touched layout; light_layout reports
            // summary_reading and lightning_layout reports summary_history, matching the
            // ReadingTile and HistoryTile taps.
            int id = this.pressedView.getId();
            if (id == R.id.temphumi_layout) {
                reporter.onDeviceItemSelected(device.getId(), this.context.getString(R.string.summary_temphumi), this.context.getString(R.string.summary_temphumi));
            } else if (id == R.id.rain_layout) {
                reporter.onDeviceItemSelected(device.getId(), this.context.getString(R.string.summary_rain), this.context.getString(R.string.summary_rain));
            } else if (id == R.id.wind_layout) {
                reporter.onDeviceItemSelected(device.getId(), this.context.getString(R.string.summary_wind), this.context.getString(R.string.summary_wind_info));
            } else if (id == R.id.light_layout) {
                reporter.onDeviceItemSelected(device.getId(), this.context.getString(R.string.summary_reading), this.context.getString(R.string.summary_reading));
            } else if (id == R.id.lightning_layout) {
                reporter.onDeviceItemSelected(device.getId(), this.context.getString(R.string.summary_history), this.context.getString(R.string.summary_history));
            } else if (id == R.id.pressure_layout) {
                reporter.onDeviceItemSelected(device.getId(), this.context.getString(R.string.summary_pressure), this.context.getString(R.string.summary_pressure_info));
            }

            // The superclass returns false, so the detector reports the tap as unhandled; onTouch
            // ignores that value anyway.
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Records the view before forwarding so callbacks for this gesture see the right layout, then
     * returns true so each layout keeps receiving the rest of its gesture.
     */
    private boolean onTouch(TileGestureListener listener, View view, MotionEvent motionEvent) {
        listener.setPressedView(view);
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }
}
