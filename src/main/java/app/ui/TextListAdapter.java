/*
 * List adapter that shows each string from a fixed array as centered light sans-serif text.
 * getView styles the row with the text size and color given to the constructor, while
 * getDropDownView always uses 18 sp and color 2131100539. Both reuse convertView when one is given
 * and otherwise inflate the platform simple_list_item_1 layout.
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

public class TextListAdapter extends ArrayAdapter<String> {
    /**
     * getItem and getCount read this array directly, so the shown count always equals
     * items.length.
     */
    private String[] items;
    private final int itemLayoutRes;
    private int textSize;
    private final int textColorRes;

    /**
     * Without a color argument the rows use color resource 2131100539, the same one the drop-down
     * rows use.
     */
    public TextListAdapter(Context context, String[] items, int textSize) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.items = items;
        this.itemLayoutRes = android.R.layout.simple_list_item_1;
        this.textSize = textSize;
        this.textColorRes = 2131100539;
    }

    public TextListAdapter(Context context, String[] items, int textSize, int textColorRes) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.items = items;
        this.itemLayoutRes = android.R.layout.simple_list_item_1;
        this.textSize = textSize;
        this.textColorRes = textColorRes;
    }

    @Override
    public String getItem(int position) {
        // An out-of-range position throws ArrayIndexOutOfBoundsException.
        return this.items[position];
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, not tied to the strings.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        String item = getItem(position);
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(this.itemLayoutRes, parent, false);
        } else {
            view = convertView;
        }
        // Every style is set again on each call because a recycled convertView may come from any
        // position; setTextSize(float) takes the value in sp.
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getContext(), this.textColorRes));
        textView.setTextSize(this.textSize);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textView.setText(item);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        String item = getItem(position);
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(this.itemLayoutRes, parent, false);
        } else {
            view = convertView;
        }
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setTextColor(ContextCompat.getColor(getContext(), 2131100539));
        textView.setText(item);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18.0f);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        return view;
    }
}
