/*
 * Shows a bottom sheet with a device's signal strength, battery level, last-seen time, name and
 * model. The device and timezone must be set before the view is created, because onCreateView
 * reads them there; with no device the layout is shown unfilled. The dismiss listener is optional,
 * and onCancel and onDismiss each call it if it is set.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Device;

import java.util.Calendar;

import app.ui.DateFormats;

public class DeviceInfoSheet extends BottomSheetDialogFragment {

    private Device device;
    private DismissListener dismissListener;
    private String timezone;

    public interface DismissListener {
        void onDismissed();
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    private final BottomSheetBehavior.BottomSheetCallback behaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sheet layout is inflated without a parent and returned as the fragment's content
        // view.
        View root = View.inflate(getContext(), R.layout.sheet_view_device_info, null);

        if (device != null) {
            //Signal Strength
            TextView deviceSignal = root.findViewById(R.id.signal_strength_response);
            // Signal levels 1 to 4 map to the red, orange, yellow and green labels. Any other
            // value, such as 0 or 5, shows the unknown label.
            switch (device.getSignalStrength()) {
                case 1:
                    deviceSignal.setText(getString(R.string.signal_strength_red));
                    break;
                case 2:
                    deviceSignal.setText(getString(R.string.signal_strength_orange));
                    break;
                case 3:
                    deviceSignal.setText(getString(R.string.signal_strength_yellow));
                    break;
                case 4:
                    deviceSignal.setText(getString(R.string.signal_strength_green));
                    break;
                default:
                    deviceSignal.setText(getString(R.string.unknown));
                    break;
            }

            //Battery Level
            TextView deviceBattery = root.findViewById(R.id.device_battery_level);
            deviceBattery.setText(device.getBatteryLevel());

            //Last update datetime
            TextView lastSeen = root.findViewById(R.id.last_seen_response);
            // A null or empty received-at date leaves the last-seen text as the layout defines it.
            // Otherwise the ISO date-time is parsed using the timezone field and formatted with
            // all three flags set.
            if (device.getLastReceivedAtDate() != null && !device.getLastReceivedAtDate().isEmpty()) {
                Calendar cal = DateFormats.parseIsoDateTime(timezone, device.getLastReceivedAtDate());
                lastSeen.setText(DateFormats.formatDateTimeParts(
                        requireContext(), cal.getTime(), true, true, true, timezone));
            }

            //Device name
            TextView deviceName = root.findViewById(R.id.device_name);
            deviceName.setText(device.getName());

            //Device model
            TextView deviceModel = root.findViewById(R.id.device_model_response);
            // The model description is shown only when the device has a model; otherwise the
            // layout text remains.
            if (device.getModel() != null) {
                deviceModel.setText(device.getModel().getDescription());
            }
        }

        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }
}
