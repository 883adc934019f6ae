/*
 * Shows an array of ConnectionDevice objects in a spinner, one centered line per device holding
 * its asset name. The closed view and the drop-down rows both reuse a view passed in when there is
 * one, or else inflate the platform simple_list_item_1 layout. Both then style its text1 field the
 * same way: aqua, size 18, sans-serif-light. Items, count and ids come straight from the array
 * kept here rather than from the ArrayAdapter's own list.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ConnectionDevice;

public class ConnectionDeviceSpinnerAdapter extends ArrayAdapter<ConnectionDevice> {
    /**
     * Same array that is handed to the superclass; getItem and getCount read it directly, so a
     * position outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
     */
    private final ConnectionDevice[] devices;
    private final int layoutResId;

    public ConnectionDeviceSpinnerAdapter(Context context, ConnectionDevice[] devices) {
        super(context, android.R.layout.simple_list_item_1, devices);
        this.devices = devices;
        layoutResId = android.R.layout.simple_list_item_1;
    }

    @Override
    public ConnectionDevice getItem(int i) {
        return devices[i];
    }

    @Override
    public int getCount() {
        return devices.length;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so position 3 gives id 3.
        return (long) i;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        ConnectionDevice device = getItem(i);
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, viewGroup, false);
        }
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.aqua));
        // The text is only set when both the device and its asset are non-null; otherwise setText
        // is not called.
        if (!(device == null || device.asset == null)) {
            tv.setText(device.asset.name);
        }
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(18.0f);
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        return view;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ConnectionDevice device = getItem(i);
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, viewGroup, false);
        }
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.aqua));
        tv.setTextSize(18.0f);
        tv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        // Same null rule as the drop-down row; the styling is applied first here, which gives the
        // same result.
        if (!(device == null || device.asset == null)) {
            tv.setText(device.asset.name);
        }
        return view;
    }
}
