/*
 * Lets the user edit an elevation and pick a time zone, then passes both to an ElevationListener
 * when the submit button is pressed. newInstance stores the starting value, time zone id, unit and
 * note flag as arguments, and onCreate copies them into fields before onCreateView reads them.
 * onAttach looks up the listener by fragment tag, and onDetach clears it. onCreateView wires a
 * text watcher that checks the typed value against ±30000 ft or ±9144 m and disables the button
 * when it is out of range. It also fills the time zone spinner from the AccountFragment found
 * under its tag, so that fragment must already be registered when the view is created.
 */
package app.registration.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Timezone;

import java.text.DecimalFormat;
import java.util.List;

import app.ui.DecimalDigitsFilter;
import app.ui.MarObjectAdapter;

public class ElevationEditFragment extends Fragment {

    /**
     * Both limits are symmetric: a value is accepted when it lies in [-max, max] for the unit
     * chosen by useMetric.
     */
    private final float maxMeters = 9144; // 30,000 ft
    private final float maxFeet = 30000;

    /**
     * The value is passed in whatever unit the user typed, with no conversion here. id is -1 and
     * timezone is empty when the spinner holds no Timezone selection.
     */
    public interface ElevationListener {
        void onElevationSubmit(double value, long id, String timezone);
    }

    /**
     * Set in onAttach and cleared in onDetach. While it is null, a submit hides the keyboard and
     * does nothing else.
     */
    private ElevationListener listener;
    /**
     * These four fields are filled from the arguments in onCreate. Without arguments they stay
     * null/false, so the form falls back to feet with no note.
     */
    private String initialValue;
    private String timezoneId;
    private boolean useMetric;
    private boolean showNote;

    public ElevationEditFragment() {
    }


    /**
     * Hides the soft keyboard, parses the text the same way the watcher does, reads id and zone
     * from the selected Timezone, and forwards all three to the listener.
     */
    private void submitElevation(View view, TextInputEditText editText, Spinner timeZoneSpinner, View buttonView) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide keyboard
        String strValue = editText.getText().toString();
        // Empty text, or a sign or point alone ("-", ".", "-."), submits 0.
        double value = !strValue.matches("-?\\.?") ? Double.valueOf(strValue) : 0;
        // Defaults sent when nothing usable is selected, for example when the time zone list was
        // empty and no adapter was set.
        long id = -1;
        String timezoneId ="";
        if (timeZoneSpinner.getSelectedItem() != null && timeZoneSpinner.getSelectedItem() instanceof Timezone) {
            id = ((Timezone)timeZoneSpinner.getSelectedItem()).getId();
            timezoneId = ((Timezone)timeZoneSpinner.getSelectedItem()).getTimezoneId();
        }
        if (listener != null) {
            listener.onElevationSubmit(value, id, timezoneId);
        }
    }

    /**
     * Argument keys come from string resources, and onCreate must read them back with the same
     * resources. isStaffRegistration is stored as the note flag, which controls whether the note
     * text is shown.
     */
    public static ElevationEditFragment newInstance(Context context, String initValue, String timezone, boolean metric, boolean isStaffRegistration) {
        ElevationEditFragment fragment = new ElevationEditFragment();
        Bundle args = new Bundle();
        args.putString(context.getString(R.string.arg_value), initValue);
        args.putString(context.getString(R.string.arg_zone), timezone);
        args.putBoolean(context.getString(R.string.arg_metric), metric);
        args.putBoolean(context.getString(R.string.arg_note), isStaffRegistration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null) {
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account_settings_fragment));
            if (fragment instanceof ElevationListener) {
                listener = (ElevationListener) fragment;
            } else if (getActivity() instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialValue = getArguments().getString(getString(R.string.arg_value));
            timezoneId = getArguments().getString(getString(R.string.arg_zone));
            useMetric = getArguments().getBoolean(getString(R.string.arg_metric));
            showNote = getArguments().getBoolean(getString(R.string.arg_note));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_elevation_edit, container, false);

        Button submitButton = view.findViewById(R.id.submit_button);
        TextInputEditText elevationText = view.findViewById(R.id.elevation_value);
        DecimalDigitsFilter decFilter = new DecimalDigitsFilter();
        decFilter.setMaxDecimals(1);
        // setFilters replaces the whole filter array, so this decimal filter is the only one on
        // the field.
        elevationText.setFilters(new InputFilter[] {decFilter});

        TextInputLayout errorLayout = view.findViewById(R.id.element_text_til);
        // validate the elevation range as the user types
        elevationText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // A lone "-", "." or "-." cannot be parsed as a number, so it is skipped. Skipped
                    // text and empty text leave the error and the button state as they were.
                    if (!s.toString().matches("-?\\.?")) {
                        // Example in metric mode: 9144 falls in the else branch and enables the
                        // button, while 9144.1 is above maxMeters, so the error is shown and the
                        // button is disabled.
                        float value = Float.valueOf(s.toString());
                        if (useMetric) {
                            // The optional '#' digits drop a zero fraction, so the limit prints as
                            // "9144" or "-9144" in the message.
                            DecimalFormat df = new DecimalFormat("####.#");
                            if (value < -maxMeters) {
                                errorLayout.setErrorEnabled(true);
                                errorLayout.setError(String.format(getString(R.string.elevation_msg_max_exceeded), df.format(-maxMeters), "m"));
                                submitButton.setEnabled(false);
                            } else if (value > maxMeters) {
                                errorLayout.setErrorEnabled(true);
                                errorLayout.setError(String.format(getString(R.string.elevation_msg_min_exceeded), df.format(maxMeters), "m"));
                                submitButton.setEnabled(false);
                            } else {
                                // Clearing the error with null removes the message, and the button
                                // is re-enabled once the value is back in range.
                                errorLayout.setError(null);
                                submitButton.setEnabled(true);
                            }
                        } else {
                            // The same three-way check as the metric branch, against 30000 ft,
                            // with the limit printed as "30000".
                            DecimalFormat df = new DecimalFormat("#####.#");
                            if (value < -maxFeet) {
                                errorLayout.setErrorEnabled(true);
                                errorLayout.setError(String.format(getString(R.string.elevation_msg_max_exceeded), df.format(-maxFeet), "ft"));
                                submitButton.setEnabled(false);
                            } else if (value > maxFeet) {
                                errorLayout.setErrorEnabled(true);
                                errorLayout.setError(String.format(getString(R.string.elevation_msg_min_exceeded), df.format(maxFeet), "ft"));
                                submitButton.setEnabled(false);
                            } else {
                                errorLayout.setError(null);
                                submitButton.setEnabled(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // unitLabel is used only in the note text below, while the hint carries its own [m]/[ft]
        // suffix.
        String unitLabel;
        if (useMetric) {
            errorLayout.setHint(getString(R.string.element_hint) + " [m]");
            unitLabel = getString(R.string.elevation_meters);
        } else {
            errorLayout.setHint(getString(R.string.element_hint) + " [ft]");
            unitLabel = getString(R.string.elevation_feet);
        }
        // The note repeats the starting value with its unit name. initialValue may be null here if
        // no value was passed.
        if (showNote) {
            TextView elevationNote = view.findViewById(R.id.location_note);
            elevationNote.setVisibility(View.VISIBLE);
            elevationNote.setText(String.format(getString(R.string.update_elevation_txt), initialValue, unitLabel));
        }
        // The watcher is already attached, so setting a starting value runs the range check and
        // can disable the button straight away.
        if (initialValue != null && !initialValue.isEmpty()) {
                elevationText.setText(initialValue);
        }
        Spinner timezoneSpinner = view.findViewById(R.id.timezone_spinner);
        AccountFragment fragment = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account_fragment));
        List<Timezone> timezones = fragment.getTimezones();
        // With a null or empty list, no adapter is set, the spinner has no selection, and submit
        // sends id -1.
        if (timezones != null && !timezones.isEmpty()) {
            Timezone[] zoneArray = timezones.toArray(new Timezone[timezones.size()]);
            timezoneSpinner.setAdapter(new MarObjectAdapter(getContext(), zoneArray));
            for (int i = 0; i < timezones.size(); i++) {
                // Matching is case-insensitive and the first match wins. A null or unmatched
                // timezoneId leaves the spinner on its default first entry.
                if (timezones.get(i).getTimezoneId().equalsIgnoreCase(timezoneId)) {
                    timezoneSpinner.setSelection(i);
                    break;
                }
            }
        }
        submitButton.setText(String.format(getString(R.string.update_button), 3, 4));
        // The root view is passed along so submitElevation can use its window token to hide the
        // keyboard.
        submitButton.setOnClickListener(v -> submitElevation(view, elevationText, timezoneSpinner, v));
        return view;
    }

    // remove listener to prevent leak
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
