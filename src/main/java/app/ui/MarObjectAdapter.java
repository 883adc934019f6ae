/*
 * Shows a fixed array of MarObject entries in a spinner-style list using the platform's one-line
 * item layout. Each row shows the entry's name with the layout's default styling, in both the
 * closed and dropdown views. The array field is final and read directly by getItem and getCount,
 * and the adapter has no setter for it.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvivan.myacurite.model.MarObject;

public class MarObjectAdapter extends ArrayAdapter<MarObject> {
    private final MarObject[] values;
    // Resource ID to the layout file.
    private final int layoutResId;

    public MarObjectAdapter(Context context, MarObject[] values) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.values = values;
        this.layoutResId = android.R.layout.simple_list_item_1;
    }

    @Override
    public MarObject getItem(int position) {
        // Throws for a position outside the array, so positions must stay below getCount.
        return values[position];
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a slot rather than a particular MarObject.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        MarObject val = getItem(position);

        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflated with attachToRoot false, because the list adds the row itself; a non-null
            // convertView is reused without inflating.
            view = layoutInflater.inflate(layoutResId, parent, false);
        }

        TextView textView = view.findViewById(android.R.id.text1);

        if (val != null)
            textView.setText(val.getName());

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarObject val = getItem(position);

        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(layoutResId, parent, false);
        }

        // The closed view shows the same text as the dropdown row, since both use the same layout
        // and getName.
        TextView textView = view.findViewById(android.R.id.text1);
        // closed presentation
        if (val != null)
            textView.setText(val.getName());

        return view;
    }
}
