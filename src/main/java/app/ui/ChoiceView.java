/*
 * Builds a two-option chooser from a layout and records which option the user picked. createView
 * inflates the layout, hides the third button, wires the first button to selectSecond and the
 * second button to selectFirst, then fires one click so that one option starts active. Each select
 * method styles the clicked button as active and the other as inactive, and writes 1 or 2 into
 * selected, which getSelected reports.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talvivan.myacurite.R;

public class ChoiceView {

    /**
     * 1 after the button with recommended text is chosen, 2 after the one with converted text;
     * stays -1 until createView has fired its initial click.
     */
    private int selected = -1;


    /**
     * Called with the clicked button as second, so the clicked button becomes the active converted
     * option and the other goes back to an inactive recommended label.
     */
    private void selectSecond(Button second, Context context, Button first, View v) {
        second.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_button_active));
        second.setText(context.getString(R.string.selected) + " " + context.getString(R.string.converted));
        second.setTextColor(ContextCompat.getColor(context, R.color.white));
        selected = 2;
        first.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_button_inactive));
        first.setText(R.string.recommended);
        first.setTextColor(ContextCompat.getColor(context, R.color.aqua));
    }

    private void selectFirst(Button first, Context context, Button second, View v) {
        first.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_button_active));
        first.setText(context.getString(R.string.selected) + " " + context.getString(R.string.recommended));
        first.setTextColor(ContextCompat.getColor(context, R.color.white));
        selected = 1;
        second.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_button_inactive));
        second.setText(R.string.converted);
        second.setTextColor(ContextCompat.getColor(context, R.color.aqua));
    }

    public int getSelected() {
        return selected;
    }

    public LinearLayout createView(Context context, LayoutInflater inflater, ViewGroup container, int recommended) {
        LinearLayout temperatureChoiceView = (LinearLayout) inflater.inflate(R.layout.temperature_choice_item, container, false);
        TextView title = temperatureChoiceView.findViewById(R.id.locationChoiceTitle);
        title.setText(R.string.select_temperature_variant);

        Button first = temperatureChoiceView.findViewById(R.id.temperatureFirstOption);
        Button second = temperatureChoiceView.findViewById(R.id.temperatureSecondOption);
        Button third = temperatureChoiceView.findViewById(R.id.temperatureThirdOption);

        first.setText(R.string.converted);
        // The physical first button goes into selectSecond's second slot, so clicking it marks it
        // as converted and sets selected to 2.
        first.setOnClickListener(v -> selectSecond(first, context, second, v));
        second.setText(R.string.recommended);
        second.setOnClickListener(v -> selectFirst(second, context, first, v));

        third.setVisibility(View.GONE);

        // Example: recommended 2 clicks the first button and leaves selected at 2; any other
        // value, 1 or 0 included, clicks the second button and leaves selected at 1.
        if (recommended == 2) {
            first.callOnClick();
        } else {
            second.callOnClick();
        }

        return temperatureChoiceView;
    }

}
