/*
 * Edits a pressure adjustment value between about -99.99 and 99.99 with two decimals, plus an
 * on/off choice, and reports both to a listener when Apply is pressed. onAttach resolves the
 * listener from the activity or one of two tagged fragments and picks the onboarding layout when
 * the host is an OnBoardActivity. onCreateView wires the radio buttons, so that "on" locks the
 * value and "off" unlocks it, and wires ±0.01 step buttons. A text watcher enables the step
 * buttons according to bounds and passes each edit through sanitizeInput, which caps the digits.
 * setDevice must be called before onCreateView for the form to be prefilled.
 */
package app.registration.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.onboard.OnBoardActivity;
import com.talvivan.myacurite.utils.OnBoardHeaderTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.ui.NumberValidator;
import app.ui.DecimalDigitsFilter;

public class PressureSensorFragment extends Fragment {
    private PressureValueListener listener;
    /**
     * The amount the step buttons add or subtract. Results are rounded to two decimals.
     */
    private final double stepSize = 0.01;
    private ConnectionDevice device;
    private boolean onBoardMode = false;
    private boolean editMode = false;
    /**
     * Holds the last accepted text. sanitizeInput returns it when an edit adds a third digit
     * before the decimal point, which undoes that edit.
     */
    private String lastValue = "0.0";

    /**
     * Runs when the "on" button changes state. Only its checked transition acts: it unchecks "off"
     * and locks the stepper and the field.
     */
    private static void disableInputs(RadioButton buttonOff, ImageButton decrementButton, ImageButton incrementButton, EditText valueInput, CompoundButton buttonOn, boolean isChecked) {
        if (isChecked) {
            buttonOff.setChecked(false);
            decrementButton.setEnabled(false);
            incrementButton.setEnabled(false);
            valueInput.setEnabled(false);
        }
    }

    /**
     * Runs when the "off" button becomes checked. It unchecks "on" and unlocks the stepper and the
     * field.
     */
    private static void enableInputs(RadioButton buttonOff, ImageButton decrementButton, ImageButton incrementButton, EditText valueInput, CompoundButton buttonOn, boolean isChecked) {
        if (isChecked) {
            buttonOff.setChecked(false);
            decrementButton.setEnabled(true);
            incrementButton.setEnabled(true);
            valueInput.setEnabled(true);
        }
    }

    private void decrementValue(EditText valueInput, View l) {
        // Text that is not numeric counts as 0, so a press on an empty field gives -0.01.
        double value = 0;
        if (NumberValidator.isNumeric(valueInput.getText().toString())) {
            value = Double.valueOf(valueInput.getText().toString());
        }
        // The BigDecimal rounding to two places, HALF_UP, removes binary error digits from the
        // subtraction. For example, "1.5" gives 1.49.
        value = new BigDecimal(value - stepSize)
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
        // setText fires the text watcher, which updates the enabled state of the step buttons for
        // the new value.
        valueInput.setText(String.valueOf(value));
    }

    private void incrementValue(EditText valueInput, View l) {
        double value = 0;
        if (NumberValidator.isNumeric(valueInput.getText().toString())) {
            value = Double.valueOf(valueInput.getText().toString());
        }
        // Uses the same two-place HALF_UP rounding as decrementValue. For example, "0.5" gives
        // 0.51.
        value = new BigDecimal(value + stepSize)
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
        valueInput.setText(String.valueOf(value));
    }

    private void saveValue(View rootView, EditText valueInput, RadioButton buttonOn, View l) {
        InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        if (listener!=null) {
            double value = 0;
            String strValue = valueInput.getText().toString();
            // An empty or unparsable value is sent as 0. A parse failure is only logged.
            if (!strValue.isEmpty()) {
                try {
                    value = Double.valueOf(strValue);
                } catch (NumberFormatException nfe) {
                    Log.e(getString(R.string.error), "Error formatting: " + strValue);
                }
            }
            // The first argument reports whether the "on" button (adjusted pressure) is checked.
            listener.onValueSaved(buttonOn.isChecked(), value);
        }
    }

    public PressureSensorFragment() {}

    /**
     * Creates a new instance with the given flag stored in its "edit" argument.
     *
     * @param edit value of the "edit" argument
     */
    public static PressureSensorFragment newInstance(boolean edit) {
        PressureSensorFragment fragment = new PressureSensorFragment();
        Bundle args = new Bundle();
        // onCreate reads this key back into editMode.
        args.putBoolean("edit", edit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Resolution order is: the host activity if it implements the listener, then the
        // onboarding details fragment, then the hub details fragment. The tagged fragments are
        // cast directly.
        if (listener==null) {
            Fragment onBoardDetails = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.onboard_details_fragment));
            if (context instanceof PressureValueListener) {
                listener = (PressureValueListener) context;
            } else if (onBoardDetails!=null) {
                listener = (PressureValueListener)onBoardDetails;
            } else {
                Fragment hubDetails = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.hub_details));
                if (hubDetails!=null) {
                    listener = (PressureValueListener)hubDetails;
                } else if (getActivity() instanceof MyAcuRiteActivity) {
                    ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
                }
            }
        }
        // Selects the onboarding layout in onCreateView.
        if (context instanceof OnBoardActivity) {
            onBoardMode = true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null) {
            editMode = getArguments().getBoolean("edit");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (onBoardMode) {
            rootView = inflater.inflate(R.layout.fragment_pressure_sensor_details, container, false);
            OnBoardHeaderTextView headerView = rootView.findViewById(R.id.onboard_header);
            // The onboarding layout restyles its header and the lite text view. The dialog layout
            // is used as it is.
            headerView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red_primary));
            OnBoardHeaderTextView litetextView = rootView.findViewById(R.id.tv_lite);
            litetextView.setTextSize(14);
            litetextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.material_dynamic_neutral_variant50));
            litetextView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));
        } else {
            rootView = inflater.inflate(R.layout.fragment_pressure_sensor_details_dialog, container, false);
        }
        RadioButton buttonOn = rootView.findViewById(R.id.rb_on);
        RadioButton buttonOff = rootView.findViewById(R.id.rb_off);
        ImageButton decrementButton = rootView.findViewById(R.id.btnDecrement);
        DrawableCompat.setTintList(DrawableCompat.wrap(decrementButton.getDrawable()), ContextCompat.getColorStateList(requireContext(), R.color.mar_faded_black));
        // Both step buttons start disabled. The text watcher, attached later, enables them once
        // the field holds a number within bounds.
        decrementButton.setEnabled(false);
        ImageButton incrementButton = rootView.findViewById(R.id.btnIncrement);
        DrawableCompat.setTintList(DrawableCompat.wrap(incrementButton.getDrawable()), ContextCompat.getColorStateList(requireContext(), R.color.mar_faded_black));
        incrementButton.setEnabled(false);
        EditText valueInput = rootView.findViewById(R.id.value);
        // The value field has its input limited by this filter in addition to the checks done by
        // sanitizeInput in the watcher.
        valueInput.setFilters(new InputFilter[] {new DecimalDigitsFilter()});
        buttonOn.setOnCheckedChangeListener((compoundButton, b)
                -> disableInputs(buttonOff, decrementButton, incrementButton, valueInput, compoundButton, b));
        buttonOff.setOnCheckedChangeListener((compoundButton, b)
                -> enableInputs(buttonOn,  decrementButton, incrementButton, valueInput, compoundButton, b));
        decrementButton.setOnClickListener(l -> decrementValue(valueInput, l));
        incrementButton.setOnClickListener(l -> incrementValue(valueInput, l));
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String strValue = charSequence.toString();
                if (!strValue.isEmpty()) {
                    try {
                        double dValue = Double.valueOf(charSequence.toString());
                        // At or below -99.99 decrementing is blocked, and at or above 99.99
                        // incrementing is blocked. For example, 99.99 disables only the increment
                        // button.
                        if (dValue<=-99.99) {
                            decrementButton.setEnabled(false);
                        } else {
                            decrementButton.setEnabled(true);
                        }
                        if (dValue>=99.99) {
                            incrementButton.setEnabled(false);
                        } else {
                            incrementButton.setEnabled(true);
                        }
                    } catch (NumberFormatException nfe) { /* Happens when typing a bogus value (i.e. dot at first position) */}
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                // Returning on empty text leaves lastValue as the previous accepted text, so the
                // field can be cleared.
                if (input.isEmpty()) {
                    return;
                }
                // setText here re-enters this watcher. The second pass finds the text already
                // valid and stops. Cursor example: "12.345" becomes "12.34", and the cursor goes
                // from 6 to index 5.
                String validated = sanitizeInput(input);
                if (!validated.equals(input)) {
                    valueInput.setText(validated);
                    int pos = editable.length();
                    if (valueInput.getText().length()<=pos) {
                        pos = valueInput.length();
                    }
                    valueInput.setSelection(pos);
                }
                // Records the accepted text, which is the fallback that sanitizeInput returns on
                // the next edit that is too long.
                lastValue = valueInput.getText().toString();
            }
        });
        if (device!=null) {
            // The device's pressureSensor must not be null. setText runs the watcher, which
            // re-enables the step buttons. The checked state set afterwards disables them again
            // when adjusted pressure is on.
            valueInput.setText(String.valueOf(device.pressureSensor.adjustment));
            if (device.pressureSensor.useAdjustedPressure) {
                buttonOn.setChecked(true);
                decrementButton.setEnabled(false);
                incrementButton.setEnabled(false);
                valueInput.setEnabled(false);
            } else {
                buttonOff.setChecked(true);
            }
        }
        Button saveButton = rootView.findViewById(R.id.apply_button);
        saveButton.setOnClickListener(l -> saveValue(rootView, valueInput, buttonOn, l));
        return  rootView;
    }

    /**
     * Limits the input to 2 digits before and 2 digits after the decimal point.
     */
    private String sanitizeInput(String input) {
        // A leading dot gets a zero in front. For example, ".5" becomes "0.5".
        if (input.charAt(0)=='.') {
            input = "0" + input;
        }
        int length = input.length();
        boolean dot = false;
        int preDigits = 0;
        int postDigits = 0;
        String validated = "";
        for(int i = 0; i < length; i++) {
            char c = input.charAt(i);
            // Minus signs and the dot are kept without being counted as digits. After the dot,
            // each other character counts toward the two allowed decimals.
            if (c=='.' || c=='-' || dot) {
                if (c == '.') { dot = true; }
                else if (c != '-' && ++postDigits > 2) { return validated; }
            } else if (++preDigits > 2) {
                // A third character before the dot rejects the whole edit. For example, typing
                // "123" after "12" returns "12".
                return lastValue;
            }
            validated += c;
        }
        return validated;
    }

    /**
     * Must be called before onCreateView, which reads the device once to prefill the value and the
     * radio buttons.
     */
    public void setDevice(ConnectionDevice device) {
        this.device = device;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host activity or by one of the tagged fragments that onAttach checks.
     */
    public interface PressureValueListener {
        void onValueSaved(boolean isAdjusted, double value);
    }
}
