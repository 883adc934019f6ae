/*
 * Feeds a list of ClaimedDevice objects to a spinner-style list, showing each device's asset name
 * centered in the platform's one-line item layout at a fixed size of 18 in both the closed and
 * dropdown views. getItem and getCount read the adapter's own list field. setDevices replaces that
 * field and then calls notifyDataSetChanged so that the list asks for rows again. Out-of-range
 * positions and devices lacking an asset both render as empty text.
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
import com.talvivan.myacurite.model.ClaimedDevice;

import java.util.List;

public class ClaimedDeviceAdapter extends ArrayAdapter<ClaimedDevice> {
    /**
     * Replaced wholesale by setDevices; ArrayAdapter's internal storage keeps the list passed to
     * the constructor, so only the overridden methods here see a newer list.
     */
    private List<ClaimedDevice> devices;
    private final int layoutResId;

    public ClaimedDeviceAdapter(Context context, List<ClaimedDevice> devices) {
        super(context, android.R.layout.simple_list_item_1, devices);
        this.devices = devices;
        this.layoutResId = android.R.layout.simple_list_item_1;
    }

    /**
     * For a list of three devices, positions 0 to 2 return entries, while 3 or -1 return null.
     */
    @Override
    public ClaimedDevice getItem(int position) {
        // bounds checking to prevent IndexOutOfBoundsException
        if (position >= 0 && position < devices.size()) {
            // Out-of-range positions return null instead of throwing. Both view methods show
            // empty text for null.
            return devices.get(position);
        }
        return null; // Return null instead of throwing exception
    }

    public void setDevices(List<ClaimedDevice> devices) {
        this.devices = devices;
        // Makes the attached list call getCount and getView again, so the rows shown match the new
        // list's size and contents.
        notifyDataSetChanged(); // Notify views of data change
    }

    /**
     * A null list reports zero rows, so the list has no positions to request from getItem.
     */
    @Override
    public int getCount() {
        // null check for safety
        return devices != null ? devices.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can point at a different device after setDevices.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ClaimedDevice device = getItem(position);

        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflated with attachToRoot false; the list attaches the row itself, and a non-null
            // convertView is reused without inflating.
            view = layoutInflater.inflate(layoutResId, parent, false);
        }

        TextView textView = view.findViewById(android.R.id.text1);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));

        // A null device or asset clears the text, so a recycled row does not keep the name it
        // showed before.
        if (device != null && device.getAsset() != null) {
            textView.setText(device.getAsset().getName());
        } else {
            textView.setText("");
        }

        // Styling
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18f);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view uses the same styling as the dropdown rows, including the fixed 18 text
        // size, and sets the text on every call.
        ClaimedDevice device = getItem(position);

        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(layoutResId, parent, false);
        }

        TextView textView = view.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
        textView.setTextSize(18f);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        if (device != null && device.getAsset() != null) {
            textView.setText(device.getAsset().getName());
        } else {
            textView.setText("");
        }

        return view;
    }
}
