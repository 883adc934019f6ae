/*
 * Holds the account's alert rules, alert types and contacts in memory and makes the alert and
 * contact requests for the alert screens, which replace R.id.content_frame, read this state
 * through the getters and report actions back through the listener methods. onCreate reads the
 * auth token, user id and account id from the account SharedPreferences, starts four loads under
 * one loading indicator and, when asked, shows the rules list. Each callback hides the indicator,
 * shows non-success codes through the host's error display, and mostly changes screens only while
 * the fragment is still added. Rule screens rely on editingRule and selectedCount being set by
 * onTypeChosen, onRuleSelected or onRuleEdit before they open, and updateContact relies on
 * editingContact being set by editContact first.
 */
package app.alert.ui;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import app.styleables.HostCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.AccountAlertSettingResponse;
import com.talvivan.myacurite.http.rest.AlertAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.UserAPI;
import com.talvivan.myacurite.model.AlertRule;
import com.talvivan.myacurite.model.AlertType;
import com.talvivan.myacurite.model.AlertTypeListItem;
import com.talvivan.myacurite.model.Contact;
import com.talvivan.myacurite.model.User;
import com.talvivan.myacurite.model.UserContactRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub for the alert screens. Every child screen replaces R.id.content_frame, reads shared
 * state through the getters here, and reports back through the listener interfaces.
 */
public class AlertSettingsFragment extends Fragment
        implements AlertRulesFragment.RuleListener, ContactListFragment.ContactListener, ContactEditFragment.ContactEditListener, AlertRuleFragment.AlertRuleListener, SystemAlertRuleFragment.RuleEditListener
{
    /**
     * Retrofit service interfaces built in onCreate from the fragment's context; every request in
     * this class goes through one of these two.
     */
    private UserAPI userApi;
    private AlertAPI alertApi;

    /**
     * Loading and error display of the host activity; null while detached, which is why most
     * callbacks test it before use.
     */
    private HostCallbacks host;

    /**
     * Callback instances made once and reused: alertRulesCallback splits fetched rules into the
     * two rule lists, voidCallback only reports non-200 replies, and userCallback resyncs contacts
     * after a user reply.
     */
    private AlertRulesCallback alertRulesCallback;
    private VoidCallback voidCallback;
    private UserCallback userCallback;

    /**
     * alertRules holds rules whose isSystemAlert() is false and systemAlertRules holds the rest;
     * AlertRulesCallback replaces both lists with new ones, so a reference taken before a reload
     * keeps the old list.
     */
    private List<AlertRule> alertRules;
    private List<AlertTypeListItem> alertTypeItems;
    /**
     * contacts is replaced by syncContacts with the user's own list minus the entries moved into
     * emailContacts and phoneContacts; those two sub-lists are cleared and refilled in place, so
     * their identity never changes.
     */
    private List<Contact> contacts;
    private List<Contact> emailContacts;
    private List<Contact> phoneContacts;

    private List<AlertRule> systemAlertRules;

    /**
     * Set true by syncContacts just before it registers a push contact, so UserCallback does not
     * pop the back stack for that reply; createContact and updateContact set it false so their
     * replies do pop.
     */
    private boolean addingContact;

    /**
     * Full alert type last fetched by loadAlertType, handed to the rule screen through
     * getAlertType.
     */
    private AlertType alertType;
    /**
     * Set by editContact and read by updateContact, which needs it non-null.
     */
    private Contact editingContact;

    /**
     * Number of contacts ticked for the rule being built or edited: onTypeChosen sets it to 1,
     * onRuleSelected and onRuleEdit recount it from the rule's contact ids, and
     * onContactSelectionChanged moves it by one per call.
     */
    private int selectedCount = 1;

    /**
     * Rule being edited, or null when a new rule is being built; saveAlertRule chooses update or
     * add from this, and onTypeChosen clears it.
     */
    private AlertRule editingRule = null;
    /**
     * Negation of the server's suspended flag; stays true until getAlertsDisabled answers with
     * 200.
     */
    private boolean alertsEnabled = true;

    /**
     * These getters hand out the fields themselves, not copies, so a caller sees later in-place
     * changes and can change the shared lists.
     */
    boolean areAlertsEnabled() {
        return alertsEnabled;
    }

    AlertRule getEditingRule() {
        return editingRule;
    }
    List<AlertRule> getAlertRules() {
        return alertRules;
    }
    public List<Contact> getContacts() {
        return contacts;
    }
    List<Contact> getPhoneContacts() {
        return phoneContacts;
    }
    List<Contact> getEmailContacts() {
        return emailContacts;
    }

    /**
     * Overwritten in onCreate from the "arg_settings" and "arg_create_alert" arguments when
     * present; the defaults apply when the fragment is built without newInstance.
     */
    private boolean showSettings = true;
    private boolean createAlert = false;

    /**
     * Stores both flags in the arguments bundle, which the framework keeps across fragment
     * recreation; settings decides whether onCreate shows the rules list, and createAlert opens
     * pendingAlertType once the user has loaded.
     */
    public static AlertSettingsFragment newInstance(boolean settings, boolean createAlert) {
        AlertSettingsFragment alertSettingsFragment = new AlertSettingsFragment();

        Bundle args = new Bundle();
        args.putBoolean("arg_settings", settings);
        args.putBoolean("arg_create_alert", createAlert);
        alertSettingsFragment.setArguments(args);

        return alertSettingsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A context without HostCallbacks leaves host null. In that case the parent activity is
        // told through restoreFromPreferences only when it is a MyAcuRiteActivity.
        if (context instanceof HostCallbacks) {
            this.host = (HostCallbacks)context;
        }
        else if (getActivity() instanceof MyAcuRiteActivity){
            MyAcuRiteActivity parent = (MyAcuRiteActivity)getActivity();
            parent.restoreFromPreferences();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so network callbacks that arrive afterwards skip their host calls.
        host = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retains this instance across configuration changes, so the loaded lists and in-flight
        // callbacks stay bound to the same object.
        setRetainInstance(true);

        userApi = RetrofitFactory.getUserApi(getContext());
        alertApi = RetrofitFactory.getAlertAPI(getContext());

        // One instance of each is enough because they keep no per-request state.
        alertRulesCallback = new AlertRulesCallback();
        voidCallback = new VoidCallback();
        userCallback = new UserCallback();

        // All lists start empty before any request so the getters never return null while loads
        // are still pending.
        alertRules = new ArrayList<>();

        systemAlertRules = new ArrayList<>();

        contacts = new ArrayList<>();
        alertTypeItems = new ArrayList<>();

        emailContacts = new ArrayList<>();
        phoneContacts = new ArrayList<>();

        // Only keys present in the bundle override the field defaults.
        if (getArguments() != null) {
            if (getArguments().containsKey("arg_settings")) {
                showSettings = getArguments().getBoolean("arg_settings");
            }
            if (getArguments().containsKey("arg_create_alert")) {
                createAlert = getArguments().getBoolean("arg_create_alert");
            }
        }

        // Credentials come from the private account preferences; a missing value falls back to an
        // empty token or to id 0.
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
        final long userId = prefs.getLong(getString(R.string.user_id_key), 0);
        final long accountId = prefs.getLong(getString(R.string.account_id_key), 0);

        // One loader for the four requests below
        host.showLoading(getString(R.string.loading_label_message), 4);

        // Loads the user to build the contact lists; on 200 it also starts the one-time
        // create-alert flow with pendingAlertType, which setPendingAlertType must have set before
        // this reply arrives.
        userApi.getUser(authToken, userId).enqueue(new Callback<User>() {
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Each of the four load callbacks hides the loader once, on success or on failure,
                // matching the count of 4 given to showLoading.
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (host != null) {
                    host.hideLoading();
                }
                // The fragment may have been removed while the request was in flight, and
                // syncContacts needs the activity for its preferences.
                if (isAdded() && getActivity() != null) {
                    if (response.code() == 200) {
                        syncContacts(response.body());

                        if (createAlert) {
                            // Cleared first so the create flow runs only once, even when user data
                            // is loaded again.
                            createAlert = false;
                            onTypeChosen(pendingAlertType);
                        }
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    }
                }
            }
        });

        // This list feeds getAlertTypeList and onRuleEdit's lookup by type id; the reply is
        // appended, not swapped in.
        alertApi.getAlertTypeList(authToken, accountId).enqueue(new Callback<List<AlertTypeListItem>>() {
            @Override
            public void onFailure(Call<List<AlertTypeListItem>> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<List<AlertTypeListItem>> call, Response<List<AlertTypeListItem>> response) {
                if (host != null) {
                    host.hideLoading();
                }
                if (response.code() != 200) {
                    if (host != null) {
                        host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                }
                else {
                    alertTypeItems.addAll(response.body());
                }
            }
        });

        // The same callback is reused for the reload after a rule update, so both paths split and
        // publish rules the same way.
        alertApi.getAlertRules(authToken, accountId).enqueue(alertRulesCallback);

        alertApi.getAlertsDisabled(authToken, accountId).enqueue(new Callback<AccountAlertSettingResponse>() {
            @Override
            public void onFailure(Call<AccountAlertSettingResponse> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<AccountAlertSettingResponse> call, Response<AccountAlertSettingResponse> response) {
                if (host != null) {
                    host.hideLoading();
                }
                if (response.code() != 200) {
                    if (host != null) {
                        host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                }
                else {
                    if (isAdded() && getActivity() != null) {
                        // If the rules screen is already in content_frame, its switch is set
                        // directly, since it may have been drawn before this reply arrived.
                        alertsEnabled = !response.body().isSuspended;
                        Fragment alertRulesFragment = getParentFragmentManager().findFragmentById(R.id.content_frame);
                        if (alertRulesFragment instanceof AlertRulesFragment) {
                            ((AlertRulesFragment)alertRulesFragment).setSwitchChecked(alertsEnabled);
                        }
                    }
                }
            }
        });

        // The rules list replaces content_frame and goes on the back stack under "ALERT_SETTINGS".
        if (showSettings) {
            AlertRulesFragment alertConfigFragment = new AlertRulesFragment();

            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, alertConfigFragment, getString(R.string.alert_settings_label))
                    .addToBackStack("ALERT_SETTINGS").commit();
        }
    }

    @Override
    public void onAlertsToggled(boolean value) {
        // Sends a nested object keyed by mta_alert_key whose alerts_suspended_key is the negation
        // of value; for example, switching alerts on (true) sends suspended false. alertsEnabled
        // is not changed here on either outcome.
        host.showLoading(getString(R.string.loading_label_message), 1);
        JSONObject alertToggleObject = new JSONObject();

        try {
            JSONObject alertObject = new JSONObject();
            alertObject.put(requireContext().getString(R.string.alerts_suspended_key), !value);
            alertToggleObject.put(requireContext().getString(R.string.mta_alert_key), alertObject);
        }
        catch (JSONException ex) {
            // If a put throws, the error is logged and the request still goes out with whatever
            // was added before the exception.
            Log.e(getString(R.string.error_label_tag), "Error creating forgot password json");
        }


        RequestBody body = RequestBody.create(MediaType.parse("application/json"), alertToggleObject.toString());
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
        final long accountId = prefs.getLong(getString(R.string.account_id_key), 0);

        alertApi.toggleAlertsEnabled(authToken, accountId, body).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Returning early when detached means the error branch below needs no null check
                // of its own.
                if (host == null) {
                    return;
                }
                host.hideLoading();

                // Only 204 counts as success for this request; any other code goes to the error
                // display.
                if (response.code() == 204) {
                    //Nothing to do here.
                }
                else {
                    host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                }
            }
        });
    }

    /**
     * Splits a fetched rule list by isSystemAlert(). For example, rules A (system), B and C give
     * systemAlertRules [A] and alertRules [B, C]. New lists are built on each reply rather than
     * cleared.
     */
    private class AlertRulesCallback implements Callback<List<AlertRule>> {
        @Override
        public void onFailure(Call<List<AlertRule>> call, Throwable t) {
            if (host != null) {
                host.hideLoading();
                host.showError(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<List<AlertRule>> call, Response<List<AlertRule>> response) {
            if (host != null) {
                host.hideLoading();
            }
            if (response.code() != 200) {
                if (host != null) {
                    host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                }
            }
            else {
                if (isAdded() && getActivity() != null) {
                    alertRules = new ArrayList<>();
                    systemAlertRules = new ArrayList<>();
                    for (AlertRule item : response.body()) {
                        if (item.isSystemAlert()) {
                            systemAlertRules.add(item);
                        }
                        else {
                            alertRules.add(item);
                        }
                    }

                    // The new lists are pushed only when the rules screen fills content_frame;
                    // other screens read them through the getters.
                    Fragment alertRulesFragment = getParentFragmentManager().findFragmentById(R.id.content_frame);
                    if (alertRulesFragment instanceof AlertRulesFragment) {
                        ((AlertRulesFragment)alertRulesFragment).setAlerts(alertRules, systemAlertRules);
                    }
                }
            }
        }
    }

    /**
     * Serves deleteContact and onDefaultContactChosen; only 200 counts as success and success
     * needs no handling here.
     */
    private class VoidCallback implements Callback<Void> {
        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            if (host != null) {
                host.hideLoading();
                host.showError(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (host != null) {
                host.hideLoading();
            }
            if (response.code() == 200) {
                //Do Nothing
            }
            else {
                if (host != null) {
                    host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                }
            }
        }
    }

    @Override
    public void saveAlertRule(String alertJson) {
        // alertJson goes to the server unchanged as the JSON request body.
        host.showLoading(getString(R.string.saving), 1);

        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
        final long accountId = prefs.getLong(getString(R.string.account_id_key), 0);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), alertJson);

        // A non-null editingRule updates that rule by id and expects 204; null adds a new rule and
        // expects 201.
        if (editingRule != null) {
            alertApi.updateAlertRule(authToken, accountId, editingRule.getId(), body).enqueue(new Callback<Void>() {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    if (host != null) {
                        host.hideLoading();
                        host.showError(t.getMessage());
                    }
                }

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (host != null) {
                        host.hideLoading();
                    }
                    // After an update the whole rule list is refetched under a new loader rather
                    // than patched, and then the rule screen is popped.
                    if (response.code() == 204) {
                        if (isAdded() && getActivity() != null) {

                            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
                            final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
                            final long accountId = prefs.getLong(getString(R.string.account_id_key), 0);

                            host.showLoading(getString(R.string.loading_label_message), 1);
                            alertApi.getAlertRules(authToken, accountId).enqueue(alertRulesCallback);

                            try {
                                // Popping after the activity has saved its state throws
                                // IllegalStateException, which is caught and only logged.
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                            }
                            catch (IllegalStateException ise) {
                                Log.e(getString(R.string.error_label_tag), "Unable to pop back stack.");
                            }
                        }
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    }
                }
            });
        }
        else {
            alertApi.addAlertRule(authToken, accountId, body).enqueue(new Callback<AlertRule>() {
                @Override
                public void onFailure(Call<AlertRule> call, Throwable t) {
                    if (host != null) {
                        host.hideLoading();
                        host.showError(t.getMessage());
                    }
                }

                @Override
                public void onResponse(Call<AlertRule> call, Response<AlertRule> response) {
                    if (host != null) {
                        host.hideLoading();
                    }
                    if (response.code() == 201) {
                        if (isAdded() && getActivity() != null) {
                            // Popping first brings the rules list back into content_frame before
                            // it is looked up below; the created rule from the 201 body is
                            // appended locally instead of refetching.
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                            alertRules.add(response.body());
                            Fragment alertRulesFragment = getParentFragmentManager().findFragmentById(R.id.content_frame);
                            if (alertRulesFragment instanceof AlertRulesFragment) {
                                ((AlertRulesFragment)alertRulesFragment).setAlerts(alertRules, systemAlertRules);
                            }
                        }
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void deleteAlertRule(AlertRule alertRule) {
        if (host != null) {
            host.showLoading(getString(R.string.deleting), 1);
        }

        // The local removal happens before and independent of the server reply, so the list shown
        // is unchanged by the outcome.
        alertRules.remove(alertRule);

        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
        final long accountId = prefs.getLong(getString(R.string.account_id_key), 0);

        alertApi.deleteAlertRule(authToken, accountId, alertRule.getId()).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (host != null) {
                    host.hideLoading();
                }
                if (response.code() != 204) {
                    if (host != null) {
                        host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                }
                else if (isAdded() && getActivity() != null && getParentFragmentManager().findFragmentById(R.id.content_frame) instanceof AlertRuleFragment) {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                    Fragment alertRulesFragment = getParentFragmentManager().findFragmentById(R.id.content_frame);
                    if (alertRulesFragment instanceof AlertRulesFragment) {
                        ((AlertRulesFragment)alertRulesFragment).setAlerts(alertRules, systemAlertRules);
                    }
                }
            }
        });
    }

    AlertType getAlertType() {
        return alertType;
    }

    /**
     * Filled once by onCreate's type-list load; empty until that reply arrives.
     */
    List<AlertTypeListItem> getAlertTypeList() {
        return alertTypeItems;
    }

    @Override
    public void onTypeChosen(AlertTypeListItem alertType) {
        // Clearing editingRule makes the next saveAlertRule add a new rule; selectedCount becomes
        // 1 however many contacts are marked default below.
        editingRule = null;
        selectedCount = 1;

        // Every contact is set explicitly: those marked default are selected and all others
        // cleared.
        for (Contact contact : contacts) {
            if (contact.isDefaultContact()) {
                contact.setSelected(true);
            }
            else {
                contact.setSelected(false);
            }
        }

        loadAlertType(alertType);
    }

    /**
     * Set before the user load completes and consumed once by onCreate's user callback when
     * createAlert is true.
     */
    private AlertTypeListItem pendingAlertType;

    void setPendingAlertType(AlertTypeListItem alertType) {
        pendingAlertType = alertType;
    }

    /**
     * Recounts selectedCount from the rule's contact ids before SystemAlertRuleFragment opens and reads
     * it.
     */
    @Override
    public void onRuleSelected(AlertRule alertRule) {
        // The rule being edited is recorded before the screen opens so saveAlertRule updates it
        // instead of adding.
        editingRule = alertRule;
        selectedCount = 0;

        // For example, a contact with id 7 and rule ids [9, 7] is first cleared by 9, then
        // selected by 7, counted once, and the break stops further ids; with an empty id list the
        // inner loop never runs and contacts keep their earlier selection.
        for (Contact contact : contacts) {
            for (long alertContactId : alertRule.getUserContactIds()) {
                if (contact.getId() == alertContactId) {
                    contact.setSelected(true);
                    selectedCount++;
                    break;
                }
                else {
                    contact.setSelected(false);
                }
            }
        }

        // commitAllowingStateLoss lets the transaction run even if the activity has already saved
        // its state.
        Fragment alertRuleFragment = new SystemAlertRuleFragment();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, alertRuleFragment, getString(R.string.alert_systems_title))
                .addToBackStack("SYSTEM_ALERT_RULE").commitAllowingStateLoss();
    }

    @Override
    public void onRuleEdit(AlertRule alertRule) {
        // Unlike onRuleSelected, contains() gives every contact an explicit selection. For
        // example, contacts 5, 7 and 9 with rule ids [7, 9] select 7 and 9 and give a count of 2.
        editingRule = alertRule;
        selectedCount = 0;

        for (Contact contact : contacts) {
            if (alertRule.getUserContactIds().contains(contact.getId())) {
                contact.setSelected(true);
                selectedCount++;
            }
            else {
                contact.setSelected(false);
            }
        }

        // phoneContacts are marked the same way but do not add to selectedCount.
        for (Contact contact : phoneContacts) {
            if (alertRule.getUserContactIds().contains(contact.getId())) {
                contact.setSelected(true);
            }
            else {
                contact.setSelected(false);
            }
        }

        // The rule screen opens through loadAlertType for the type whose id matches; if no item
        // matches, for instance while the type list is still empty, nothing opens.
        for (AlertTypeListItem item : alertTypeItems) {
            if (item.getId() == alertRule.getAlertTypeId()) {
                loadAlertType(item);
                break;
            }
        }
    }

    private void loadAlertType(AlertTypeListItem item) {
        // The loader is shown before the null check, and a null item sends no request.
        host.showLoading(getString(R.string.loading_label_message), 1);

        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
        final long accountId = prefs.getLong(getString(R.string.account_id_key), 0);

        if (item != null) {
            // Fetches the full type by code. A 200 with devices opens the rule screen, a 200
            // without devices shows a plain dialog, a 226 shows a dialog that may carry the
            // server's popup text and link, and any other code shows an error.
            alertApi.getAlertType(authToken, accountId, item.getCode()).enqueue(new Callback<AlertType>() {

                @Override
                public void onFailure(Call<AlertType> call, Throwable t) {
                    if (host != null) {
                        host.hideLoading();
                        host.showError(t.getMessage());
                    }
                }

                @Override
                public void onResponse(Call<AlertType> call, Response<AlertType> response) {
                    if (host != null) {
                        host.hideLoading();
                    }

                    if (response.code() == 200) {
                        if (isAdded() && getActivity() != null) {
                            alertType = response.body();

                            // A null body and an empty device array both lead to the plain dialog.
                            if (alertType != null && alertType.getDevices().length > 0) {
                                AlertRuleFragment alertRuleFragment = new AlertRuleFragment();

                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.content_frame, alertRuleFragment, getString(R.string.alert_settings_create_title))
                                        .addToBackStack("ALERT_RULE").commitAllowingStateLoss();
                            }
                            else {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                builder.setMessage(R.string.no_alertable_devices);
                                builder.setTitle(R.string.no_alertable_devices_title);
                                builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());

                                AlertDialog dialog = builder.create();

                                dialog.show();
                            }
                        }
                    }
                    else if (response.code() == 226) {
                        if (isAdded() && getActivity() != null) {
                            String message = getString(R.string.no_alertable_devices);
                            // The server's text replaces the default only when the popup exists
                            // and its message is non-empty; the popup's link is appended to it as
                            // an HTML anchor.
                            if (response.body() != null && response.body().getNoDevicePopup() != null) {
                                if (response.body().getNoDevicePopup().getPopupMessage() != null && !response.body().getNoDevicePopup().getPopupMessage().isEmpty()) {
                                    message = response.body().getNoDevicePopup().getPopupMessage() + "<a href=\"" + response.body().getNoDevicePopup().getLink() + "\"> vendor.example</a>";
                                }
                            }

                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            builder.setTitle(R.string.no_alertable_devices_title);
                            // Html.fromHtml turns the anchor into a link span inside the dialog
                            // message.
                            builder.setMessage(Html.fromHtml(message));
                            builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss());

                            AlertDialog dialog = builder.create();
                            dialog.show();

                            // The message view can be found only after show(), and setting
                            // LinkMovementMethod on it is what makes the link respond to taps.
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            if (textView != null) {
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        }
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onContactSelectionChanged(Contact contact) {
        // The caller must already have flipped the contact's selected flag; for example, a count
        // of 2 with a contact now selected becomes 3.
        if (contact.isSelected()) {
            selectedCount++;
        }
        else {
            selectedCount--;
        }

        // Each rule screen is looked up by its tag and given the new count only if it is present.
        AlertRuleFragment alertRuleFragment = (AlertRuleFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.alert_settings_create_title));
        if (alertRuleFragment != null) {
            alertRuleFragment.showCount(selectedCount);
        }

        SystemAlertRuleFragment systemAlertRuleFragment = (SystemAlertRuleFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.alert_systems_label));
        if (systemAlertRuleFragment != null) {
            systemAlertRuleFragment.setSelectedCount(selectedCount);
        }
    }

    @Override
    public void showContacts(boolean isAdd) {
        // isAdd is passed to ContactListFragment.newInstance, which decides how the list screen
        // behaves.
        Fragment contactsFragment = ContactListFragment.newInstance(isAdd);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contactsFragment, getString(R.string.alert_contacts_label))
                .addToBackStack("ALERT_CONTACTS").commit();
    }

    @Override
    public void deleteContact(Contact item) {
        // A contact is deleted by sending an update with the destroy flag and its id; the local
        // contact lists are not changed here.
        host.showLoading(getString(R.string.deleting), 1);
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
        final long userId = prefs.getLong(getString(R.string.user_id_key), 0);

        UserContactRequest.UserContactAttributes attributes = new UserContactRequest.UserContactAttributes();

        attributes.setDestroy();
        attributes.setId(item.getId());

        UserContactRequest contactRequest = new UserContactRequest();
        contactRequest.setUserContactAttributes(attributes);

        userApi.updateAlertContact(authToken, userId, contactRequest).enqueue(voidCallback);
    }

    @Override
    public void onDefaultContactChosen(Contact item) {
        host.showLoading(getString(R.string.saving), 1);

        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
        final long userId = prefs.getLong(getString(R.string.user_id_key), 0);

        // If the put fails, the error is logged and an empty object is sent.
        JSONObject json = new JSONObject();

        try {
            json.put(requireContext().getString(R.string.default_contact_key), item.getId());
        } catch (JSONException ex) {
            Log.e(getString(R.string.error_label_tag), "Error creating json for update profile request: " + ex.getMessage());
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

        userApi.setDefaultContact(authToken, userId, body).enqueue(voidCallback);

        // The local flags change as soon as the request is queued, whatever its outcome; matching
        // is by email ignoring case, so every contact sharing that address becomes default and
        // selected and all others are cleared.
        for (Contact contact : contacts) {
            if (contact.getContactEmail().equalsIgnoreCase(item.getContactEmail())) {
                contact.setDefaultContact(true);
                contact.setSelected(true);
            }
            else {
                contact.setDefaultContact(false);
                contact.setSelected(false);
            }
        }

        // The contacts screen is refreshed only when it can be found by its tag.
        ContactListFragment contactsFragment = (ContactListFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.alert_contacts_label));

        if (contactsFragment != null) {
            contactsFragment.showContacts(contacts);
        }

    }

    @Override
    public void addContact() {
        // false tells the edit screen it is creating a contact; editContact passes true and
        // records editingContact first.
        ContactEditFragment contactEditFragment = ContactEditFragment.newInstance(false);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contactEditFragment, getString(R.string.contacts_edit_title))
                .addToBackStack("ALERT_CONTACT").commit();
    }

    @Override
    public void editContact(Contact contact) {
        editingContact = contact;
        ContactEditFragment contactEditFragment = ContactEditFragment.newInstance(true);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contactEditFragment, getString(R.string.contacts_edit_title))
                .addToBackStack("ALERT_CONTACT").commit();
    }

    @Override
    public void createContact(String name, String value) {
        // The contact is always created with type "email"; the reply goes to userCallback, which
        // resyncs contacts on 200 and pops the edit screen because addingContact is false.
        host.showLoading(getString(R.string.saving), 1);

        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
        final long userId = prefs.getLong(getString(R.string.user_id_key), 0);

        UserContactRequest.UserContactAttributes attributes = new UserContactRequest.UserContactAttributes();

        attributes.setName(name);
        attributes.setValue(value);
        attributes.setContactType("email");

        addingContact = false;

        UserContactRequest contactRequest = new UserContactRequest();
        contactRequest.setUserContactAttributes(attributes);

        userApi.addAlertContact(authToken, userId, contactRequest).enqueue(userCallback);
    }

    @Override
    public void updateContact(String name, String value) {
        // Reuses editingContact's id, so editContact must have run first.
        host.showLoading(getString(R.string.saving), 1);

        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(getString(R.string.auth_token_key), "");
        final long userId = prefs.getLong(getString(R.string.user_id_key), 0);

        UserContactRequest.UserContactAttributes attributes = new UserContactRequest.UserContactAttributes();

        attributes.setName(name);
        attributes.setValue(value);
        attributes.setId(editingContact.getId());

        addingContact = false;

        UserContactRequest contactRequest = new UserContactRequest();
        contactRequest.setUserContactAttributes(attributes);

        userApi.updateAlertContact(authToken, userId, contactRequest).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (host != null) {
                    host.hideLoading();
                    // Only 200 counts as success and pops the edit screen.
                    if (response.code() == 200) {
                        requireActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    }
                }
            }
        });

        // The in-memory contact takes the new values as soon as the request is queued, regardless
        // of the reply.
        editingContact.setContactEmail(value);
        editingContact.setContactName(name);
    }

    /**
     * Replaced along with alertRules on each rules reload.
     */
    List<AlertRule> getSystemAlertRules() {
        return systemAlertRules;
    }

    Contact getEditingContact() {
        return editingContact;
    }

    /**
     * Handles replies for createContact and for syncContacts' push registration; it pops the back
     * stack only when addingContact is false.
     */
    private class UserCallback implements Callback<User> {
        @Override
        public void onFailure(Call<User> call, Throwable t) {
            if (host != null) {
                host.hideLoading();
                host.showError(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            if (host != null) {
                host.hideLoading();
                if (isAdded() && getActivity() != null) {
                    if (response.code() == 200) {
                        syncContacts(response.body());
                        if (!addingContact) {
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the contact state from a User: marks the default, sorts contacts into the two
     * sub-lists, may register a push contact, then strips the sub-list entries from contacts. It
     * calls requireActivity, so it must run while attached.
     */
    private void syncContacts(User user) {
        contacts = user.userContacts;
        long defaultContact = user.defaultContact;

        emailContacts.clear();
        phoneContacts.clear();

        boolean matched = false;
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        String authUserName = prefs.getString(getString(R.string.auth_username_key), "");
        for (Contact contact : contacts) {
            if (contact != null) {
                // Only the default gets its flags set here; other contacts keep the values they
                // arrived with.
                if (contact.getId() == defaultContact) {
                    contact.setDefaultContact(true);
                    contact.setSelected(true);
                }

                // Contacts whose type matches the phone or sms keys go into emailContacts, and
                // only these are compared with the stored username.
                if (contact.getContactType().equalsIgnoreCase(getString(R.string.phone_type_key)) ||
                        contact.getContactType().equalsIgnoreCase(getString(R.string.sms_type_key))) {
                    emailContacts.add(contact);
                    if (contact.getContactEmail().equalsIgnoreCase(authUserName)) {
                        matched = true;
                    }
                }

                // Contacts whose type matches the tel key go into phoneContacts; a type matching
                // none of the keys leaves the contact only in contacts.
                if (contact.getContactType().equalsIgnoreCase(getString(R.string.tel_type_key))) {
                    phoneContacts.add(contact);
                }
            }
        }

        // No matching contact for the stored value: register an android push contact
        if (!matched || emailContacts.isEmpty()) {
            // Setting this first keeps UserCallback from popping the back stack when this
            // registration answers. For example, with user id 42 and no matching contact, the
            // request names the contact "user: 42 android push", with the stored username as its
            // value and type "android".
            addingContact = true;

            SharedPreferences accountsPrefs = requireActivity().getSharedPreferences(getString(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
            final String authToken = accountsPrefs.getString(getString(R.string.auth_token_key), "");
            final long userId = accountsPrefs.getLong(getString(R.string.user_id_key), 0);

            UserContactRequest.UserContactAttributes attributes = new UserContactRequest.UserContactAttributes();

            attributes.setName("user: " + userId + " android push");
            attributes.setValue(authUserName);
            attributes.setContactType("android");

            UserContactRequest contactRequest = new UserContactRequest();
            contactRequest.setUserContactAttributes(attributes);

            userApi.addAlertContact(authToken, userId, contactRequest).enqueue(userCallback);
        }

        // Afterward contacts keeps only entries in neither sub-list, including any null entries;
        // this edits the list taken from the User response itself.
        contacts.removeAll(emailContacts);
        contacts.removeAll(phoneContacts);
    }

    /**
     * Read by the rule screens when they open, after the recount done by onTypeChosen,
     * onRuleSelected or onRuleEdit.
     */
    int getSelectedCount() {
        return selectedCount;
    }

}
