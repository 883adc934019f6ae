/*
 * Configuration activity for a newly placed widget. It reads the widget id from the launch intent,
 * then adds the login fragment when no auth token is saved and the hub list fragment for that id
 * otherwise. Those fragments call back through the listener methods here to show or hide one
 * shared progress dialog, show warnings, store tokens or the chosen server environment, and
 * finish. The result stays RESULT_CANCELED until onSettingsAdded refreshes all widgets and returns
 * RESULT_OK with the id.
 */
package com.talvivan.myacurite.widget;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.login.OnboardLoginFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.talvivan.myacurite.MyAcuriteApplication;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.ReactivateAccountUser;

import onboarding.ForgotPasswordFragment;
import onboarding.OnboardListener;

/**
 * The configuration screen for the MyAcurite app widgets.
 */
public class MyAcuriteWidgetConfigureActivity extends AppCompatActivity implements WidgetConfigFragment.ConfigListener, OnboardLoginFragment.MyAcuriteListener, OnboardListener {

    /**
     * Id of the widget being configured. It holds INVALID_APPWIDGET_ID until it is read from the
     * intent, and it is passed to each ChartHubListFragment created here.
     */
    private int widgetId;
    /**
     * A single spinner dialog built in onCreate and reused by every progress callback; only its
     * title changes between requests.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first error and reused after that, so repeated errors change the text of one
     * bar instead of stacking new bars.
     */
    private com.google.android.material.snackbar.Snackbar snackbar;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // The dialog is built before the widget id check, so it exists even on the early-finish
        // path. Touches outside it don't dismiss it, so it stays up until hideProgress or
        // showError closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Defaulting to the invalid id means that an intent with no extras and an intent whose
        // extras lack EXTRA_APPWIDGET_ID both reach the finish below.
        widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // A screen view is sent only for launches without the refresh extra, so reopening the
            // screen for a refresh is not counted as a visit to the config screen.
            if (!intent.hasExtra(getString(R.string.extra_refresh))) {
                Tracker tracker = ((MyAcuriteApplication) getApplication()).getTracker();
                tracker.setScreenName(getString(R.string.widget_config_screen_name));
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }

        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // The layout is set only once the id is known to be valid, so a launch that bails never
        // inflates it.
        setContentView(R.layout.widget_config);

        // A stored empty token and a missing token look the same here, because the default is
        // empty. Both lead to the login fragment, and onAccountActive later adds the hub list just
        // as the else branch does.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preferences_file_name), Context.MODE_PRIVATE);
        String authToken = preferences.getString(getString(R.string.preferences_auth_token), "");

        if (authToken.isEmpty()) {
            getSupportFragmentManager().beginTransaction().add(new OnboardLoginFragment(), getString(R.string.login_fragment_tag)).commit();
        } else {
            // The hub list fragment loads the hubs and shows the config form in its container.
            Fragment chartHubListFragment = ChartHubListFragment.newInstance(widgetId);
            getSupportFragmentManager().beginTransaction().add(chartHubListFragment, getString(R.string.TAG_CHART_HUB_LIST_FRAGMENT)).commit();
        }
    }

    @Override
    public void showProgress(String message, int itemsToSync) {
        // No dialog is opened while the activity is finishing. Repeated calls only retitle a
        // dialog that is already showing.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setTitle(message);
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Dismisses only a dialog that is showing, and only while the activity is not finishing.
        // Several listener callbacks below route here.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showError(String message) {
        // Any running spinner is closed first, whether or not a snackbar can be shown below.
        progressDialog.dismiss();
        // Show Snackbar here
        View view = findViewById(android.R.id.content);
        // With no content view yet, no snackbar is shown and only the log line below runs.
        if (view != null) {
            // The bar text is the warning string, a space, then the message. For example, a
            // message "Timeout" gives the warning label followed by " Timeout".
            if (snackbar == null) {
                snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.warning) + " " + message, com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
                View snackView = snackbar.getView();
                snackView.setBackgroundColor(ContextCompat.getColor(this, R.color.material_red));
            } else {
                snackbar.setText(getString(R.string.warning) + " " + message);
            }

            // A bar that is already on screen keeps showing with its new text rather than being
            // shown again.
            if (!snackbar.isShown()) {
                snackbar.show();
            }
        }
        // Null or empty messages still reach the snackbar but are not logged.
        if ((message != null) && !message.isEmpty()) {
            Log.w(getString(R.string.log_tag), message);
        }
    }

    /**
     * User forgot password, so replace the fragment and show forgot screen
     */
    public void forgotPassword(View view) {
        // An earlier forgot-password fragment with the same tag is removed first, so only one
        // fragment with that tag remains.
        Fragment oldLogin = getSupportFragmentManager().findFragmentByTag(getString(R.string.forgot_tag));
        if (oldLogin != null) {
            getSupportFragmentManager().beginTransaction().remove(oldLogin).commit();
        }
        Fragment newLogin = new ForgotPasswordFragment();
        // Replace puts the new fragment into water_main_settings_container and removes whatever
        // that container held.
        getSupportFragmentManager().beginTransaction().replace(R.id.water_main_settings_container, newLogin, getString(R.string.forgot_tag)).commit();
    }

    @Override
    public void cancel() {
        // Cancelling keeps the RESULT_CANCELED result, so the host drops the widget placement.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onSettingsAdded(int widgetId) {
        // Tell the AppWidget host to update everything so our new widgets load up
        WidgetProvider.updateAllWidgets(this);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The parameter widgetId shadows the field, and it is this parameter's value that goes
        // back to the host.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK with the id is what makes the host keep the widget; finishing right after ends
        // the configuration.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onAccountReactivated(String token, ReactivateAccountUser user) {
        // The editor is applied even when user is null; in that case it holds no changes and
        // nothing new is written.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_file_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (user != null) {
            // Save the reactivated account's token and ids
            editor.putString(getString(R.string.preferences_auth_token), token);
            editor.putLong(getString(R.string.preferences_account_id), user.accountId);
            editor.putLong(getString(R.string.preferences_user_id), user.id);
            // user.user.id is the id of the nested linked user, stored apart from the outer user's
            // own id.
            editor.putLong(getString(R.string.preferences_linked_user_id), user.user.id);
        }
        editor.apply();
    }

    @Override
    public void selectEnvironment(String selection) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preferences_file_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The onboarded flag is put on every call, before any label is checked.
        editor.putBoolean(getString(R.string.preferences_ain_on_boarded), true);
        // Labels are matched case-insensitively. Each matching branch stores the API, websocket
        // and auth base URLs for its environment, applies them, then passes the same API URL to
        // Retrofit.
        if (selection.equalsIgnoreCase(getString(R.string.ain_prod_label))) {
            // Ain production selection
            editor.putString(getString(R.string.preferences_api_base_url), getString(R.string.api_ain_production));
            editor.putString(getString(R.string.preferences_websocket_server_base_url), getString(R.string.ws_ain_production));
            editor.putString(getString(R.string.preferences_auth_base_url), getString(R.string.auth_ain_production));
            editor.apply();

            // Retrofit gets the same API URL that was just stored, so the client and the
            // preferences agree.
            RetrofitFactory.updateRetrofitBaseUrl(this, getString(R.string.api_ain_production));
        } else if (selection.equalsIgnoreCase(getString(R.string.message_ain_qa_label))) {
            // Ain qa selection
            editor.putString(getString(R.string.preferences_api_base_url), getString(R.string.api_ain_qa));
            editor.putString(getString(R.string.preferences_websocket_server_base_url), getString(R.string.ws_ain_qa));
            editor.putString(getString(R.string.preferences_auth_base_url), getString(R.string.auth_ain_qa));
            editor.apply();

            RetrofitFactory.updateRetrofitBaseUrl(this, getString(R.string.api_ain_qa));
        } else if (selection.equalsIgnoreCase(getString(R.string.message_legacy_qa_label))) {
            // Legacy QA selection
            editor.putString(getString(R.string.preferences_api_base_url), getString(R.string.api_legacy_qa));
            editor.putString(getString(R.string.preferences_websocket_server_base_url), getString(R.string.ws_legacy_qa));
            editor.putString(getString(R.string.preferences_auth_base_url), getString(R.string.auth_legacy_qa));
            editor.apply();

            RetrofitFactory.updateRetrofitBaseUrl(this, getString(R.string.api_legacy_qa));
        } else if (selection.equalsIgnoreCase(getString(R.string.message_legacy_prod_label))) {
            // Legacy production selection
            editor.putString(getString(R.string.preferences_api_base_url), getString(R.string.api_legacy_production));
            editor.putString(getString(R.string.preferences_websocket_server_base_url), getString(R.string.ws_legacy_production));
            editor.putString(getString(R.string.preferences_auth_base_url), getString(R.string.auth_legacy_production));
            editor.apply();

            RetrofitFactory.updateRetrofitBaseUrl(this, getString(R.string.api_legacy_production));
        }
    }

    @Override
    public void onAccountActive() {
        // Show the widget configuration fragment (through the hub list that feeds it)
        Fragment chartHubListFragment = ChartHubListFragment.newInstance(widgetId);
        // Same hub list entry as the logged-in branch of onCreate, reached when a login fragment
        // reports the account active.
        getSupportFragmentManager().beginTransaction().add(chartHubListFragment, getString(R.string.TAG_CHART_HUB_LIST_FRAGMENT)).commit();
    }

    @Override
    public void onRequestStarted(String message, int expectedSize) {
        // The start of a request opens the shared spinner, titled with the message.
        showProgress(message, expectedSize);
    }

    @Override
    public void onRequestFinished() {
        hideProgress();
    }

    @Override
    public void onProgressStepDone() {
        // Finishing a single step closes the spinner, the same as a finished request or
        // hideLoading.
        hideProgress();
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    @Override
    public void showErrorSnackbar(String error) {
        // Routes to showError, so this error also closes the spinner and reuses the one warning
        // bar.
        showError(error);
    }

    @Override
    public void showMessage(String message, int duration) {
        // Unlike showError, each message builds a fresh default-styled bar with the caller's
        // duration and leaves the spinner alone.
        Snackbar.make(findViewById(android.R.id.content), message, duration).show();
    }

    @Override
    public void showSnackbarMessage(String message) {
        // The plain message path always uses LENGTH_LONG.
        showMessage(message, Snackbar.LENGTH_LONG);
    }
}
