/*
 * Supplies ChartHub entries to a spinner-style list, showing each entry's name in a centered
 * TextView from the platform's one-line item layout. The adapter reads items and counts from its
 * own array field rather than from ArrayAdapter's storage, so replacing that array through
 * setChartHubs changes what getItem and getCount return. The closed view uses the text size given
 * to the constructor, while the open dropdown rows use a fixed 18.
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
import com.talvivan.myacurite.model.ChartHub;

public class ChartHubAdapter extends ArrayAdapter<ChartHub> {
    private ChartHub[] values; // Has to be a reference that can be updated by setChartHubs()
    // Resource ID to the layout file.
    private final int layoutResId;
    /**
     * Passed to TextView.setTextSize, which takes scaled pixels; it applies only to the closed
     * view, never to dropdown rows.
     */
    private int textSize;

    public ChartHubAdapter(Context context, ChartHub[] values, int textSize) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.values = values;
        this.layoutResId = android.R.layout.simple_list_item_1;
        this.textSize = textSize;
    }

    @Override
    public ChartHub getItem(int position) {
        // No bounds check here: a position outside the current array throws, so this array and
        // getCount must describe the same data.
        return values[position];
    }

    public void setChartHubs(ChartHub[] values) {
        // Only swaps the array reference; getItem and getCount read the new array from their next
        // call on.
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a slot rather than a particular ChartHub, and the
        // same id can refer to a different entry after setChartHubs.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ChartHub val = getItem(position);

        View view = convertView;
        // A recycled row is reused as is; a new one is inflated without attaching it to the
        // parent, because the list adds the row itself.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(layoutResId, parent, false);
        }

        TextView textView = view.findViewById(android.R.id.text1);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));

        if (val != null)
            textView.setText(val.getName());

        // open dropdown centers text
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18f);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChartHub val = getItem(position);

        View view = convertView;
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(layoutResId, parent, false);
        }

        TextView textView = view.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor));
        // The int from the constructor is widened to float here, so a value of 14 gives 14 scaled
        // pixels.
        textView.setTextSize(textSize);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        // closed presentation
        if (val != null)
            textView.setText(val.getName());

        return view;
    }
}
