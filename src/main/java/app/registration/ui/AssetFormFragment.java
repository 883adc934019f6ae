/*
 * Builds a form for naming a device's asset and setting its zip code and country, prefilled from
 * the device that the listener found in onAttach supplies. onAttach must run first. It looks up a
 * fragment by tag and, only when that fragment implements both listener interfaces, keeps it as
 * callback (device source, save and refresh setting) and as refreshTarget (refresh icon).
 * onCreateView takes the country list from the account settings fragment, fills the fields, shows
 * the one-minute refresh choice only for one model code, and wires the save button to
 * onSaveClicked. restoreFormValues can refill zip and country later, but only after the view
 * exists, because it writes to zipInput and countrySpinner.
 */
package app.registration.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.Country;

import app.ui.MarObjectAdapter;
import app.ui.HeaderSpinnerAdapter;

/**
 * Fragment to form a backend "asset" object.
 */
public class AssetFormFragment extends Fragment {
    /**
     * Receives the refresh icon click. It is set in onAttach together with callback, so both are
     * null or both point to the same fragment.
     */
    private DismissListener refreshTarget;
    /**
     * Supplies the device used for prefilling and receives the saved asset and the refresh choice.
     * It is cleared in onDetach, and every use is null-checked.
     */
    private AssetFormListener callback;
    private Spinner countrySpinner;
    private TextInputEditText zipInput;
    /**
     * Is true only when the device model code matches the model_inhouse string, ignoring case. It
     * gates both the display of the refresh radio group and the sending of a refresh change.
     */
    private boolean showOptions;
    /**
     * Holds the device's refresh setting as it was when the view was built. onSaveClicked compares
     * the radio state against it so that only a change is reported.
     */
    private boolean oneMinutePageRefresh;

    /* Required empty public constructor */
    public AssetFormFragment() {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment found by tag must implement both interfaces. If it implements only one,
        // neither field is set.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.properties_fragment));
        if (fragment instanceof AssetFormListener && fragment instanceof DismissListener) {
            callback = (AssetFormListener)fragment;
            refreshTarget = (DismissListener)fragment;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_device_property, container, false);
        TextView instructions = rootView.findViewById(R.id.tvInstruction);
        instructions.setText(R.string.set_asset);
        TextInputEditText assetInput = rootView.findViewById(R.id.etName);
        EditText segment1 = rootView.findViewById(R.id.etMacSegment1);
        segment1.addTextChangedListener(new SegmentWatcher(segment1));
        // The three MAC segments are disabled because they only display the device's address.
        // Their watchers still grey a segment once it holds two characters.
        segment1.setEnabled(false);
        EditText segment2 = rootView.findViewById(R.id.etMacSegment2);
        segment2.addTextChangedListener(new SegmentWatcher(segment2));
        segment2.setEnabled(false);
        EditText segment3 = rootView.findViewById(R.id.etMacSegment3);
        segment3.addTextChangedListener(new SegmentWatcher(segment3));
        segment3.setEnabled(false);
        countrySpinner = rootView.findViewById(R.id.spnrCountry);
        // The account settings fragment must be present under this tag, because getCountries is
        // called on it without a null check. The same parent is later handed to onSaveClicked.
        AccountFragment parent = (AccountFragment)requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.dialog_account_settings));
        Country[] countries = parent.getCountries();
        // The adapter is set only for a non-empty list. Otherwise the spinner keeps no items, and
        // getSelectedItem later returns null.
        if (countries!=null && countries.length>0) {
            MarObjectAdapter adapter = new MarObjectAdapter(getContext(), countries);
            HeaderSpinnerAdapter spinnerAdapter = new HeaderSpinnerAdapter(adapter, getContext());
            countrySpinner.setAdapter(spinnerAdapter);
        }
        zipInput = rootView.findViewById(R.id.etZip);
        ImageView refresh = rootView.findViewById(R.id.ivRefresh);
        // Both flags are reset on every view creation, so a recreated view does not keep values
        // from an earlier device.
        showOptions = false;
        oneMinutePageRefresh = false;
        if (callback !=null && callback.getDevice()!=null) {
            ConnectionDevice device = callback.getDevice();
            if (device.asset!=null) {
                assetInput.setText(device.asset.name);
                zipInput.setText(device.asset.zip);
                String countryCode = device.asset.countryCode;
                if (countryCode !=null && !countryCode.isEmpty() && countries!=null) {
                    for (int i = 0; i < countries.length; i++) {
                        if (device.asset.countryCode.equalsIgnoreCase(countries[i].getCode())) {
                            // The spinner position is the array index plus one. For example, a
                            // match at countries[2] selects position 3.
                            countrySpinner.setSelection(i+1);
                            break;
                        }
                    }
                }
            }
            String hubMac = device.macAddress;
            if (hubMac !=null && !hubMac.isEmpty()) {
                // Indexes 3 to 5 of a six-part colon-separated address fill the three fields. For
                // example, "00:11:22:33:44:55" shows "33", "44" and "55".
                String[] hubMacSegments = device.macAddress.split(":");
                segment1.setText(hubMacSegments[3]);
                segment2.setText(hubMacSegments[4]);
                segment3.setText(hubMacSegments[5]);
            }
            if (device.model!=null && device.model.code!=null) {
                showOptions = device.model.code.equalsIgnoreCase(getString(R.string.model_inhouse));
            }
            // The device field is a nullable Boolean. A null leaves the flag false, and the
            // unboxing is done only after the null check.
            if (device.oneMinutePageRefresh!=null) {
                oneMinutePageRefresh = device.oneMinutePageRefresh;
            }
        }
        refresh.setOnClickListener(this::onRefreshClicked);
        zipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (text.length()>=3) {
                    zipInput.getBackground().setColorFilter(
                            ContextCompat.getColor(requireContext(),
                                    R.color.mar_grey_color), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
        RadioButton refreshOnButton = rootView.findViewById(R.id.rbRefreshOn);
        RadioButton refreshOffButton = rootView.findViewById(R.id.rbRefreshOff);
        // The refresh layout is made visible only for the matching model. The radio buttons are
        // looked up unconditionally because their listeners and onSaveClicked need them either
        // way.
        if (showOptions) {
            LinearLayout oneMinuteRefreshLayout = rootView.findViewById(R.id.llOneMinuteRefresh);
            if (oneMinuteRefreshLayout!=null) {
                oneMinuteRefreshLayout.setVisibility(View.VISIBLE);
                if (oneMinutePageRefresh) {
                    refreshOnButton.setChecked(true);
                    refreshOffButton.setChecked(false);
                } else {
                    refreshOffButton.setChecked(true);
                    refreshOnButton.setChecked(false);
                }
            }
        }
        // Checking one refresh button unchecks the other. A button becoming unchecked changes
        // nothing, so the two listeners do not loop.
        refreshOnButton.setOnCheckedChangeListener((compoundButton, b)
                -> uncheckOtherButton(refreshOffButton, compoundButton, b));
        refreshOffButton.setOnCheckedChangeListener((compoundButton, b)
                -> uncheckButton(refreshOnButton, compoundButton, b));
        Button saveButton = rootView.findViewById(R.id.btnSubmit);
        saveButton.setOnClickListener(view -> onSaveClicked(rootView, assetInput, parent, refreshOnButton, view));
        // Fills the two format arguments of the save_asset string with 1 and 4.
        saveButton.setText(String.format(getString(R.string.save_asset), 1, 4));
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing callback makes onSaveClicked skip reporting once the fragment is detached.
        callback = null;
    }

    /**
     * Handles the save click event, collecting the form entries and passing them to the callback.
     * Marks the zip field if it is empty.
     */
    private void onSaveClicked(View rootView, TextInputEditText assetInput, AccountFragment parent, RadioButton refreshOnButton, View view) {
        InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before validating, so the tinted zip field stays visible.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // An empty zip tints the field red and nothing is saved. A zip of only spaces is not empty
        // and passes.
        if (zipInput.getText().toString().isEmpty()) {
            zipInput.getBackground().setColorFilter(
                    ContextCompat.getColor(requireContext(),
                            R.color.mar_red_disabled), PorterDuff.Mode.SRC_ATOP);
        } else {
            String name = assetInput.getText().toString();
            // A blank name is replaced by the default_asset_name string, so saveAsset never
            // receives an empty name.
            if (name.isEmpty()) { name = getString(R.string.default_asset_name); }
            String countryCode = "";
            String countryName = "";
            // With no selection, code and name are sent as empty strings and setCountry
            // receives null.
            if (countrySpinner.getSelectedItem()!=null) {
                countryCode = ((Country) countrySpinner.getSelectedItem()).getCode();
                countryName = ((Country) countrySpinner.getSelectedItem()).getName();
            }
            // The parent receives the selected Country whether or not callback is set.
            parent.setCountry((Country)countrySpinner.getSelectedItem());
            if (callback != null) {
                callback.saveAsset(name, zipInput.getText().toString(), countryCode, countryName);
            }
        }
        // This check runs whether or not the zip passed. A changed refresh choice is sent only for
        // the matching model and only when it differs from the value loaded in onCreateView.
        if (callback != null && showOptions && oneMinutePageRefresh!=refreshOnButton.isChecked()) {
            callback.setOneMinuteRefresh(refreshOnButton.isChecked());
        }
    }

    /**
     * Handles the refresh click event by notifying the refresh target.
     */
    private void onRefreshClicked(View image) {
        // refreshTarget is set only when onAttach found a fragment implementing both listeners.
        refreshTarget.onHelpRequested();
    }

    /**
     * Sets the values of the zip and country fields.
     *
     * @param zip The zip code
     * @param countryName the country name
     */
    public void restoreFormValues(String zip, String countryName) {
        zipInput.setText(zip);
        // Looks up the same account settings fragment as onCreateView and matches the country by
        // display name rather than by code. A null or empty name leaves the spinner selection as
        // it is.
        AccountFragment parent = (AccountFragment)requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.dialog_account_settings));
        Country[] countries = parent.getCountries();
        if (countryName!=null && !countryName.isEmpty()) {
            for (int i = 0; i < countries.length; i++) {
                if (countryName.equalsIgnoreCase(countries[i].getName())) {
                    // Uses the same index-plus-one spinner position as the code match in
                    // onCreateView.
                    countrySpinner.setSelection(i+1);
                    break;
                }
            }
        }
    }

    private static void uncheckButton(RadioButton buttonOff, CompoundButton buttonOn, boolean isChecked) {
        // Reacts only when the button becomes checked, so unchecking the other button does not
        // call back into this method.
        if (isChecked) {
            buttonOff.setChecked(false);
        }
    }

    private static void uncheckOtherButton(RadioButton buttonOff, CompoundButton buttonOn, boolean isChecked) {
        if (isChecked) {
            buttonOff.setChecked(false);
        }
    }

    /**
     * Implemented by the fragment registered under the properties_fragment tag. getDevice is read
     * once per view creation to prefill the form.
     */
    public interface AssetFormListener {
        void setOneMinuteRefresh(boolean activate);
        void saveAsset(String name, String zip, String countryCode, String countryName);
        ConnectionDevice getDevice();
    }

    /**
     * Listener that marks a MAC address segment as complete once it holds 2 characters.
     */
    private class SegmentWatcher implements TextWatcher {

        /**
         * The segment this watcher tints. Each segment gets its own watcher instance.
         */
        private final EditText editText;

        SegmentWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            // Tints the field only when the text is exactly two characters long. Longer or shorter
            // text keeps whatever tint it already has.
            if (text.length()==2) {
                this.editText.getBackground().setColorFilter(
                        ContextCompat.getColor(requireContext(),
                                R.color.mar_grey_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
