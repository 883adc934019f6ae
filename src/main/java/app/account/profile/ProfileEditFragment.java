/*
 * A profile screen for editing the user's name, email, postal address and country, plus yes/no
 * choices for text and email messages. onCreateView fills the form from the User, Account and
 * countries held by the fragment tagged FRAGMENT_ACCOUNT, and from the stored opt-in preferences.
 * It then attaches three watchers whose results come back through onTextChecked, onEmailValidated
 * and onLengthChecked to enable or disable the save button. On save, only values that differ from
 * the stored ones are packed into a ProfileRequest or an UpdateAccount and passed to the
 * ProfileEditCallbacks found in onAttach. The lifecycle order matters: onCreate must find the data
 * fragment before onCreateView reads it.
 */
package app.account.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Account;
import com.talvivan.myacurite.model.Country;
import com.talvivan.myacurite.model.ProfileRequest;
import com.talvivan.myacurite.model.UpdateAccount;
import com.talvivan.myacurite.model.User;
import com.talvivan.myacurite.model.UserAttributes;

import account.ui.DeleteAccountFragment;

import app.ui.EmailWatcher;
import app.ui.HeaderSpinnerAdapter;
import app.ui.MarObjectAdapter;
import app.ui.MinLengthWatcher;
import app.ui.NonBlankWatcher;

public class ProfileEditFragment extends Fragment implements EmailWatcher.EmailListener, NonBlankWatcher.TextListener, MinLengthWatcher.LengthListener {

    /**
     * Set in onAttach only when the fragment tagged FRAGMENT_HOME implements the interface, and
     * set to null in onDetach; the save and map handlers call it directly.
     */
    private ProfileEditCallbacks callbacks;
    /**
     * Looked up by tag in onCreate; onCreateView, onSaveClick and fillAddress all read the user,
     * account and country list from it.
     */
    private AccountFragment accountDataProvider;

    private ImageView helpIcon;
    private TextInputLayout firstNameLayout, lastNameLayout, emailLayout;
    private TextInputEditText firstNameInput, lastNameInput, emailInput;
    private TextInputEditText streetOneInput, streetTwoInput, cityInput, stateInput, zipInput;
    private ImageView mapIcon;
    private Spinner countrySpinner;
    private Button saveButton;

    /**
     * The flags start true so a prefilled form keeps save enabled until a watcher reports a
     * failure; save is re-enabled only when all three are true again.
     */
    private boolean firstNameValid = true;
    private boolean lastNameValid = true;
    private boolean emailValid = true;

    private RadioButton emailOptInRadio;
    private RadioButton textOptInRadio;

    /**
     * Captured in onCreateView before any error, so the valid branch of a listener can restore the
     * normal look after the error drawable replaced it.
     */
    private Drawable firstNameBackground;
    private Drawable lastNameBackground;
    private Drawable emailBackground;


    /*
     Save the checked data into ProfileRequest object
     */
    private void onSaveClick(View view, View v) {
        // accountChange decides whether the address block is attached to the request;
        // profileChange decides whether updateProfile is sent at all, and any address change sets
        // both.
        boolean accountChange = false;
        boolean profileChange = false;

        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The scroll view root is passed in as view, so its window token is the one the keyboard
        // is hidden from.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // based on data, update profile using another interface...
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        User user = accountDataProvider.getUser();
        Account account = accountDataProvider.getAccount();

        ProfileRequest.AccountUser profileAccountUser = new ProfileRequest.AccountUser();
        ProfileRequest profileRequest = new ProfileRequest();
        profileRequest.setUser(profileAccountUser);

        UserAttributes attributes = new UserAttributes();

        // The comparison ignores case, so editing only the case, for example "smith" to "Smith",
        // is not sent. With no cached user, every field is sent, and a null stored name never
        // matches, so the typed text is sent.
        if (user == null || !firstNameInput.getText().toString().equalsIgnoreCase(user.first_name)) {
            attributes.setFirstName(firstNameInput.getText().toString());
            profileChange = true;
        }
        if (user == null || !lastNameInput.getText().toString().equalsIgnoreCase(user.last_name)) {
            attributes.setLastName(lastNameInput.getText().toString());
            profileChange = true;
        }
        if (user == null || !emailInput.getText().toString().equalsIgnoreCase(user.email)) {
            attributes.setEmail(emailInput.getText().toString());
            profileChange = true;
        }

        // if some really basic details have changed, need to send new info
        if (profileChange) {  // add identifying information if any changes
            // The user id is added only when some field changed; a missing preference gives 0.
            long id = prefs.getLong(getString(R.string.user_id_pref), 0);
            attributes.setId(id);
            profileAccountUser.setUserAttributes(attributes);
        }

        // now check/add account info for address
        long accountId = prefs.getLong(getString(R.string.account_id_key), 0);
        ProfileRequest.AccountAttributes accountAttributes = new ProfileRequest.AccountAttributes();
        accountAttributes.setId(accountId);


        if (account == null || !streetOneInput.getText().toString().equalsIgnoreCase(account.getStreetAddressLineOne())) {
            accountAttributes.setStreetAddressOne(streetOneInput.getText().toString());
            accountChange = true;
            profileChange = true;
        }
        if (account == null || !streetTwoInput.getText().toString().equalsIgnoreCase(account.getStreetAddressLineTwo())) {
            accountAttributes.setStreetAddressTwo(streetTwoInput.getText().toString());
            accountChange = true;
            profileChange = true;
        }
        if (account == null || !cityInput.getText().toString().equalsIgnoreCase(account.getCity())) {
            accountAttributes.setCity(cityInput.getText().toString());
            accountChange = true;
            profileChange = true;
        }
        if (account == null || !stateInput.getText().toString().equalsIgnoreCase(account.getState())) {
            accountAttributes.setState(stateInput.getText().toString());
            accountChange = true;
            profileChange = true;
        }

        // special handling of spinner
        Country country = (Country) countrySpinner.getSelectedItem();
        if (country != null && (account == null || !country.getCode().equalsIgnoreCase(account.getCountryCode()))) {
            country = (Country) countrySpinner.getSelectedItem();
            accountAttributes.setCountryCode(country.getCode());
            accountChange = true;
            profileChange = true;
        }
        if (account == null || !zipInput.getText().toString().equalsIgnoreCase(account.getZip())) {
            accountAttributes.setZip(zipInput.getText().toString());
            accountChange = true;
            profileChange = true;
        }

        boolean newValue;

        SharedPreferences.Editor ed = prefs.edit();
        boolean reWriteNeeded = false;

        // The default of true matches the default used when onCreateView checks the radio buttons,
        // so a never-saved choice that is left alone counts as unchanged.
        boolean textOptIn = prefs.getBoolean(getString(R.string.TEXT_OPT_IN), true);
        boolean emailOptIn = prefs.getBoolean(getString(R.string.EMAIL_OPT_IN), true);

        // Only a choice that differs from the stored preference is written, so reWriteNeeded stays
        // false when both radios match what is saved.
        if (textOptIn != textOptInRadio.isChecked()) {
            newValue = textOptInRadio.isChecked();
            reWriteNeeded = true;
            ed.putBoolean(getString(R.string.TEXT_OPT_IN), newValue);
        }
        if (emailOptIn != emailOptInRadio.isChecked()) {
            newValue = emailOptInRadio.isChecked();
            reWriteNeeded = true;
            ed.putBoolean(getString(R.string.EMAIL_OPT_IN), newValue);
        }

        // Both values come from the current radio states, not just the one that changed. For
        // example, if only text is switched off, the update still carries the email opt-in value
        // for the email radio.
        if (reWriteNeeded) {
            String emailOptValue = getString(R.string.DO_NOT_EMAIL_ME);
            if (emailOptInRadio.isChecked()) {
                emailOptValue = getString(R.string.BAD_SIMCON_EMAIL);
            }
            String textOptValue= getString(R.string.DO_NOT_SMS_ME);
            if (textOptInRadio.isChecked()) {
                textOptValue= getString(R.string.BAD_SIMCON_TEXT);
            }
            UpdateAccount updateAccount = new UpdateAccount(textOptValue, emailOptValue);
            // profileChange goes along so the host knows whether an updateProfile call follows in
            // the same save; the preference edits are applied only after this callback.
            callbacks.saveAccount(updateAccount, profileChange);
            ed.apply();
        }

        // The address block is attached after saveAccount runs, just before the request goes to
        // updateProfile.
        if (accountChange) {
            profileAccountUser.setAccountAttributes(accountAttributes);
        }

        if (profileChange) {
            callbacks.updateProfile(profileRequest);
        }

        // nothing changed
        if (!profileChange && !reWriteNeeded )  {
            callbacks.onProfileUnchanged();
        }
    }

    /*
     dialog for deleting the account
     */
    private void onHelpClick(View parent, View v) {
        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first so it does not stay over the delete-account screen.
        imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
        DeleteAccountFragment fragment = new DeleteAccountFragment();
        // add with only a tag attaches the fragment without a container view in this fragment's
        // layout.
        requireActivity().getSupportFragmentManager().beginTransaction().add(fragment, getString(R.string.FRAGMENT_DELETE_ACCOUNT)).commit();
    }

    /*
     ask the host to look up the address
     */
    private void onMapClick(View v) {
        // Delegates to the host; fillAddress and setLookupEnabled are public so the host can fill
        // the form and toggle the icon.
        callbacks.onMapRequested();
    }

    /**
     * interface for calling back into the hosting fragment
     */
    public interface ProfileEditCallbacks {
        /**
         * profileChanged is true when the same save also sends updateProfile.
         */
        void saveAccount(UpdateAccount updateAccount, boolean profileChanged);
        /**
         * Called when a save found no field and no opt-in choice that differs from what is stored.
         */
        void onProfileUnchanged();
        /**
         * The request holds user attributes and/or account attributes, each present only if
         * something in that group changed.
         */
        void updateProfile(ProfileRequest profileRequest);
        void onMapRequested();
    }

    /*
     Find the fragment that receives the callbacks
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The home fragment is found by tag, so it must already be in the activity's fragment
        // manager when this fragment attaches.
        Fragment fragment = requireActivity()
                .getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.FRAGMENT_HOME));

        if (fragment instanceof ProfileEditCallbacks) {
            callbacks =  (ProfileEditCallbacks) fragment;
        } else if ((getActivity() instanceof MyAcuRiteActivity)) {
            // no callbacks found, so let the Activity know
            ((MyAcuRiteActivity)getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public void onTextChecked(boolean valid) {
        // getString and requireContext need an attached fragment, so watcher events that arrive
        // while it is not added are ignored.
        if (isAdded()) {
            if (valid) {
                firstNameLayout.setError(null);
                firstNameValid = true;
                // A valid result enables save only if the other two fields are also valid; an
                // invalid result disables it whatever the other flags are.
                if (emailValid && lastNameValid) {
                    saveButton.setEnabled(true);
                }
                // The error branch replaced the background with a resource, so the saved drawable
                // is put back before its underline is tinted.
                firstNameInput.setBackground(firstNameBackground); // reset to change color
                firstNameInput.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), R.color.bnfDarkRed), PorterDuff.Mode.SRC_ATOP);  // change placeholder underline
            } else {
                firstNameLayout.setErrorEnabled(true);
                firstNameLayout.setError(getString(R.string.MISSING_NAME));
                saveButton.setEnabled(false);
                firstNameValid = false;
                firstNameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                firstNameInput.setBackgroundResource(R.drawable.edit_text_holo_dark_error);
            }
        }
    }

    @Override
    public void onEmailValidated(boolean valid) {
        if (isAdded()) {
            if (valid) {
                emailLayout.setError(null);
                emailValid = true;
                if (firstNameValid && lastNameValid) {
                    saveButton.setEnabled(true);
                }
                emailInput.setBackground(emailBackground); // reset to change color
                emailInput.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), R.color.bnfDarkRed), PorterDuff.Mode.SRC_ATOP);  // change placeholder underline
            } else {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(R.string.INVALID_EMAIL));
                saveButton.setEnabled(false);
                emailValid = false;
                emailLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                emailInput.setBackgroundResource(R.drawable.edit_text_holo_dark_error);
            }
        }
    }

    /**
     * Look up the fragment that provides the account data
     * @param savedInstanceState last instantiation's data if saved
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast and the later calls in onCreateView need a fragment tagged FRAGMENT_ACCOUNT to
        // exist already; if none is found, the field is null and onCreateView fails on first use.
        accountDataProvider = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.FRAGMENT_ACCOUNT));
    }

    /**
     * Inflate a View to be displayed
     * @param inflater used to inflate the fragment's xml view
     * @param container that will host the inflated view
     * @param savedInstanceState saved view information such as text fields
     * @return the inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        User user = accountDataProvider.getUser();
        final Account account = accountDataProvider.getAccount();

        // Inflated without attaching, because the fragment manager adds the returned view itself.
        final ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.fragment_profile, container, false);

        // The help icon belongs to the activity's toolbar, not this layout, so it is shown here
        // and hidden again in onDetach.
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        helpIcon = toolbar.findViewById(R.id.help);
        helpIcon.setImageResource(R.drawable.baseline_account_circle_black_24dp);
        Drawable drawable = DrawableCompat.wrap(helpIcon.getDrawable());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(requireContext(), R.color.bnfWhite));
        helpIcon.setVisibility(View.VISIBLE);
        // The scroll view is captured so the handler can hide the keyboard using its window token.
        helpIcon.setOnClickListener(v -> onHelpClick(scrollView, v));

        firstNameLayout = scrollView.findViewById(R.id.first_name_wrapper);
        firstNameLayout.setHint(getString(R.string.first_name_hint) + "*");  // add the asterisk for required fields
        firstNameInput = scrollView.findViewById(R.id.first_name);

        lastNameLayout = scrollView.findViewById(R.id.last_name_wrapper);
        lastNameLayout.setHint(getString(R.string.last_name_hint) + "*");
        lastNameInput = scrollView.findViewById(R.id.last_name);

        streetOneInput = scrollView.findViewById(R.id.address_one);
        streetTwoInput = scrollView.findViewById(R.id.address_two);
        cityInput = scrollView.findViewById(R.id.city);
        stateInput = scrollView.findViewById(R.id.state);
        zipInput = scrollView.findViewById(R.id.zip);
        mapIcon = scrollView.findViewById(R.id.map_icon);
        mapIcon.setOnClickListener(this::onMapClick);

        emailLayout = scrollView.findViewById(R.id.email_wrapper);
        emailLayout.setHint(getString(R.string.email_hint) + "*");  // all required fields need asterisk
        emailInput = scrollView.findViewById(R.id.email);
        emailInput.setHint(getString(R.string.email_hint) + "*");

        // countries for the spinner, shown after a header row
        Country[] countries = accountDataProvider.getCountries();

        countrySpinner = scrollView.findViewById(R.id.country);
        // The spinner gets an adapter only when countries exist; otherwise it has none, which
        // fillAddress checks for.
        if (countries != null && countries.length > 0) {
            MarObjectAdapter objectAdapter = new MarObjectAdapter(getContext(), countries);
            HeaderSpinnerAdapter headerAdapter = new HeaderSpinnerAdapter(objectAdapter, getContext());
            countrySpinner.setAdapter(headerAdapter);

            if (account != null && account.getCountryCode() != null) {
                // The selection is offset by one because position 0 is the header row; a code that
                // matches countries[2] selects position 3.
                for (int i = 0; i < countries.length; i++) {
                    if (account.getCountryCode().equalsIgnoreCase(countries[i].getCode())) {
                        countrySpinner.setSelection(i+1);
                        break;
                    }
                }
            }

        }

        emailOptInRadio = scrollView.findViewById(R.id.simcon_email_opt_in);
        RadioButton emailOptOutRadio = scrollView.findViewById(R.id.simcon_email_opt_out);
        textOptInRadio = scrollView.findViewById(R.id.simcon_text_opt_in);
        RadioButton textOptOutRadio = scrollView.findViewById(R.id.simcon_text_opt_out);
        boolean textOptIn;
        boolean emailOptIn;

        // restore saved opt-in choices, defaulting to opted in
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        textOptIn = prefs.getBoolean(getString(R.string.TEXT_OPT_IN), true);
        emailOptIn = prefs.getBoolean(getString(R.string.EMAIL_OPT_IN), true);
        if (textOptIn) {
            textOptInRadio.setChecked(true);
        } else {
            textOptOutRadio.setChecked(true);
        }
        if (emailOptIn) {
            emailOptInRadio.setChecked(true);
        } else {
            emailOptOutRadio.setChecked(true);
        }

        saveButton = scrollView.findViewById(R.id.btnSave);
        saveButton.setOnClickListener(v -> onSaveClick(scrollView, v));

        // The fields are filled before the watchers are attached below, so loading the stored data
        // does not set off validation or error states.
        if (user != null) {  // populate edit text fields with current data
            firstNameInput.setText(user.first_name);
            lastNameInput.setText(user.last_name);
            emailInput.setText(user.email);
        }
        if (account != null) {
            streetOneInput.setText(account.getStreetAddressLineOne());
            streetTwoInput.setText(account.getStreetAddressLineTwo());
            cityInput.setText(account.getCity());
            stateInput.setText(account.getState());
            zipInput.setText(account.getZip());
        }

        // Each watcher listens to both text changes and focus changes and reports back to this
        // fragment through its listener method.
        EmailWatcher emailWatcher = new EmailWatcher(this);
        emailInput.addTextChangedListener(emailWatcher);
        emailInput.setOnFocusChangeListener(emailWatcher);
        // Read after the text is set but before any error drawable is applied, so this is the
        // field's normal background.
        emailBackground = emailInput.getBackground();

        NonBlankWatcher nonBlankWatcher = new NonBlankWatcher(this);
        firstNameInput.addTextChangedListener(nonBlankWatcher);
        firstNameInput.setOnFocusChangeListener(nonBlankWatcher);
        firstNameBackground = firstNameInput.getBackground();

        MinLengthWatcher minLengthWatcher = new MinLengthWatcher(this);
        lastNameInput.addTextChangedListener(minLengthWatcher);
        lastNameInput.setOnFocusChangeListener(minLengthWatcher);
        lastNameBackground = lastNameInput.getBackground();

        return scrollView;
    }

    /*
     Events are done, so cleanup interface
     */
    @Override
    public void onDetach() {
        // Cleared so no callbacks go to the host after detaching.
        callbacks = null;

        // Each view is null-checked because onCreateView may not have run before detaching.
        if (helpIcon != null) {
            helpIcon.setVisibility(View.INVISIBLE);
        }
        // clear the error states
        if (firstNameLayout != null) {
            firstNameLayout.setError(null);
            firstNameLayout.setErrorEnabled(false);
        }
        if (lastNameLayout != null) {
            lastNameLayout.setError(null);
            lastNameLayout.setErrorEnabled(false);
        }
        if (emailLayout != null) {
            emailLayout.setError(null);
            emailLayout.setErrorEnabled(false);
        }

        super.onDetach();
    }

    @Override
    public void onLengthChecked(boolean valid) {
        if (isAdded()) {
            if (valid) {
                lastNameLayout.setError(null);
                lastNameValid = true;
                if (firstNameValid && emailValid) {
                    saveButton.setEnabled(true);
                }
                lastNameInput.setBackground(lastNameBackground); // reset to change color
                lastNameInput.getBackground().setColorFilter(ContextCompat.getColor(requireContext(), R.color.bnfDarkRed), PorterDuff.Mode.SRC_ATOP);  // change placeholder underline
            } else {
                lastNameLayout.setErrorEnabled(true);
                lastNameLayout.setError(getString(R.string.MISSING_LAST_NAME));
                saveButton.setEnabled(false);
                lastNameValid = false;
                lastNameLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                lastNameInput.setBackgroundResource(R.drawable.edit_text_holo_dark_error);
            }
        }
    }

    /**
     *  Populate the address fields from a chosen address
     * @param address to use to populate these fields
     */
    public void fillAddress(Address address) {
        // A null address leaves the form unchanged.
        if (address != null) {  // must have a chosen address
            // The street line joins the feature name and the thoroughfare, leaving out either when
            // null, with one space, for example "12" and "Main St" give "12 Main St".
            String street = address.getFeatureName() != null ? address.getFeatureName() : "";
            if (address.getThoroughfare() != null) {
                street = (street + " " + address.getThoroughfare()).trim();
            }
            // Locality, postal code and admin area are copied as returned and may be null.
            streetOneInput.setText(street);
            cityInput.setText(address.getLocality());
            zipInput.setText(address.getPostalCode());
            stateInput.setText(address.getAdminArea());

            // The country list is read again here so the spinner index matches the same array that
            // built the adapter.
            Country[] countries = accountDataProvider.getCountries();

            // With a null list or a null address country code, no selection is made.
            for (int i = 0; countries != null && i < countries.length; i++) {
                if ((address.getCountryCode() != null) && address.getCountryCode().equalsIgnoreCase(countries[i].getCode())) {
                    int l;
                    // The header offset is used only when it stays within the adapter's count.
                    // With five countries and a header, the count is 6, so i=4 gives 5. With an
                    // adapter of count 5, i=4 falls back to 4. With no adapter, i+1 is used.
                    if ((countrySpinner.getAdapter() == null) || ((i+1) < countrySpinner.getAdapter().getCount())) {
                        l = i + 1;  // 0 is a header
                    } else {
                        l = i;
                    }
                    countrySpinner.setSelection(l);
                    break;
                }
            }
        }
    }

    /**
     * mapIcon is assigned in onCreateView, so this must not be called before the view exists.
     */
    public void setLookupEnabled(boolean enable) {
        mapIcon.setEnabled(enable);
    }
}
