/*
 * Builds a numeric field with minus and plus buttons that step its value by 0.1, and limits what
 * can be typed. createView inflates the layout, stores the EditText in input and attaches the
 * button handlers and a text watcher. The other methods depend on input, so they only work after
 * createView has run. On each change the watcher enables or disables the buttons near ±99.9 and
 * passes the text through sanitize, which allows two whole and two decimal digits and falls back
 * to lastValue when the whole part grows too long.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.talvivan.myacurite.R;

import java.math.BigDecimal;

public class DecimalStepper {

    private EditText input;
    /**
     * Last text the watcher accepted; sanitize returns it to undo an edit that gives the whole
     * part a third digit.
     */
    private String lastValue = "0.0";
    private final double step = 0.1;

    /**
     * Empty text is left alone; text that NumberValidator.isNumeric rejects counts as 0, so a
     * click turns it into -0.1.
     */
    private void decrement(View v) {
        if (!input.getText().toString().isEmpty()) {
            double value = 0;
            if (NumberValidator.isNumeric(input.getText().toString())) {
                value = Double.valueOf(input.getText().toString());
            }

            // Rounding to three places half-up removes double error: 0.3 - 0.1 is
            // 0.19999999999999998, which becomes 0.200 and is shown as "0.2".
            BigDecimal bd = new BigDecimal(value - step).setScale(3, BigDecimal.ROUND_HALF_UP);
            input.setText(String.valueOf(bd.doubleValue()));
        }
    }

    private void increment(View v) {
        if (!input.getText().toString().isEmpty()) {
            double value = 0;
            if (NumberValidator.isNumeric(input.getText().toString())) {
                value = Double.valueOf(input.getText().toString());
            }
            // Example: 1.2 + 0.1 rounds to 1.3 and is shown as "1.3".
            BigDecimal bd = new BigDecimal(value + step).setScale(3, BigDecimal.ROUND_HALF_UP);
            input.setText(String.valueOf(bd.doubleValue()));
        }
    }

    /**
     * Only called with non-empty text, since charAt(0) would throw on an empty string.
     */
    private String sanitize(String value) {
        // a leading point gets a zero in front
        if (value.charAt(0) == '.') {
            value = "0" + value;
        }
        String filteredText = "";
        boolean decimalPointReached = false;
        int countDigitsWhole = 0;
        int countDigitsDecimal = 0;
        for (int i = 0; i < value.length(); i++) {
            char currentChar = value.charAt(i);
            // Minus signs are kept without being counted in either part; once a point has been
            // seen, every later character other than a minus counts as a decimal digit.
            if (currentChar == '.' || currentChar == '-' || decimalPointReached) {
                if (currentChar == '.') {
                    decimalPointReached = true;
                } else {
                    if (currentChar != '-') {
                        countDigitsDecimal++;
                        // restrict decimals to 2 digits
                        if (countDigitsDecimal > 2) {
                            // Truncates instead of rejecting: "1.234" becomes "1.23".
                            return filteredText;
                        }
                    }
                }
            } else {
                countDigitsWhole++;
                // for whole numbers restrict users to 2 digits
                if (countDigitsWhole > 2) {
                    // Rejects the whole edit: with lastValue "12", typing "123" gives back "12".
                    return lastValue;
                }
            }
            filteredText += currentChar;
        }
        return filteredText;
    }

    /**
     * Missing or empty input gives 0. Text that does not parse as a double also gives 0.
     */
    public double getValue() {
        try {
            return input != null && !input.getText().toString().isEmpty() ?
                    Double.valueOf(input.getText().toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public RelativeLayout createView(Context context, LayoutInflater inflater, ViewGroup container, int title, double initial) {
        RelativeLayout temperatureInputView = (RelativeLayout) inflater.inflate(R.layout.stepper, container, false);

        TextView temperatureInputTitle = temperatureInputView.findViewById(R.id.temperatureInputTitle);
        temperatureInputTitle.setText(title);

        ImageButton decrement = temperatureInputView.findViewById(R.id.decrement);
        Drawable decrementDrawable = DrawableCompat.wrap(decrement.getDrawable());
        DrawableCompat.setTintList(decrementDrawable, ContextCompat.getColorStateList(context, R.color.button_tint));

        ImageButton increment = temperatureInputView.findViewById(R.id.increment);
        Drawable incrementDrawable = DrawableCompat.wrap(increment.getDrawable());
        DrawableCompat.setTintList(incrementDrawable, ContextCompat.getColorStateList(context, R.color.button_tint));

        input = temperatureInputView.findViewById(R.id.temperatureInput);
        // Adding the title resource id to the field's id gives steppers created with different
        // titles different ids.
        input.setId(input.getId() + title);
        // The initial text is set before the watcher is attached, so it is not sanitized and does
        // not set the buttons' enabled state.
        input.setText(String.valueOf(initial));

        decrement.setOnClickListener(this::decrement);
        increment.setOnClickListener(this::increment);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that does not parse, such as "-" alone, is skipped and the buttons keep
                // their state.
                if (!s.toString().isEmpty()) {
                    try {
                        double currentValue = Double.valueOf(s.toString());
                        // Example: "99.9" disables plus while minus stays enabled; "-99.95"
                        // disables minus.
                        if (currentValue <= -99.9) {
                            decrement.setEnabled(false);
                        } else {
                            decrement.setEnabled(true);
                        }
                        if (currentValue >= 99.9) {
                            increment.setEnabled(false);
                        } else {
                            increment.setEnabled(true);
                        }
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable edit) {
                String value = edit.toString();
                if (!value.isEmpty()) {
                    String filterResult = sanitize(value);
                    if (!filterResult.equals(value)) {
                        // setText runs this watcher again with the corrected text; after that the
                        // cursor is placed at the end of the text.
                        input.setText(filterResult);
                        int pos = input.length();
                        if (input.getText().length() < pos) {
                            pos = input.length() - 1;
                        }
                        input.setSelection(pos);
                    }
                    // Read after any correction, so lastValue holds the text as it stands once
                    // sanitize has been applied.
                    lastValue = input.getText().toString();
                }
            }
        });

        return temperatureInputView;
    }

}
