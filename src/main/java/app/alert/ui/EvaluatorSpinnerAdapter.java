/*
 * Adapts an array of alert evaluators for a Spinner, with different styling for the collapsed view
 * and the dropdown rows. getItem and getCount read a List view over the same array. Both view
 * methods reuse convertView when given one, and show the evaluator name, or an empty string for a
 * null entry.
 */
package app.alert.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.AlertType;

import java.util.Arrays;
import java.util.List;

class EvaluatorSpinnerAdapter extends ArrayAdapter<AlertType.AlertEvaluator> {

    private final List<AlertType.AlertEvaluator> evaluators;
    private final int itemLayoutRes  = android.R.layout.simple_spinner_item;

    EvaluatorSpinnerAdapter(Context context, AlertType.AlertEvaluator[] evaluators) {
        // The array is also handed to ArrayAdapter, but the overrides below make count and item
        // lookup go through the evaluators list.
        super(context, android.R.layout.simple_spinner_item, evaluators);
        this.evaluators = Arrays.asList(evaluators);
    }

    @Override
    public AlertType.AlertEvaluator getItem(final int position) {
        return evaluators.get(position);
    }

    @Override
    public int getCount() {
        return evaluators.size();
    }

    @Override
    public long getItemId(final int position) {
        // The id is the position, so at position 2 onItemSelected receives id 2.
        return position;
    }

    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        final String name;
        // A null entry in the array shows as a blank row rather than throwing.
        if (getItem(position) != null) {
            name = getItem(position).getName();
        } else {
            name = "";
        }
        if (convertView == null) {
            // Inflates only when no recycled view is offered. Otherwise the existing view is
            // restyled.
            convertView = LayoutInflater.from(getContext()).inflate(itemLayoutRes, parent, false);
        }
        final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // Dropdown rows use black 18sp centered text with 40px padding on every side.
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.black));
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setPadding(40, 40, 40, 40);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final String name;
        if (getItem(position) != null) {
            name = getItem(position).getName();
        } else {
            name = "";
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(itemLayoutRes, parent, false);
        }
        final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // The collapsed view uses flat_blue 16sp bold centered text. Padding is set to zero
        // explicitly, since a reused view would otherwise keep whatever padding it already had.
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.flat_blue));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 0, 0, 0);
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.BOLD));
        textView.setText(name);
        return convertView;
    }
}
