/*
 * Spinner adapter for chart display channels: the closed spinner shows the chosen channel's name
 * in medium grey, centred and capped at 150dp wide, while the open drop-down lists every channel
 * in dark grey. The adapter keeps its own list reference so setChannels can swap the data.
 * getCount, getItem and both view methods read that list rather than the one handed to
 * ArrayAdapter, and notifyDataSetChanged makes the spinner query them again.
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
import com.talvivan.myacurite.model.ChartDisplayChannel;

import java.util.List;

class ChannelAdapter extends ArrayAdapter<ChartDisplayChannel> {
    private final int itemLayout;
    /**
     * Replaced by setChannels and may be null, in which case getCount reports 0 and getItem
     * returns null.
     */
    private List<ChartDisplayChannel> channels;

    ChannelAdapter(Context context, List<ChartDisplayChannel> channels) {
        super(context, android.R.layout.simple_list_item_1, channels);
        this.channels = channels;
        this.itemLayout = android.R.layout.simple_list_item_1;
    }

    // Clamps the position into the list bounds instead of failing
    public ChartDisplayChannel getItem(int position) {
        // With three channels, position 5 yields index 2 and position -1 yields index 0, so a
        // stale spinner selection still maps to a channel.
        if (this.channels == null || this.channels.isEmpty()) {
            return null;
        }
        if (position >= this.channels.size()) {
            position = this.channels.size() - 1;
        }
        if (position < 0) {
            position = 0;
        }
        return this.channels.get(position);
    }

    void setChannels(List<ChartDisplayChannel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public int getCount() {
        if (this.channels != null) {
            return this.channels.size();
        }
        return 0;
    }

    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        ChartDisplayChannel item = getItem(position);
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(this.itemLayout, viewGroup, false);
        }
        // A null item only happens for a null or empty list; the row is then returned as inflated
        // or recycled, with no text set.
        if (item != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
            textView.setText(item.name);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18.0f);
            textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }
        return view;
    }

    /**
     * Row ids are just positions, so they change meaning when setChannels swaps the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ChartDisplayChannel chartDisplayChannel = this.channels.get(position);
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(this.itemLayout, viewGroup, false);
        }
        // ArrayAdapter binds the row first, and the channel name set below replaces its text. The
        // start padding is 4dp, e.g. 8px at density 2.0, and the 150dp max width becomes 300px at
        // that density.
        View rowView = super.getView(position, view, viewGroup);
        rowView.setPadding((int) (4.0f * getContext().getResources().getDisplayMetrics().density), rowView.getPaddingTop(), 0, rowView.getPaddingBottom());
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setMaxWidth((int) (150.0f * getContext().getResources().getDisplayMetrics().density));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.medium_grey));
        textView.setTextSize(18.0f);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        if (chartDisplayChannel != null) {
            textView.setText(chartDisplayChannel.name);
        }
        return view;
    }
}
