/*
 * Runs the onboarding flow as a listener hub. Callbacks from the welcome, terms, create-account,
 * login, forgot-password, display-unit and hub fragments swap in the next fragment, and finishing,
 * skipping or exiting starts MyAcuRiteActivity in a cleared task. onCreate seeds Firebase Remote
 * Config defaults with the stored server URLs and then fetches; onConfigFetched stores the
 * resulting URLs unless an environment was chosen by hand. One progress dialog serves all
 * requests: starts add to an expected count and finishes to a completed count, and the dialog
 * closes when the two meet or after 30 seconds.
 */
package com.talvivan.myacurite.onboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.onboard.AccountFormFragment;
import app.onboard.CreateAccountFragment;
import app.onboard.SetDisplayUnitsFragment;
import app.login.OnboardLoginFragment;
import app.onboard2.OnboardFragment;
import zalvovel.onboard.HubElevationFragment;
import zalvovel.onboard.ZalvoVelAddFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.ReactivateAccountUser;

import java.util.HashMap;
import java.util.Map;

import onboarding.ForgotPasswordFragment;
import onboarding.OnboardListener;
import onboarding.TermsOfServiceFragment;
import onboarding.WelcomeFragment;

/**
 * Activity that describes signing in and/or setting up the user's first location
 */

public class OnBoardActivity extends AppCompatActivity implements
        OnboardLoginFragment.MyAcuriteListener, OnboardListener,
        CreateAccountFragment.CreateAccountListener, SetDisplayUnitsFragment.UnitsSavedListener,
        GoogleApiClient.OnConnectionFailedListener, HubElevationFragment.HubOnboardListener,
        AccountOptionsDialog.AccountOptionsListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Found by tag or newly added in onCreate, so it is non-null once onCreate returns.
     */
    private HubSetupFragment hubFragment;
    private ProgressDialog progressDialog;
    /**
     * Completed and expected request counts for the progress dialog; both drop back to 0 whenever
     * the dialog is hidden by the count or by a reset.
     */
    private int completedRequests = 0;
    private int expectedRequests = 0;
    private Snackbar snackbar;
    private Handler handler;
    /**
     * Posted when the dialog appears and removed when the counts meet or the activity is
     * destroyed; if it fires, it resets both counts.
     */
    private Runnable dismissProgressRunnable;
    /**
     * Built only on a fresh start, when no HubSetupFragment was found by tag; after recreation it
     * stays null, and onStart and onStop skip it.
     */
    private GoogleApiClient apiClient;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * The activity-scoped listener overload drops the callback once this activity stops.
     */
    private void fetchRemoteConfig(){
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, this::onConfigFetched);
    }

    /**
     * Clears both counts and hides the dialog but leaves any posted timeout in place; if that
     * timeout fires later, it only repeats this reset.
     */
    private void resetProgress(){
        completedRequests = 0;
        expectedRequests = 0;
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Removing the hub setup fragment discards its state before the main activity opens; NEW_TASK
     * with CLEAR_TASK drops onboarding from the back stack.
     */
    private void exitToMainActivity(DialogInterface dialog, int i) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.zalvovel_setup_tag));
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        Intent mainActivityIntent = new Intent(this, MyAcuRiteActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
        finish();
        dialog.dismiss();
    }

    private static void cancelExit(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    private void onConfigFetched(Task<Boolean> task){
        // The result is true when this call activated fetched values and false when they were
        // already active.
        if (task.isSuccessful()) {
            if (task.getResult() != null) {
                boolean updated = (Boolean) task.getResult();
                Log.d(getString(R.string.onboard_logtag), "Config params updated: " + updated);
            }
        } else {
            Log.w(getString(R.string.onboard_logtag), "Failed to fetch config");
        }
        //Always apply the config values, even if the fetch failed
        applyServerUrls(remoteConfig.getString(getString(R.string.rc_base_url_key)), remoteConfig.getString(getString(R.string.rc_auth_url_key)), remoteConfig.getString(getString(R.string.rc_commandcenter_url_key)));
    }

    private void onProgressTimeout(){
        resetProgress();
    }

    /**
     * The override flag blocks every write here; selectEnvironment sets it, and so does onCreate
     * when the stored URLs are non-release. Otherwise all three URLs are saved. After a failed
     * fetch, getString falls back to values activated earlier or to the defaults set in onCreate.
     */
    private void applyServerUrls(String baseUrl, String authUrl, String commandCenterUrl){
        SharedPreferences rcPrefs = getSharedPreferences(getString(R.string.app_prefs_filename),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = rcPrefs.edit();
        if(!rcPrefs.getBoolean(getString(R.string.override_urls_pref), false)){
            Log.d(getString(R.string.onboard_logtag), "Updating urls from config change");
            prefEditor.putString(getString(R.string.baseurl_pref), baseUrl);
            prefEditor.putString(getString(R.string.auth_url_pref), authUrl);
            prefEditor.putString(getString(R.string.commandcenter_url_pref), commandCenterUrl);
            prefEditor.apply();
            // Only the base URL reaches RetrofitFactory; the auth and command center URLs are kept
            // in prefs alone.
            RetrofitFactory.updateRetrofitBaseUrl(this, baseUrl);
        } else {
            Log.d(getString(R.string.onboard_logtag), "Ignoring urls due to manual selection");
        }
    }

    /**
     * The same cleared-task launch of the main activity as the exit dialog, but without removing
     * the hub setup fragment.
     */
    @Override
    public void onAccountActive() {
        Intent main = new Intent(this, MyAcuRiteActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
        finish();
    }

    /**
     * Marks the URLs as manually chosen so later config fetches leave them alone, then picks one
     * of four environments by a case-insensitive match. Each branch applies all four edits
     * together and repoints Retrofit. If env matches none, apply is never called, so not even the
     * override flag is saved.
     */
    @Override
    public void selectEnvironment(String env) {
        SharedPreferences sharedPrefs = getSharedPreferences(getString(R.string.app_prefs_filename),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.putBoolean(getString(R.string.override_urls_pref), true);
        if(env.equalsIgnoreCase(getString(R.string.release_value))){
            prefEditor.putString(getString(R.string.baseurl_pref), getString(R.string.release_url));
            prefEditor.putString(getString(R.string.auth_url_pref), getString(R.string.release_auth_url));
            prefEditor.putString(getString(R.string.commandcenter_url_pref), getString(R.string.release_commandcenter_url));
            prefEditor.apply();
            RetrofitFactory.updateRetrofitBaseUrl(this, getString(R.string.release_url));
        } else if(env.equalsIgnoreCase(getString(R.string.staging_value))){
            prefEditor.putString(getString(R.string.baseurl_pref), getString(R.string.staging_url));
            prefEditor.putString(getString(R.string.auth_url_pref), getString(R.string.staging_auth_url));
            prefEditor.putString(getString(R.string.commandcenter_url_pref), getString(R.string.staging_commandcenter_url));
            prefEditor.apply();
            RetrofitFactory.updateRetrofitBaseUrl(this, getString(R.string.staging_url));
        } else if(env.equalsIgnoreCase(getString(R.string.dev_value))){
            prefEditor.putString(getString(R.string.baseurl_pref), getString(R.string.dev_url));
            prefEditor.putString(getString(R.string.auth_url_pref), getString(R.string.dev_auth_url));
            prefEditor.putString(getString(R.string.commandcenter_url_pref), getString(R.string.dev_commandcenter_url));
            prefEditor.apply();
            RetrofitFactory.updateRetrofitBaseUrl(this, getString(R.string.dev_url));
        } else if(env.equalsIgnoreCase(getString(R.string.integration_value))){
            prefEditor.putString(getString(R.string.baseurl_pref), getString(R.string.integration_url));
            prefEditor.putString(getString(R.string.auth_url_pref), getString(R.string.integration_auth_url));
            prefEditor.putString(getString(R.string.commandcenter_url_pref), getString(R.string.integration_commandcenter_url));
            prefEditor.apply();
            RetrofitFactory.updateRetrofitBaseUrl(this, getString(R.string.integration_url));
        }
    }

    /**
     * Adds OnboardFragment by tag with no container. commitAllowingStateLoss lets this run after
     * state is saved without throwing, though the change can be lost if the activity is restored.
     */
    @Override
    public void onFinished() {
        getSupportFragmentManager().beginTransaction().add(new OnboardFragment(), getString(R.string.onboard_frag_tag)).commitAllowingStateLoss();
        Log.i(getString(R.string.onboard_logtag), "Updated hub pressure settings");
    }

    /**
     * The next step after SetDisplayUnitsFragment, which onAccountCreated adds.
     */
    @Override
    public void onUnitsSaved() {
        getSupportFragmentManager().beginTransaction().add(new ZalvoVelAddFragment(), getString(R.string.zalvovel_add_tag)).commitAllowingStateLoss();
    }

    /**
     * One Snackbar is reused, and later errors only replace its text. For example, an error of
     * timeout shows the failed_request string, a space, then timeout. Nothing is shown when the
     * content view is missing, and only non-empty errors are logged.
     */
    @Override
    public void showErrorSnackbar(String error) {
        if (findViewById(android.R.id.content) != null) {
            if (snackbar == null) {
                snackbar = Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.failed_request) + " " + error, Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.alert_blue));
            } else {
                snackbar.setText(getString(R.string.failed_request) + " " + error);
            }
            if (!snackbar.isShown()) {
                snackbar.show();
            }
        }
        if (error != null && !error.isEmpty()) {
            Log.w(getString(R.string.onboard_logtag), error);
        }
    }

    /**
     * Counts one finish and hides the dialog once completions reach the expected total. Example:
     * onRequestStarted with 3 sets expected to 3, and the third finish gives 3 >= 3, so both
     * counts reset, the dialog closes and the timeout is removed. A finish with nothing expected,
     * such as after a timeout reset, gives 1 >= 0 and just resets again.
     */
    @Override
    public void onRequestFinished() {
        completedRequests++;
        if (completedRequests >= expectedRequests) {
            completedRequests = 0;
            expectedRequests = 0;
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                handler.removeCallbacks(dismissProgressRunnable);
            }
        }
    }

    /**
     * Any older terms fragment is removed first so the tag names only one fragment; replace plus
     * the back stack entry lets back return to the screen it covered.
     */
    public void createAccountPressed(View view) {
        //Show terms of service
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.terms_of_service_tag));
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        TermsOfServiceFragment tos = new TermsOfServiceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, tos, getString(R.string.terms_of_service_tag))
                .addToBackStack("TERMS_OF_SERVICE").commitAllowingStateLoss();
    }

    /**
     * Expected counts add up across calls, but the title and timeout are set only when the dialog
     * is not already showing. Example: a start with 2 shows the dialog titled with its message. A
     * second start with 3 while the dialog shows makes the total 5 and keeps the first title and
     * timer.
     */
    @Override
    public void onRequestStarted(String message, int expectedSize) {
        expectedRequests += expectedSize;
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setTitle(message);
            progressDialog.show();
            handler.postDelayed(dismissProgressRunnable, 30 * 1000L);
        }
    }

    /**
     * The positive button leaves onboarding through exitToMainActivity; the negative one just
     * closes the dialog.
     */
    public void exitOnboard(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_alert)
                .setPositiveButton(R.string.exit_dialog_confirm, this::exitToMainActivity)
                .setNegativeButton(R.string.exit_dialog_cancel, OnBoardActivity::cancelExit);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The forgot-password fragment is added under the login tag, so the old login-tagged fragment
     * is removed first to keep one fragment per tag. The view is not read, which lets goBack pass
     * null.
     */
    public void forgotPassword(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.login_tag));
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        ForgotPasswordFragment forgotPass = new ForgotPasswordFragment();
        getSupportFragmentManager().beginTransaction().add(forgotPass, getString(R.string.login_tag)).commit();
    }

    /**
     * Leaves onboarding for the main activity in a cleared task; onBackPressed also routes here
     * once an account exists.
     */
    @Override
    public void onCreateAccountRequested() {
        Intent main = new Intent(this, MyAcuRiteActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
        finish();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The same exit as onCreateAccountRequested, but it also passes the bottom-nav extra with 10
     * for MyAcuRiteActivity to read.
     */
    @Override
    public void onSkipRequested() {
        Intent main = new Intent(this, MyAcuRiteActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        main.putExtra(getString(R.string.bottomnav_intent_extra), 10);
        startActivity(main);
        finish();
    }

    /**
     * Removes the create-account fragment and any earlier login fragment, so exactly one login
     * fragment is left under the existing-login tag.
     */
    @Override
    public void loginPressed(View view) {
        Fragment createFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.onboard_create_tag));
        if (createFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(createFragment).commitAllowingStateLoss();
        }

        Fragment loginFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.existing_login_tag));
        if (loginFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(loginFragment).commitAllowingStateLoss();
        }

        OnboardLoginFragment onboardLogin = new OnboardLoginFragment();
        getSupportFragmentManager().beginTransaction().add(onboardLogin, getString(R.string.existing_login_tag)).commitAllowingStateLoss();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Credentials are saved only when activeUser is non-null, and its user field must then also be
     * set; the main activity is opened either way.
     */
    @Override
    public void onAccountReactivated(String token, ReactivateAccountUser activeUser) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_prefs_filename),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        if (activeUser != null) {
            prefsEditor.putString(getString(R.string.preferences_user_token), token);
            prefsEditor.putLong(getString(R.string.account_id), activeUser.accountId);
            prefsEditor.putLong(getString(R.string.user_account_id_pref), activeUser.id);
            prefsEditor.putLong(getString(R.string.userid_pref), activeUser.user.id);
        }

        prefsEditor.apply();
        Log.i(getString(R.string.onboard_logtag), "Account reactivated");
        //Go to the main bottom nav activity
        Intent main = new Intent(this, MyAcuRiteActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(main);
        finish();
    }

    /**
     * hubFragment is non-null here because onCreate always finds or adds it.
     */
    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content);
        //Once the account has been created, back leaves onboarding for the main activity
        if (frag instanceof AccountFormFragment && hubFragment.isSkipped()) {
            onCreateAccountRequested();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.sky_background));

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(21600L)
                .build();
        remoteConfig.setConfigSettingsAsync(config);
        //Set the default urls locally in case it can't contact and we fall back
        SharedPreferences rcPrefs = getSharedPreferences(getString(R.string.app_prefs_filename),
                Context.MODE_PRIVATE);
        // Stored URLs win; release URLs, the server RetrofitFactory falls back to, are the defaults
        // when nothing is stored yet.
        String baseUrl = rcPrefs.getString(getString(R.string.baseurl_pref), getString(R.string.release_url));
        String authUrl = rcPrefs.getString(getString(R.string.auth_url_pref), getString(R.string.release_auth_url));
        String commandCenterUrl = rcPrefs.getString(getString(R.string.commandcenter_url_pref), getString(R.string.release_commandcenter_url));
        // A stored base URL naming a non-release environment, for example one containing staging,
        // sets the override flag so applyServerUrls will not replace it. commit writes
        // synchronously, before the fetch below is started.
        if(baseUrl.contains("integration") || baseUrl.contains("staging") || baseUrl.contains("dev")){
            //Ensure override boolean is set correctly
            SharedPreferences.Editor prefEditor = rcPrefs.edit();
            prefEditor.putBoolean(getString(R.string.override_urls_pref), true);
            prefEditor.commit();
        }
        // The defaults mirror the stored URLs, so any values read before a fetch succeeds are the
        // ones already in use.
        Map<String, Object> defValues = new HashMap<>();
        defValues.put(getString(R.string.rc_base_url_key), baseUrl);
        defValues.put(getString(R.string.rc_auth_url_key), authUrl);
        defValues.put(getString(R.string.rc_commandcenter_url_key), commandCenterUrl);
        defValues.put(getString(R.string.rc_allow_urlswitch_key), Boolean.TRUE);
        remoteConfig.setDefaultsAsync(defValues);
        fetchRemoteConfig();

        //Use this to stop it from spinning forever
        handler = new Handler();
        dismissProgressRunnable = this::onProgressTimeout;

        // The launching intent only needs the key to be present; its value is not read.
        if (getIntent().hasExtra(getString(R.string.onboard_show_error_intent_key))) {
            Snackbar offlineAlert = Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.unauthorized_user), Snackbar.LENGTH_LONG);
            View snackView = offlineAlert.getView();
            snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.alert_blue));
            offlineAlert.show();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        hubFragment = (HubSetupFragment) fragmentManager.findFragmentByTag(getString(R.string.zalvovel_setup_tag));
        // A found fragment means the activity is being recreated, so the welcome screen and API
        // client are set up only on a fresh start.
        if (hubFragment == null) {
            hubFragment = new HubSetupFragment();
            fragmentManager.beginTransaction().add(hubFragment, getString(R.string.zalvovel_setup_tag))
                    .commit();

            WelcomeFragment welcomeFragment = new WelcomeFragment();
            fragmentManager.beginTransaction().replace(R.id.main_content, welcomeFragment,
                    getString(R.string.onboard_welcome_frag_tag)).commit();

            //Google Play Services
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            hubFragment.setGoogleApiClient(apiClient);
        }

        // Rebuilt on every onCreate; onRequestStarted shows it, and onRequestFinished or
        // resetProgress hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.onboard_progressdialog_message));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timeout stops onProgressTimeout from running after the activity is gone;
        // dismissing avoids leaking the dialog window.
        handler.removeCallbacks(dismissProgressRunnable);
        progressDialog.dismiss();
    }

    @Override
    protected void onStart() {
        // Paired with the disconnect in onStop.
        if (apiClient != null) {
            apiClient.connect();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * The OnboardListener callbacks below feed the counters. showProgress and showMessage add to
     * the expected total, onProgressStepDone and hideLoading each count one finish, and
     * hideProgress resets everything at once.
     */
    @Override
    public void showProgress(String message, int itemsToSync) {
        onRequestStarted(message, itemsToSync);
    }

    @Override
    public void showMessage(String message, int expectedSize) {
        onRequestStarted(message, expectedSize);
    }

    @Override
    public void onProgressStepDone() {
        onRequestFinished();
    }

    @Override
    public void hideLoading() {
        onRequestFinished();
    }

    @Override
    public void hideProgress() {
        resetProgress();
    }

    /**
     * showError and showSnackbarMessage both show the error-styled snackbar with the
     * failed_request prefix.
     */
    @Override
    public void showError(String message) {
        showErrorSnackbar(message);
    }

    @Override
    public void showSnackbarMessage(String message) {
        showErrorSnackbar(message);
    }

    /**
     * Shows the forgot-password fragment in place of the login-tagged one.
     */
    @Override
    public void goBack() {
        forgotPassword(null);
    }

    /**
     * A non-empty username marks setup as skipped and preloads countries. It preloads measurement
     * systems only when the saved system is still -1, the default returned when no value is
     * stored. The display-units fragment is added in every case, including an empty username.
     */
    @Override
    public void onAccountCreated(String username) {
        if (!username.isEmpty()) {
            //Makes the back button leave onboarding from this point on
            hubFragment.markSkipped();

            //Pre-load available countries
            hubFragment.loadCountries(username);
            //Only preload if the measurement system has not been set previously
            SharedPreferences prefs = getSharedPreferences(getString(R.string.app_prefs_filename),
                    MODE_PRIVATE);

            int savedSystem = prefs.getInt(getString(R.string.measuring_system_pref), -1);
            if (savedSystem == -1) {
                hubFragment.loadMeasurementSystems(username);
            }

            Bundle args = new Bundle();
            args.putString(getString(R.string.onboard_user_email_key), username);
        }
        //Load the pressure and temperature screen, then chain to hub
        getSupportFragmentManager().beginTransaction().add(new SetDisplayUnitsFragment(), getString(R.string.display_units_tag)).commitAllowingStateLoss();
    }

    /**
     * Swaps in a fresh CreateAccountFragment, removing any earlier one under the same tag first.
     */
    public void termsAccepted(View view) {
        Fragment createFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.create_account_tag));
        if (createFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(createFragment).commitAllowingStateLoss();
        }

        CreateAccountFragment createAccount = new CreateAccountFragment();
        getSupportFragmentManager().beginTransaction().add(createAccount, getString(R.string.create_account_tag)).commitAllowingStateLoss();
    }
}
