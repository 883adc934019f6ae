/*
 * Adapter that feeds a Device list to a spinner, reading items and count straight from the list it
 * was given. The closed view and the drop-down rows both show the device name, optionally followed
 * by a suffix from its first matching sensor, and show empty text for a null entry. The closed
 * view takes its colour and text size from the constructor, while drop-down rows use a fixed
 * colour, size 18 and a width cap.
 */
package app.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvivan.myacurite.model.Device;
import com.talvivan.myacurite.model.Sensor;

import java.util.List;

/**
 * An ArrayAdapter to display a list of devices in a spinner
 */
public class DeviceArrayAdapter extends ArrayAdapter<Device> {

    private final List<Device> devices;
    private final int layoutResId;
    /**
     * Text size in sp for the closed view only; it stays 18 unless the six-argument constructor
     * sets it.
     */
    private int textSize = 18;
    private final int textColorResId;
    /**
     * When true, titles get a " w/ ..." suffix from the first matching sensor; false by default.
     */
    private boolean showSensorSuffix = false;

    /**
     * Package-private form that keeps the default text size and adds no sensor suffix.
     */
    DeviceArrayAdapter(Context context, int layoutResourceId, List<Device> devices, int textColorResourceId) {
        super(context, layoutResourceId, devices);

        this.devices = devices;
        this.layoutResId = layoutResourceId;
        this.textColorResId = textColorResourceId;
    }

    public DeviceArrayAdapter(Context context, int layoutResourceId, List<Device> devices, int textColorResourceId,
                              int txtSize, boolean showSensor) {
        super(context, layoutResourceId, devices);

        this.devices = devices;
        this.layoutResId = layoutResourceId;
        this.textColorResId = textColorResourceId;
        this.textSize = txtSize;
        this.showSensorSuffix = showSensor;
    }

    @Override
    public Device getItem(int index) {
        return this.devices.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift if the list is reordered.
        return position;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Device device = getItem(position);
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(this.layoutResId, parent, false);

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setTextColor(ContextCompat.getColor(getContext(), 2131100539));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18f);
        // Density converts 650 dp to pixels; at density 2.0 the cap is 1300 px, and longer titles
        // end in an ellipsis.
        float scale = getContext().getResources().getDisplayMetrics().density;
        int maxWidth = (int) (scale * 650f);
        textView.setMaxWidth(maxWidth);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        String title;
        if (device != null) {
            title = device.getName();

            // Sensors are checked in order and the loop stops at the first match, so at most one
            // suffix is added; the first code pair appends the sensor's own name, the second pair
            // a fixed label from resources.
            if (this.showSensorSuffix && device.getSensors() != null && !device.getSensors().isEmpty()) {
                for (Sensor sensor : device.getSensors()) {
                    if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(2131952027)) ||
                            sensor.getSensorCode().equalsIgnoreCase(getContext().getString(2131952448))) {
                        title = title + " w/ " + sensor.getName();
                        break;
                    }
                    if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(2131952361)) ||
                            sensor.getSensorCode().equalsIgnoreCase(getContext().getString(2131952360))) {
                        title = title + " w/ " + getContext().getString(2131951980);
                        break;
                    }
                }
            }
        } else {
            title = "";
        }

        textView.setText(title);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Device device = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(this.layoutResId, parent, false);
        }
        // convertView is already non-null here, so ArrayAdapter reuses it and view is the same
        // row; its horizontal padding is cleared and the default text is replaced below.
        View view = super.getView(position, convertView, parent);
        view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());

        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getContext(), this.textColorResId));
        textView.setTextSize(this.textSize);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        String title;
        if (device != null) {
            title = device.getName();

            // Same title rule as the drop-down rows; both copies must change together for the name
            // to match in both places.
            if (this.showSensorSuffix && device.getSensors() != null && !device.getSensors().isEmpty()) {

                for (Sensor sensor : device.getSensors()) {
                    if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(2131952027)) ||
                            sensor.getSensorCode().equalsIgnoreCase(getContext().getString(2131952448))) {
                        title = title + " w/ " + sensor.getName();
                        break;
                    }
                    if (sensor.getSensorCode().equalsIgnoreCase(getContext().getString(2131952361)) ||
                            sensor.getSensorCode().equalsIgnoreCase(getContext().getString(2131952360))) {
                        title = title + " w/ " + getContext().getString(2131951980);
                        break;
                    }
                }
            }
        } else {
            title = "";
        }

        textView.setText(title);
        return convertView;
    }

}
