/*
 * Spinner adapter over a fixed array of strings. The closed spinner shows the choice right-aligned
 * in medium grey with no horizontal padding, and the open drop-down lists each string centred in
 * dark grey, both in 18sp light sans-serif.
 */
package app.chart;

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

class StringArrayAdapter extends ArrayAdapter<String> {
    private final String[] items;
    private final int itemLayout;

    StringArrayAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.items = items;
        this.itemLayout = android.R.layout.simple_list_item_1;
    }

    /**
     * Indexes the array directly, so a position outside it throws ArrayIndexOutOfBoundsException;
     * there is no clamping as in ChannelAdapter.
     */
    public String getItem(int position) {
        return this.items[position];
    }

    public int getCount() {
        return this.items.length;
    }

    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        String item = getItem(position);
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(this.itemLayout, viewGroup, false);
        }
        // Text and style are set on every call, so a recycled row never keeps an earlier item's
        // text.
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
        textView.setGravity(Gravity.CENTER);
        textView.setText(item);
        textView.setTextSize(18.0f);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        return view;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        String item = this.items[position];
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(this.itemLayout, viewGroup, false);
        }
        // ArrayAdapter binds the row first. Zero start and end padding then lets the right-aligned
        // text sit flush with the spinner's edge, while top and bottom padding are kept.
        View rowView = super.getView(position, view, viewGroup);
        rowView.setPadding(0, rowView.getPaddingTop(), 0, rowView.getPaddingBottom());
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.medium_grey));
        textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        textView.setTextSize(18.0f);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textView.setText(item);
        return view;
    }
}
