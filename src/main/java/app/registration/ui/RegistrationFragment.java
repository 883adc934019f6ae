/*
 * A form where the user enters a first name, phone number, country and a confirmation code split
 * over three two-character boxes. Five validity flags are set by text watchers and a spinner
 * listener. A field turning valid enables submit only if the other four are already valid, and any
 * invalid field disables it. `onAttach` must run before `onCreateView`, because its onboarding
 * flag chooses the layout and decides whether the hub setup fragment or the account fragment
 * supplies the countries and receives the chosen country. On submit, the code parts are joined
 * behind a prefix string and handed to the listener with the other values.
 */
package app.registration.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.LocationSetupFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Country;
import com.talvivan.myacurite.onboard.HubSetupFragment;
import com.talvivan.myacurite.onboard.OnBoardActivity;
import com.talvivan.myacurite.utils.OnBoardHeaderTextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.HeaderSpinnerAdapter;
import app.ui.MarObjectAdapter;

public class RegistrationFragment extends Fragment {
    /**
     * `onHelpRequested` fires from the info icon, `onSubmitted` from the submit button, and
     * `onPhoneEdited` on every change to the phone text.
     */
    public interface RegistrationListener {
        void onHelpRequested();
        void onSubmitted(String firstName, String confirmationCode, String phone, String isoCode, String countryName);
        void onPhoneEdited();
    }
    private EditText codePartOne;
    private EditText codePartTwo;
    private EditText codePartThree;
    /**
     * All five flags start false and are only set by listeners, prefill and the locked-code cases
     * in `onCreateView`; submit is enabled only while all five are true.
     */
    private boolean phoneValid = false;
    private boolean countryValid = false;
    private boolean codePartOneValid = false;
    private boolean codePartTwoValid = false;
    private boolean codePartThreeValid = false;
    private Button submitButton;
    private RegistrationListener listener;
    /**
     * Set in `onAttach` when the host is `OnBoardActivity`; it decides the layout and which tagged
     * fragment supplies and receives countries.
     */
    private boolean onboarding = false;
    private Spinner countrySpinner;
    private TextInputEditText phoneInput;

    private void onInfoClicked(View view) {
        listener.onHelpRequested();
    }



    /**
     * One watcher per code box, which tells the boxes apart by view id; any id other than the
     * first two is treated as the third part.
     */
    private class CodeTextWatcher implements TextWatcher {
        private final EditText editText;
        CodeTextWatcher(EditText editText) {
            this.editText = editText;
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Exactly two characters make a part valid, tint it green and move focus onward; e.g.
            // typing "AB" in part one marks it valid and focuses part two. A length of 0, 1 or 3
            // or more clears the flag and disables submit.
            if (editable.length() == 2) {
                this.editText.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), R.color.acuRiteGreen), PorterDuff.Mode.SRC_ATOP);
                if (this.editText.getId() == R.id.codePartOne){
                    codePartOneValid = true;
                    codePartTwo.requestFocus();
                    // Only the other four flags are checked, since this part has just become
                    // valid.
                    if(phoneValid && codePartTwoValid && codePartThreeValid && countryValid) {
                        submitButton.setEnabled(true);
                    }
                }
                else if (this.editText.getId() == R.id.codePartTwo) {
                    codePartTwoValid = true;
                    codePartThree.requestFocus();
                    if(phoneValid && codePartOneValid && codePartThreeValid && countryValid) {
                        submitButton.setEnabled(true);
                    }
                }
                else {
                    // The last part moves focus nowhere.
                    codePartThreeValid = true;
                    if(phoneValid && codePartOneValid && codePartTwoValid && countryValid) {
                        submitButton.setEnabled(true);
                    }
                }
            }
            else {
                if (this.editText.getId() == R.id.codePartOne) {
                    codePartOneValid = false;
                    submitButton.setEnabled(false);
                }
                else if (this.editText.getId() == R.id.codePartTwo) {
                    codePartTwoValid = false;
                    submitButton.setEnabled(false);
                }
                else {
                    codePartThreeValid = false;
                    submitButton.setEnabled(false);
                }
            }
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }

    /**
     * Continue restarts the main activity with the entered code parts; cancel only closes the
     * dialog.
     */
    public void showConfirmDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
        dialogBuilder.setTitle(R.string.one_more_thing).setPositiveButton(R.string.txt_continue, ((dialogInterface, i) -> {
            startMainAndFinish(dialogInterface, i);
        })).setNegativeButton(R.string.txt_cancel, (dialogInterface, i) -> {
            dismissDialog(dialogInterface, i);
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
    private void startMainAndFinish(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(getContext(), MyAcuRiteActivity.class);
        // `NEW_TASK | CLEAR_TASK` replaces the existing back stack, so the new main activity
        // becomes the task's root; the code parts travel as raw text extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(getString(R.string.tag_jump_to), 20);
        intent.putExtra(getString(R.string.tag_confirmation_code_part_one), codePartOne.getText().toString());
        intent.putExtra(getString(R.string.tag_confirmation_code_part_two), codePartTwo.getText().toString());
        intent.putExtra(getString(R.string.tag_confirmation_code_part_three), codePartThree.getText().toString());
        startActivity(intent);
        // The hosting activity is finished right after the new one starts, and the dialog is
        // dismissed last.
        requireActivity().finish();
        dialogInterface.dismiss();
    }
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
    /**
     * `view` is the root view, whose window token is used to hide the keyboard before reading the
     * fields.
     */
    private void onSubmitClicked(View view, List<EditText> editTextList, TextInputEditText firstNameInput, View v) {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The code is the prefix string with whitespace stripped, then each part separated by
        // colons; e.g. parts "AB", "CD" and "EF" give prefix + "AB:CD:EF".
        String confirmationCode = getString(R.string.confirmation_code).replaceAll("\\s", "");
        //Confirmation Code
        for (int i = 0; i < editTextList.size(); i++) {
            if (editTextList.get(i).getText().toString().isEmpty()) {
                // An empty part is tinted red but still appended and submission goes on, so an
                // empty second part yields prefix + "AB::EF".
                editTextList.get(i).getBackground().setColorFilter(ContextCompat.getColor(requireContext(), R.color.errorRed_f44336), PorterDuff.Mode.SRC_ATOP);
            }
            confirmationCode += editTextList.get(i).getText().toString();
            // Colons go only between parts, never after the last one.
            if (i < editTextList.size()-1) confirmationCode +=":";
        }
        String nameInput = firstNameInput.getText().toString();
        // A blank first name is replaced by a string resource.
        if (nameInput.isEmpty()) nameInput = getString(R.string.my);
        String isoCode = "";
        String countryName = "";
        // With no selection, the ISO code and country name stay empty strings.
        if (countrySpinner.getSelectedItem() != null) {
            isoCode = ((Country)countrySpinner.getSelectedItem()).getCode();
            countryName = ((Country)countrySpinner.getSelectedItem()).getName();
        }
        // The host fragment must exist under its tag, since it is cast and called without a null
        // check; it receives the selected country, which may be null.
        if(onboarding) {
            HubSetupFragment hubSetupFragment = (HubSetupFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_hub_setup));
            hubSetupFragment.setCountry((Country) countrySpinner.getSelectedItem());
        }
        else {
            AccountFragment accountFragment = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account));
            accountFragment.setCountry((Country) countrySpinner.getSelectedItem());
        }
        // The phone number is passed as typed, without trimming or reformatting.
        listener.onSubmitted(nameInput, confirmationCode, phoneInput.getText().toString(), isoCode, countryName);

    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is looked up only while null: first the signing-in fragment, then the
        // weather fragment. If neither is found and the context is the main activity, that
        // activity restores from preferences and the listener stays null.
        if (listener == null) {
            Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_signing_in));
            if (fragment != null) {
                listener = (RegistrationListener) fragment;
            }
            else {
                fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_get_weather_fragment));
                if (fragment != null) {
                    listener = (RegistrationListener) fragment;
                }
                else {
                    if (getContext() instanceof MyAcuRiteActivity) {
                        MyAcuRiteActivity activity = (MyAcuRiteActivity) getContext();
                        activity.restoreFromPreferences();
                    }
                }
            }
        }
        // The onboarding flag is re-evaluated on every attach.
        if (context instanceof OnBoardActivity) {
            onboarding = true;
        }

    }

    /**
     * Must be called after `onCreateView`, since it uses the phone field and the spinner. The
     * country match ignores case and selects the first match; with no match, `countryValid` is
     * left as it was.
     */
    public void prefill(String phoneNum, String countryName) {
        phoneValid = true;
        // `setText` fires the phone watcher, which recomputes `phoneValid` from the length (3 or
        // more) and notifies `onPhoneEdited`; so the `true` set above holds only for numbers of at
        // least three characters.
        phoneInput.setText(phoneNum);
        Country[] countries;
        if (onboarding) {
            HubSetupFragment hubSetupFragment = (HubSetupFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_hub_setup));
            countries = hubSetupFragment.getCountries();
        }
        else {
            AccountFragment accountFragment = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account));
            countries = accountFragment.getCountries();
        }
        if (countries != null && (countryName != null && !countryName.isEmpty())) {
            for (int x = 0; x < countries.length; x++) {
                if (countryName.equalsIgnoreCase(countries[x].getName())) {
                    // the spinner's first entry is a header, so countries start at index 1
                    countrySpinner.setSelection(x + 1);
                    countryValid = true;
                    return;
                }
            }
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The onboarding layout restyles its header views with custom colors and text size.
        if (onboarding) {
            rootView = inflater.inflate(R.layout.fragment_registration, container, false);
            OnBoardHeaderTextView header = rootView.findViewById(R.id.scan_title2);
            header.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_blue_53BAE));
            OnBoardHeaderTextView headerDetail = rootView.findViewById(R.id.whyDetail);
            headerDetail.setTextSize(14);
            headerDetail.setTextColor(ContextCompat.getColor(requireContext(), R.color.acuRiteRed));
            headerDetail.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.dark_blue_53489));
            HubSetupFragment hubSetupFragment = (HubSetupFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_hub_setup));
            // This block runs before the views below are looked up, so the code fields are null on
            // first creation or still hold views from an earlier `onCreateView`; the null checks
            // cover the first case.
            if(hubSetupFragment.isMeasurementsLoaded()) {
                if (codePartOne != null) codePartOne.setEnabled(false);
                if (codePartTwo != null) codePartTwo.setEnabled(false);
                if (codePartThree != null) codePartThree.setEnabled(false);
                if (submitButton != null) submitButton.setEnabled(true);
                countryValid = true;
            }
        }
        else {
            rootView = inflater.inflate(R.layout.fragment_registration_40280DP, container, false);
        }

        TextInputEditText firstNameInput = rootView.findViewById(R.id.firstName);
        submitButton = rootView.findViewById(R.id.btnSubmit);
        List<EditText> editTextList = new ArrayList<>();

        codePartOne = rootView.findViewById(R.id.codePartOne);
        codePartOne.addTextChangedListener(new CodeTextWatcher(codePartOne));
        editTextList.add(codePartOne);
        codePartTwo = rootView.findViewById(R.id.codePartTwo);
        codePartTwo.addTextChangedListener(new CodeTextWatcher(codePartTwo));
        editTextList.add(codePartTwo);
        codePartThree = rootView.findViewById(R.id.codePartThree);
        codePartThree.addTextChangedListener(new CodeTextWatcher(codePartThree));
        editTextList.add(codePartThree);

        // When measurements are already loaded, the code boxes are locked and counted valid, so
        // only the phone number and country gate submit.
        if (onboarding) {
            HubSetupFragment hubSetupFragment = (HubSetupFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_hub_setup));
            if(hubSetupFragment.isMeasurementsLoaded()) {
                codePartOne.setEnabled(false);
                codePartTwo.setEnabled(false);
                codePartThree.setEnabled(false);
                codePartOneValid = true;
                codePartTwoValid = true;
                codePartThreeValid = true;
            }
        }
        else {
            AccountFragment accountFragment = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account));
            if(accountFragment.isMeasurementsLoaded()) {
                codePartOne.setEnabled(false);
                codePartTwo.setEnabled(false);
                codePartThree.setEnabled(false);
                codePartOneValid = true;
                codePartTwoValid = true;
                codePartThreeValid = true;
                countryValid = true;
            }
        }

        countrySpinner = rootView.findViewById(R.id.country);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectedIndex, long l) {
                // Position 0 is the header entry and is ignored; selecting it does not clear an
                // earlier valid country.
                if (selectedIndex > 0) {
                    countryValid = true;
                    if(phoneValid && codePartOneValid && codePartTwoValid && codePartThreeValid) {
                        submitButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Country[] countries;
        if (onboarding) {
            LocationSetupFragment countryListFragment = (LocationSetupFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_hub_setup));
            countries = countryListFragment.getCountries();
        }
        else {
            AccountFragment accountFragment = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_account));
            countries = accountFragment.getCountries();
        }
        // The adapter is set only for a non-empty country list; otherwise the spinner has no
        // selection and submit sends empty country values.
        if (countries != null && countries.length > 0) {
            MarObjectAdapter adapter1 = new MarObjectAdapter(getActivity(), countries);
            HeaderSpinnerAdapter adapter = new HeaderSpinnerAdapter(adapter1, getActivity());
            countrySpinner.setAdapter(adapter);
        }

        phoneInput = rootView.findViewById(R.id.registered_phone_number);

        ImageView infoButton = rootView.findViewById(R.id.whyInfo);
        infoButton.setOnClickListener(v -> {
            onInfoClicked(v);
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The listener may be null if `onAttach` found no host fragment, or after
                // `onDetach`.
                if(listener != null) {
                    listener.onPhoneEdited();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Three or more characters count as valid, e.g. "555". Two, such as "55", clear
                // the flag and disable submit without a red tint.
                if (editable.toString().length() >= 3) {
                    phoneValid = true;
                    phoneInput.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), R.color.acuRiteGreen), PorterDuff.Mode.SRC_ATOP);
                    if(codePartOneValid && codePartTwoValid && codePartThreeValid && countryValid) {
                        submitButton.setEnabled(true);
                    }
                }
                else {
                    phoneValid = false;
                    submitButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(v -> {
            onSubmitClicked(rootView, editTextList, firstNameInput, v);
        });

        // The initial state is read from the text lengths, not the flags, using strict
        // comparisons: the phone needs 4 or more characters and each code part 3 or more,
        // otherwise submit starts disabled.
        if (phoneInput.getText().toString().length() > 3 &&
                codePartOne.getText().toString().length() > 2 &&
                codePartTwo.getText().toString().length() > 2 &&
                codePartThree.getText().toString().length() > 2 &&
                countryValid) {
            submitButton.setEnabled(true);
        }
        else {
            submitButton.setEnabled(false);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener drops the reference to the host after detach and makes the next
        // `onAttach` look it up again.
        listener = null;
    }
}
