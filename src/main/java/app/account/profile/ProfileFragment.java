/*
 * Shows the user's name and email, the account address and country, and the unit and alert
 * settings. All of these are written by showProfile from a Profile passed in from outside. The
 * fragment asks its ProfileListener to reload the profile on every resume, and on back-stack
 * changes while the bottom entry carries the profile name. Country codes are turned into names
 * using the country list of the AccountFragment found by tag. Units and alerts come from shared
 * preferences, not from the profile. Two buttons add the edit-profile and change-password
 * fragments.
 */
package app.account.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import account.ui.ChangePasswordFragment;
import account.ui.ProfileEditFragment;

import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.model.Account;
import com.talvivan.myacurite.model.Country;
import com.talvivan.myacurite.model.Profile;

/**
 * Shows the user, address, country, unit and alert settings. It implements
 * OnBackStackChangedListener: onCreate registers it with the activity's fragment manager, and
 * onDetach removes it.
 */
public class ProfileFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    // region Private Fields

    private TextView nameText;
    private TextView emailText;
    private TextView addressText;
    private TextView streetTwoText;
    private TextView cityStateZipText;
    private TextView countryText;
    private TextView alertsText;
    private TextView unitsText;

    /**
     * Taken in onAttach from the fragment under the AccountActivity tag when it implements
     * ProfileListener. It is null otherwise, and after onDetach.
     */
    private ProfileListener listener;

    /**
     * Used only to turn country codes into names, and may be null.
     */
    private AccountFragment deviceStore;

    // endregion

    // region Private Methods

    private void onManageAccountClick(View v) {
        // Added by tag without a back-stack entry, so this transaction alone does not fire
        // onBackStackChanged.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(new ProfileEditFragment(), getString(R.string.ProfileEditFragment))
                .commit();
    }

    private void onChangePasswordClick(View v) {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(new ChangePasswordFragment(), getString(R.string.ChangePasswordFragment))
                .commit();
    }

    // endregion

    // region Fragment Overrides

    @Override
    public void onBackStackChanged() {
        // Guards getBackStackEntryAt(0), which needs at least one entry.
        if (requireActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return;
        }
        // Entry 0 is the oldest entry. The refresh therefore runs on any change, including
        // unrelated pushes, while the profile entry sits at the bottom.
        String name = requireActivity().getSupportFragmentManager().getBackStackEntryAt(0).getName();

        if (getString(R.string.ProfileFragment).equalsIgnoreCase(name)) {
            if (listener != null) {
                listener.refreshProfile();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the fragment under this tag is not a ProfileListener, the listener stays null, and a
        // MyAcuRiteActivity host restores from preferences instead.
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.AccountActivity));

        if (fragment instanceof ProfileListener) {
            listener = (ProfileListener) fragment;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            MyAcuRiteActivity activity = (MyAcuRiteActivity) getActivity();

            activity.restoreFromPreferences();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when no fragment has the tag; showProfile then shows the raw country code.
        deviceStore = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.AccountFragment));

        requireActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Sends one screen view per creation, not one per resume.
        Tracker t = ((MyAcuriteApplication) requireActivity().getApplication()).getTracker();

        // Set screen name.
        t.setScreenName(getString(R.string.profile_screen_name));

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView profileView = (ScrollView) inflater.inflate(R.layout.fragment_profile_2,
                container,
                false);

        Button manageBtn = profileView.findViewById(R.id.manage_account_button);
        manageBtn.setOnClickListener(this::onManageAccountClick);

        Button changePwBtn = profileView.findViewById(R.id.change_password_button);
        changePwBtn.setOnClickListener(this::onChangePasswordClick);

        nameText = profileView.findViewById(R.id.profile_name_data_field);

        addressText = profileView.findViewById(R.id.profile_line_one_data_field);

        emailText = profileView.findViewById(R.id.profile_email_data_field);

        streetTwoText = profileView.findViewById(R.id.profile_line_two_data_field);

        cityStateZipText = profileView.findViewById(R.id.profile_city_state_zip_data_field);

        countryText = profileView.findViewById(R.id.profile_country_data_field);

        alertsText = profileView.findViewById(R.id.profile_names_alerts_data_field);

        unitsText = profileView.findViewById(R.id.profile_units_data_field);

        return profileView;
    }

    @Override
    public void onDetach() {

        // Skipped when getActivity() or getActivity().getSupportFragmentManager() is null, and done before super.onDetach.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
        }

        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume asks for a fresh profile. The views stay as inflated until showProfile is
        // called.
        if (listener != null) {
            listener.refreshProfile();
        }
    }

    // endregion

    // region Public Methods

    public void showProfile(Profile profile) {
        // Ignored for a null profile or when isAdded() is false. The user and account parts are each
        // skipped when null.
        if (profile == null || !isAdded()) {
            return;
        }

        if (profile.user != null) {
            // String concatenation writes a null first name, last name or email as the text
            // "null".
            nameText.setText(getString(R.string.profile_name_label) + " " + profile.user.first_name + " " + profile.user.last_name);
            emailText.setText(getString(R.string.main_email_label) + ": " + profile.user.email);
        }

        Account account = profile.account;
        // Everything below, including the units and alerts read from preferences, is updated only
        // when the profile has an account.
        if (account != null) {
            //Display Address line One
            if (profile.account.getStreetAddressLineOne() == null) {
                // Even with no first line, the label is written so any earlier address text is
                // replaced.
                addressText.setText(getString(R.string.main_address_label) + ": ");
            } else {
                addressText.setText(getString(R.string.main_address_label) + ": " + profile.account.getStreetAddressLineOne());
            }

            //Display Address line Two
            if (profile.account.getStreetAddressLineTwo() != null && !profile.account.getStreetAddressLineTwo().isEmpty()) {
                streetTwoText.setText(profile.account.getStreetAddressLineTwo());
                streetTwoText.setVisibility(View.VISIBLE);
            } else {
                streetTwoText.setVisibility(View.GONE);
            }

            //Display City state Zip
            String cityStateZip = "";
            // Each present part after the city is added with a leading space. For example, Austin,
            // TX and 78701 give "Austin TX 78701"; a null city gives " TX 78701". An empty string
            // counts as present.
            if (profile.account.getCity() != null) {
                cityStateZip = profile.account.getCity();
            }

            if (profile.account.getState() != null) {
                cityStateZip = cityStateZip + " " + profile.account.getState();
            }

            if (profile.account.getZip() != null) {
                cityStateZip = cityStateZip + " " + profile.account.getZip();
            }

            cityStateZipText.setText(cityStateZip);

            //Display Country
            String fullCountryName = profile.account.getCountryCode();

            // Starts from the raw code and replaces it with the name of the first country whose
            // code matches, ignoring case. With no store, no list or no match, the code itself is
            // shown, and a null code shows empty text.
            if (deviceStore != null && deviceStore.getCountries() != null) {
                if (profile.account.getCountryCode() != null) {

                    Country[] countries = deviceStore.getCountries();

                    for(Country country : countries) {
                        if(profile.account.getCountryCode().equalsIgnoreCase(country.getCode())) {
                            fullCountryName = country.getName();
                            break;
                        }
                    }
                }
            }

            countryText.setText(fullCountryName);

            //Display Units and Alerts
            SharedPreferences sharedPreferences = requireActivity().getSharedPreferences(getString(R.string.app_preferences_file_name), Context.MODE_PRIVATE);

            // The units follow the display setting (Celsius off, the default, shows the F label);
            // alerts default to on.
            boolean fahrenheit = !sharedPreferences.getBoolean(getString(R.string.celcius), false);
            boolean alerts = sharedPreferences.getBoolean(getString(R.string.alerts_key), true);

            // Any value other than the default Fahrenheit setting shows the metric label.
            if (fahrenheit) {
                unitsText.setText(getString(R.string.main_units_name) + ": " + getString(R.string.accuweather_units_unit_F));
            } else {
                unitsText.setText(getString(R.string.main_units_name) + ": " + getString(R.string.main_units_metric));
            }

            if (alerts) {
                alertsText.setText(getString(R.string.main_alerts_name) + ": " + getString(R.string.main_alerts_yes));
            } else {
                alertsText.setText(getString(R.string.main_alerts_name) + ": " + getString(R.string.main_alerts_no));
            }
        }
    }

    // endregion

    /**
     * The callbacks to all events related to the {@link ProfileFragment}
     */
    public interface ProfileListener {

        /**
         * Reloads the profile
         */
        void refreshProfile();
    }


}
