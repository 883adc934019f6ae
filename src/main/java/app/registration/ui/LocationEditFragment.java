/*
 * Collects a location's name, address, city, state, postal code, country and primary flag, and
 * passes them to a LocationListener on submit. newInstance packs the starting values into
 * arguments, and onCreate unpacks them into fields, clearing the address when it starts with the
 * city. onAttach picks the listener from the host or from a tagged fragment, and sets the
 * onboarding flag when the host is an OnBoardActivity. onCreateView relies on that flag to choose
 * the layout and the country source: HubSetupFragment while onboarding, AccountFragment otherwise.
 * Each of these must be registered under its tag before the view is built.
 */
package app.registration.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Country;
import com.talvivan.myacurite.onboard.HubSetupFragment;
import com.talvivan.myacurite.onboard.OnBoardActivity;
import com.talvivan.myacurite.utils.OnBoardHeaderTextView;

import app.ui.HeaderSpinnerAdapter;
import app.ui.MarObjectAdapter;

public class LocationEditFragment extends Fragment {

    public interface LocationListener {
        /**
         * Field texts are passed as typed, including empty strings. country is the selected
         * Country's code rather than its name, or "" when nothing is selected.
         */
        void submit(String name, String address, String city, String state, String postal, String country, boolean isPrimary);
    }

    /**
     * Chosen in onAttach and cleared in onDetach. submitLocation calls it directly.
     */
    private LocationListener listener;
    private String name;
    private String address;
    private String city;
    private String state;
    private String postalCode;
    private String countryName;
    /**
     * Read from the literal "edit" key. It only changes the submit button's text.
     */
    private boolean editMode;

    /**
     * Set in onAttach, which runs before onCreateView, so the layout choice and country source see
     * its final value.
     */
    private boolean onboarding = false;

    public LocationEditFragment() {
    }


    private void submitLocation(Spinner countrySpinner, View view, TextInputEditText nameText, TextInputEditText addressText, TextInputEditText cityText, TextInputEditText stateText, TextInputEditText postalText, Switch primaryLocation, View buttonView) {
        // The selected item is null when no adapter was set because the country list was null or
        // empty, and then an empty code is sent.
        String country = countrySpinner.getSelectedItem() != null ? ((Country) countrySpinner.getSelectedItem()).getCode() : "";
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // hide keyboard
        listener.submit(nameText.getText().toString(), addressText.getText().toString(),
                cityText.getText().toString(), stateText.getText().toString(),
                postalText.getText().toString(), country, primaryLocation.isChecked());
    }

    /**
     * Unlike the other values, the edit flag uses the literal key "edit", and onCreate reads it
     * back with the same literal.
     */
    public static LocationEditFragment newInstance(Context context, String name, String address, String city, String state, String postal, String country, boolean edit) {
        LocationEditFragment fragment = new LocationEditFragment();
        Bundle args = new Bundle();
        args.putString(context.getString(R.string.arg_name), name);
        args.putString(context.getString(R.string.arg_address), address);
        args.putString(context.getString(R.string.arg_city), city);
        args.putString(context.getString(R.string.arg_state), state);
        args.putString(context.getString(R.string.arg_postal), postal);
        args.putString(context.getString(R.string.arg_country), country);
        args.putBoolean("edit", edit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener == null) {
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account_settings_fragment));
            // Order of precedence: the host context if it implements LocationListener, then the
            // account settings fragment, then the onboarding location fragment. If none is found
            // on a MyAcuRiteActivity host, it asks the activity to restore from preferences and
            // the listener stays null.
            if (context instanceof LocationListener) {
                listener = (LocationListener) context;
            } else if (fragment != null) {
                listener = (LocationListener) fragment;
            } else {
                fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_onboard_location_fragment));
                if (fragment != null) {
                    listener = (LocationListener) fragment;
                } else if (getActivity() instanceof MyAcuRiteActivity) {
                    ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
                }
            }
        }
        // Checked on every attach, even when a listener was already set.
        if (context instanceof OnBoardActivity) {
            onboarding = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            name = getArguments().getString(getString(R.string.arg_name));
            address = getArguments().getString(getString(R.string.arg_address));
            city = getArguments().getString(getString(R.string.arg_city));
            state = getArguments().getString(getString(R.string.arg_state));
            postalCode = getArguments().getString(getString(R.string.arg_postal));
            countryName = getArguments().getString(getString(R.string.arg_country));
            editMode = getArguments().getBoolean("edit");
            // clear the address when it begins with the city
            if (address != null && !address.isEmpty() && city != null && !city.isEmpty() && address.startsWith(city)) {
                address = "";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (onboarding) {
            view = inflater.inflate(R.layout.fragment_location_edit_onboard, container, false);
            // The onboarding layout has header views that are restyled here in code, with colours
            // and a 14 text size.
            OnBoardHeaderTextView title = (OnBoardHeaderTextView) view.findViewById(R.id.onboard_title);
            title.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.titlebar_background));
            OnBoardHeaderTextView location = (OnBoardHeaderTextView) view.findViewById(R.id.location_tv);
            location.setTextSize(14);
            location.setTextColor(ContextCompat.getColor(requireContext(), R.color.edit_background));
            location.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.button_title_bar));
        } else {
            view = inflater.inflate(R.layout.fragment_location_edit, container, false);
        }
        Button submitButton = view.findViewById(R.id.submit_button);
        TextInputEditText nameText = view.findViewById(R.id.location_name);
        // Fields are filled only for non-empty values, so empty fields keep their layout hints.
        if (name != null && !name.isEmpty()) {
            nameText.setText(name);
        }
        TextInputEditText addressText = view.findViewById(R.id.location_address);
        if (address != null && !address.isEmpty()) {
            addressText.setText(address);
        }
        TextInputEditText cityText = view.findViewById(R.id.location_city);
        if (city != null && !city.isEmpty()) {
            cityText.setText(city);
        }
        TextInputEditText stateText = view.findViewById(R.id.location_state);
        if (state != null && !state.isEmpty()) {
            stateText.setText(state);
        }
        TextInputEditText postalText = view.findViewById(R.id.location_postal);
        if (postalCode != null && !postalCode.isEmpty()) {
            postalText.setText(postalCode);
        }
        Spinner countrySp = view.findViewById(R.id.country);
        Country[] countries = null;
        if (onboarding) {
            // While onboarding, the country list comes from the fragment tagged as hub setup
            // instead of from the account.
            HubSetupFragment hub = (HubSetupFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_hubsetup_fragment));
            countries = hub.getCountries();
            if (countries != null && countries.length > 0) {
                MarObjectAdapter adapter = new MarObjectAdapter(getContext(), countries);
                // The country adapter is wrapped so the spinner has one extra leading row. Array
                // index 0 is therefore shown at spinner position 1.
                countrySp.setAdapter(new HeaderSpinnerAdapter(adapter, getContext()));
                if (countryName != null && !countryName.isEmpty()) {
                    // Countries are matched by name, case-insensitively, and the first match is
                    // selected. With no match, the spinner keeps its default position.
                    for (int i = 0; i < countries.length; i++) {
                        if (countryName.equalsIgnoreCase(countries[i].getName())) {
                            countrySp.setSelection(i + 1); // offset for the HeaderSpinnerAdapter
                            break;
                        }
                    }
                }
            }
        } else {
            // Outside onboarding, the same fill-and-select steps use the countries of the fragment
            // tagged as account.
            AccountFragment account = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account_fragment));
            countries = account.getCountries();
            if (countries != null && countries.length > 0) {
                MarObjectAdapter adapter = new MarObjectAdapter(getContext(), countries);
                countrySp.setAdapter(new HeaderSpinnerAdapter(adapter, getContext()));
                if (countryName != null && !countryName.isEmpty()) {
                    for (int i = 0; i < countries.length; i++) {
                        if (countryName.equalsIgnoreCase(countries[i].getName())) {
                            countrySp.setSelection(i + 1); // offset for the HeaderSpinnerAdapter
                            break;
                        }
                    }
                }
            }
        }
        Switch primaryLocation = view.findViewById(R.id.location_switch);
        // Views are captured in the lambda, so submit reads their current text at the moment of
        // the click.
        submitButton.setOnClickListener(v -> submitLocation(countrySp, view, nameText, addressText, cityText, stateText, postalText, primaryLocation, v));
        // Outside edit mode, the button keeps the text set in the layout.
        if (editMode) {
            submitButton.setText(String.format(getString(R.string.update_button), 2, 4));
        }
        return view;
    }


    // remove listener to prevent leak
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
