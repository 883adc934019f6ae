package app.account.profile;

import I0.h_2;
import I0.k_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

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

import java.util.List;

/**
 * Shows the user, address, country, unit and alert settings. It implements
 * OnBackStackChangedListener: T2 passes it to S3().h0().i, and b3 passes it to N1().h0().h1.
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

    private ProfileListener listener;

    private AccountFragment deviceStore;

    // endregion

    // region Private Methods

    private void onManageAccountClick(View v) {
        S3().h0()
                .n()
                .e(new ChangePasswordFragment(), v2(R.string.ChangePasswordFragment))
                .h();
    }

    private void onChangePasswordClick(View v) {
        S3().h0()
                .n()
                .e(new ProfileEditFragment(), v2(R.string.ProfileEditFragment))
                .h();
    }

    // endregion

    // region Fragment Overrides

    @Override
    public void I0() {
        // Refreshes only when the name at index 0 equals the R.string.ProfileFragment tag,
        // ignoring case.
        String name = S3().h0().m0(0).getName();

        if (name.equalsIgnoreCase(v2(R.string.ProfileFragment))) {
            if (listener != null) {
                listener.refreshProfile();
            }
        }
    }

    @Override
    public void Q2(Context context) {
        super.Q2(context);
        // Used only if the fragment tagged R.string.AccountActivity implements ProfileListener.
        // Otherwise MyAcuRiteActivity restores from preferences, and no refresh is requested.
        Fragment fragment = S3().h0().i0(v2(R.string.AccountActivity));

        if (fragment instanceof ProfileListener) {
            listener = (ProfileListener) fragment;
        } else if (N1() instanceof MyAcuRiteActivity) {
            MyAcuRiteActivity activity = (MyAcuRiteActivity) N1();

            activity.restoreFromPreferences();
        }
    }

    @Override
    public void T2(Bundle savedInstanceState) {
        super.T2(savedInstanceState);
        // Source of the country list used to turn a country code into a name.
        deviceStore = (AccountFragment) S3().h0().i0(v2(R.string.AccountFragment));

        S3().h0().i(this);
        // The screen name is set on the tracker before the view is sent, so the view is reported
        // under that name.
        k_2 t = ((MyAcuriteApplication) S3().getApplication()).getTracker();

        // Set screen name.
        t.o(v2(R.string.profile_screen_name));

        // Send a screen view.
        t.g(new h_2().a());
    }

    @Override
    public View X2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks the fields up; showProfile fills them later.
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
    public void b3() {

        // Skipped when N1() or N1().h0() is null, and done before super.b3.
        if (N1() != null && N1().h0() != null) {
            N1().h0().h1(this);
        }

        super.b3();
        listener = null;
    }

    @Override
    public void o3() {
        super.o3();

        if (listener != null) {
            listener.refreshProfile();
        }
    }

    // endregion

    // region Public Methods

    public void showProfile(Profile profile) {
        // Ignored for a null profile or when C2() is false. The user and account parts are each
        // skipped when null.
        if (profile == null || !C2()) {
            return;
        }

        if (profile.user != null) {
            nameText.setText(v2(R.string.profile_name_label) + " " + profile.user.first_name + " " + profile.user.last_name);
            emailText.setText(v2(R.string.main_email_label) + ": " + profile.user.email);
        }

        Account account = profile.account;
        if (account != null) {
            //Display Address line One
            if (profile.account.getStreetAddressLineOne() == null) {
                // A null first line still shows the label with an empty value.
                addressText.setText(v2(R.string.main_address_label) + ": ");
            } else {
                addressText.setText(v2(R.string.main_address_label) + ": " + profile.account.getStreetAddressLineOne());
            }

            //Display Address line Two
            if (profile.account.getStreetAddressLineTwo() != null && !profile.account.getStreetAddressLineTwo().isEmpty()) {
                streetTwoText.setText(profile.account.getStreetAddressLineTwo());
            } else {
                streetTwoText.setVisibility(View.GONE);
            }

            //Display City state Zip
            String cityStateZip = "";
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

            if (deviceStore != null && deviceStore.getCountries() != null) {
                if (profile.account.getCountryCode() != null) {

                    List<Country> countries = deviceStore.getCountries();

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
            SharedPreferences sharedPreferences = S3().getSharedPreferences(v2(R.string.app_preferences_file_name), Context.MODE_PRIVATE);

            // Both settings default to true, so a missing key shows the F units label and alerts
            // on.
            boolean fahrenheit = sharedPreferences.getBoolean(v2(R.string.temperature_key), true);
            boolean alerts = sharedPreferences.getBoolean(v2(R.string.alerts_key), true);

            if (fahrenheit) {
                unitsText.setText(v2(R.string.main_units_name) + ": " + v2(R.string.accuweather_units_unit_F));
            } else {
                unitsText.setText(v2(R.string.main_units_name) + ": " + v2(R.string.main_units_metric));
            }

            if (alerts) {
                alertsText.setText(v2(R.string.main_alerts_name) + ": " + v2(R.string.main_alerts_yes));
            } else {
                alertsText.setText(v2(R.string.main_alerts_name) + ": " + v2(R.string.main_alerts_no));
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
