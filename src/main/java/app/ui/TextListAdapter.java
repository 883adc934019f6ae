package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Shows a fixed array of strings, centered and in a light sans-serif face.
 */
public class TextListAdapter extends ArrayAdapter<String> {
    private String[] items;
    private final int itemLayoutRes;
    private int textSize;
    private final int textColorRes;

    /**
     * Uses a fixed default text color. The other constructor lets the caller choose it.
     */
    public TextListAdapter(Context context, String[] strArr, int i) {
        super(context, 17367043, strArr);
        this.items = strArr;
        this.itemLayoutRes = 17367043;
        this.textSize = i;
        this.textColorRes = 2131100539;
    }

    public TextListAdapter(Context context, String[] strArr, int i, int i2) {
        super(context, 17367043, strArr);
        this.items = strArr;
        this.itemLayoutRes = 17367043;
        this.textSize = i;
        this.textColorRes = i2;
    }

    @Override
    public String getItem(int i) {
        // getItem and getCount read the array passed in directly, so that array alone decides what
        // the list shows. A null array throws here.
        return this.items[i];
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable if the contents change.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        String item = getItem(i);
        // Every text property is set on each bind because a recycled view may still carry settings
        // from another row.
        if (view == null) {
            view2 = LayoutInflater.from(getContext()).inflate(this.itemLayoutRes, viewGroup, false);
        } else {
            view2 = view;
        }
        TextView textView = (TextView) view2.findViewById(16908308);
        textView.setGravity(17);
        textView.setTextColor(ContextCompat.getColor(getContext(), this.textColorRes));
        // The int size is applied as scaled pixels (sp).
        textView.setTextSize((float) this.textSize);
        textView.setTypeface(Typeface.create("sans-serif-light", 0));
        textView.setText(item);
        return view2;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        View view2;
        String item = getItem(i);
        if (view == null) {
            view2 = LayoutInflater.from(getContext()).inflate(this.itemLayoutRes, viewGroup, false);
        } else {
            view2 = view;
        }
        TextView textView = (TextView) view2.findViewById(16908308);
        // The drop-down ignores the configured size and color, and always uses 18sp and the
        // default color.
        textView.setTextColor(ContextCompat.getColor(getContext(), 2131100539));
        textView.setText(item);
        textView.setGravity(17);
        textView.setTextSize(18.0f);
        textView.setTypeface(Typeface.create("sans-serif-light", 0));
        return view2;
    }
}
