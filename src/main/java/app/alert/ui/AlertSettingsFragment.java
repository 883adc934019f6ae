package app.alert.ui;

import D4.E_2;
import D4.b_2;
import D4.d_2;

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

import n4.C_2;
import n4.x_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub for the alert screens. Every child screen replaces R.id.alert_settings_content, reads shared
 * state through the getters here, and reports back through the listener interfaces.
 */
public class AlertSettingsFragment extends Fragment
        implements AlertRulesFragment.RuleListener, ContactListFragment.ContactListener, ContactEditFragment.ContactEditListener, AlertRuleFragment.AlertRuleListener, AlertRuleFragment2.RuleEditListener
{
    private UserAPI userApi;
    private AlertAPI alertApi;

    /**
     * Cleared in b3(). Most async handlers check it first, because a result can arrive after it
     * has been cleared.
     */
    private HostCallbacks host;

    private AlertRulesCallback alertRulesCallback;
    private VoidCallback voidCallback;
    private UserCallback userCallback;

    /**
     * User rules and system rules are kept apart by isSystemAlert(). AlertRulesCallback replaces
     * both lists rather than clearing them, so a reference held from before a refetch keeps the
     * old contents.
     */
    private List<AlertRule> alertRules;
    private List<AlertTypeListItem> alertTypeItems;
    private List<Contact> contacts;
    /**
     * Both lists are refilled in place by syncContacts with clear() and add(), so references
     * handed out through the getters stay current.
     */
    private List<Contact> emailContacts;
    private List<Contact> phoneContacts;

    private List<AlertRule> systemAlertRules;

    /**
     * Read by UserCallback. The back stack is popped after a contact refresh only while this is
     * false.
     */
    private boolean addingContact;

    private AlertType alertType;
    private Contact editingContact;

    /**
     * Count of contacts selected for the rule being built or edited. onTypeChosen starts it at 1,
     * the edit paths recount it, and onContactSelectionChanged moves it by one.
     */
    private int selectedCount = 1;

    /**
     * Null means saveAlertRule creates a new rule. Otherwise it updates this rule by its id.
     */
    private AlertRule editingRule = null;
    private boolean alertsEnabled = true;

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

    private boolean showSettings = true;
    private boolean createAlert = false;

    /**
     * These argument keys must match the ones T2 reads back. A missing key leaves that field at
     * its default.
     */
    public static AlertSettingsFragment newInstance(boolean settings, boolean createAlert) {
        AlertSettingsFragment alertSettingsFragment = new AlertSettingsFragment();

        Bundle args = new Bundle();
        args.putBoolean("arg_settings", settings);
        args.putBoolean("arg_create_alert", createAlert);
        alertSettingsFragment.c4(args);

        return alertSettingsFragment;
    }

    @Override
    public void Q2(Context context) {
        super.Q2(context);

        // A context without HostCallbacks leaves host null. In that case the parent activity is
        // told through onHostUnavailable only when it is a MyAcuRiteActivity.
        if (context instanceof HostCallbacks) {
            this.host = (HostCallbacks)context;
        }
        else if (N1() instanceof MyAcuRiteActivity){
            MyAcuRiteActivity parent = (MyAcuRiteActivity)N1();
            parent.onHostUnavailable();
        }
    }

    @Override
    public void b3() {
        super.b3();
        host = null;
    }

    @Override
    public void T2(Bundle savedInstanceState) {
        super.T2(savedInstanceState);

        m4(true);

        userApi = RetrofitFactory.getUserApi(U1());
        alertApi = RetrofitFactory.getAlertAPI(U1());

        alertRulesCallback = new AlertRulesCallback();
        voidCallback = new VoidCallback();
        userCallback = new UserCallback();

        alertRules = new ArrayList<>();

        systemAlertRules = new ArrayList<>();

        contacts = new ArrayList<>();
        alertTypeItems = new ArrayList<>();

        emailContacts = new ArrayList<>();
        phoneContacts = new ArrayList<>();

        // With no arguments, the settings list is shown and no alert is auto-created.
        if (S1() != null) {
            if (S1().containsKey("arg_settings")) {
                showSettings = S1().getBoolean("arg_settings");
            }
            if (S1().containsKey("arg_create_alert")) {
                createAlert = S1().getBoolean("arg_create_alert");
            }
        }

        // The stored token and ids are read once here and captured by the four startup requests.
        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
        final long userId = prefs.getLong(v2(R.string.user_id_key), 0);
        final long accountId = prefs.getLong(v2(R.string.account_id_key), 0);

        // One loader for the four requests below
        host.showLoading(v2(R.string.loading_label_message), 4);

        // Result 200 rebuilds the contact lists. When the fragment was opened with createAlert, it
        // then starts a new rule from pendingAlertType once. The flag is cleared first so that
        // can't repeat.
        userApi.getUser(authToken, userId).v(new d_2<User>() {
            @Override
            public void a(b_2<User> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void b(b_2<User> call, E_2<User> response) {
                if (host != null) {
                    host.hideLoading();
                }
                if (C2() && N1() != null) {
                    if (response.b() == 200) {
                        syncContacts(response.a());

                        if (createAlert) {
                            createAlert = false;
                            onTypeChosen(pendingAlertType);
                        }
                    }
                    else {
                        if (host != null) {
                            host.hideLoading();
                            host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                    }
                }
            }
        });

        // Fills the same list instance that getAlertTypeList returns. Until this arrives,
        // onRuleEdit finds no matching type and opens nothing.
        alertApi.getAlertTypeList(authToken, accountId).v(new d_2<List<AlertTypeListItem>>() {
            @Override
            public void a(b_2<List<AlertTypeListItem>> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void b(b_2<List<AlertTypeListItem>> call, E_2<List<AlertTypeListItem>> response) {
                if (host != null) {
                    host.hideLoading();
                }
                if (response.b() != 200) {
                    if (host != null) {
                        host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                    }
                }
                else {
                    alertTypeItems.addAll(response.a());
                }
            }
        });

        // Shares alertRulesCallback with the refetch in saveAlertRule, so both paths split the
        // rules the same way.
        alertApi.getAlertRules(authToken, accountId).v(alertRulesCallback);

        alertApi.getAlertsDisabled(authToken, accountId).v(new d_2<AccountAlertSettingResponse>() {
            @Override
            public void a(b_2<AccountAlertSettingResponse> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void b(b_2<AccountAlertSettingResponse> call, E_2<AccountAlertSettingResponse> response) {
                if (host != null) {
                    host.hideLoading();
                }
                if (response.b() != 200) {
                    if (host != null) {
                        host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                    }
                }
                else {
                    if (C2() && N1() != null) {
                        // The server reports suspension, so enabled is its negation. The rules
                        // screen is updated only if it currently occupies the container.
                        alertsEnabled = !response.a().isSuspended;
                        Fragment alertRulesFragment = U3().h0(R.id.alert_settings_content);
                        if (alertRulesFragment instanceof AlertRulesFragment) {
                            ((AlertRulesFragment)alertRulesFragment).setAlertsEnabled(alertsEnabled);
                        }
                    }
                }
            }
        });

        // With settings off, no child screen is added here, and the container stays as it was
        // until another action adds one.
        if (showSettings) {
            AlertRulesFragment alertConfigFragment = new AlertRulesFragment();

            S3().h0().n()
                    .p(R.id.alert_settings_content, alertConfigFragment, v2(R.string.alert_settings_label))
                    .g("ALERT_SETTINGS").h();
        }
    }

    @Override
    public void onAlertsToggled(boolean value) {
        host.showLoading(v2(R.string.loading_label_message), 1);
        JSONObject alertToggleObject = new JSONObject();

        try {
            // Nested shape {mta_alert_key: {alerts_suspended_key: !value}}. With value true,
            // suspended is sent as false.
            JSONObject alertObject = new JSONObject();
            alertObject.put(T3().getString(R.string.alerts_suspended_key), !value);
            alertToggleObject.put(T3().getString(R.string.mta_alert_key), alertObject);
        }
        catch (JSONException ex) {
            Log.e(v2(R.string.error_label_tag), "Error creating forgot password json");
        }


        // If JSON building failed, the request still goes out with whatever alertToggleObject
        // holds.
        C_2 body = C_2.d(x_2.g("application/json"), alertToggleObject.toString());
        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
        final long accountId = prefs.getLong(v2(R.string.account_id_key), 0);

        alertApi.toggleAlertsEnabled(authToken, accountId, body).v(new d_2<Void>() {
            @Override
            public void a(b_2<Void> call, Throwable t) {
                host.hideLoading();
                host.showError(t.getMessage());
            }

            @Override
            public void b(b_2<Void> call, E_2<Void> response) {
                host.hideLoading();

                // Only a 204 result counts as success. The local alertsEnabled field is not
                // touched on either path.
                if (response.b() == 204) {
                    //Nothing to do here.
                }
                else {
                    host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                }
            }
        });
    }

    /**
     * Shared handler for every rule-list fetch. It rebuilds both lists from the response and
     * pushes them to the rules screen when that screen is in the container.
     */
    private class AlertRulesCallback implements d_2<List<AlertRule>> {
        @Override
        public void a(b_2<List<AlertRule>> call, Throwable t) {
            if (host != null) {
                host.hideLoading();
                host.showError(t.getMessage());
            }
        }

        @Override
        public void b(b_2<List<AlertRule>> call, E_2<List<AlertRule>> response) {
            if (host != null) {
                host.hideLoading();
            }
            if (response.b() != 200) {
                if (host != null) {
                    host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                }
            }
            else {
                if (C2() && N1() != null) {
                    alertRules = new ArrayList<>();
                    systemAlertRules = new ArrayList<>();
                    for (AlertRule item : response.a()) {
                        if (item.isSystemAlert()) {
                            systemAlertRules.add(item);
                        }
                        else {
                            alertRules.add(item);
                        }
                    }

                    Fragment alertRulesFragment = U3().h0(R.id.alert_settings_content);
                    if (alertRulesFragment instanceof AlertRulesFragment) {
                        ((AlertRulesFragment)alertRulesFragment).setAlertRules(alertRules, systemAlertRules);
                    }
                }
            }
        }
    }

    /**
     * Used where a 200 result needs no local change (contact delete, default contact). Any other
     * result shows the parsed error.
     */
    private class VoidCallback implements d_2<Void> {
        @Override
        public void a(b_2<Void> call, Throwable t) {
            if (host != null) {
                host.hideLoading();
                host.showError(t.getMessage());
            }
        }

        @Override
        public void b(b_2<Void> call, E_2<Void> response) {
            if (host != null) {
                host.hideLoading();
            }
            if (response.b() == 200) {
                //Do Nothing
            }
            else {
                if (host != null) {
                    host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                }
            }
        }
    }

    /**
     * alertJson is sent as it is. editingRule picks update (success 204) or create (success 201).
     */
    @Override
    public void saveAlertRule(String alertJson) {
        host.showLoading(v2(R.string.saving), 1);

        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
        final long accountId = prefs.getLong(v2(R.string.account_id_key), 0);

        C_2 body = C_2.d(x_2.g("application/json"), alertJson);

        if (editingRule != null) {
            alertApi.updateAlertRule(authToken, accountId, editingRule.getId(), body).v(new d_2<Void>() {
                @Override
                public void a(b_2<Void> call, Throwable t) {
                    if (host != null) {
                        host.hideLoading();
                        host.showError(t.getMessage());
                    }
                }

                @Override
                public void b(b_2<Void> call, E_2<Void> response) {
                    if (host != null) {
                        host.hideLoading();
                    }
                    if (response.b() == 204) {
                        if (C2() && N1() != null) {

                            SharedPreferences prefs = N1().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
                            final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
                            final long accountId = prefs.getLong(v2(R.string.account_id_key), 0);

                            // Separate loader for the refetch, hidden by alertRulesCallback on
                            // either path.
                            host.showLoading(v2(R.string.loading_label_message), 1);
                            alertApi.getAlertRules(authToken, accountId).v(alertRulesCallback);

                            // A failed pop is only logged. The refetch above has already been
                            // issued either way.
                            try {
                                N1().h0().Z0();
                            }
                            catch (IllegalStateException ise) {
                                Log.e(v2(R.string.error_label_tag), "Unable to pop back stack.");
                            }
                        }
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                    }
                }
            });
        }
        else {
            alertApi.addAlertRule(authToken, accountId, body).v(new d_2<AlertRule>() {
                @Override
                public void a(b_2<AlertRule> call, Throwable t) {
                    if (host != null) {
                        host.hideLoading();
                        host.showError(t.getMessage());
                    }
                }

                @Override
                public void b(b_2<AlertRule> call, E_2<AlertRule> response) {
                    if (host != null) {
                        host.hideLoading();
                    }
                    if (response.b() == 201) {
                        if (C2() && N1() != null) {
                            N1().h0().Z0();
                            // The created rule is appended locally from the response, without
                            // refetching the list.
                            alertRules.add(response.a());
                            Fragment alertRulesFragment = U3().h0(R.id.alert_settings_content);
                            if (alertRulesFragment instanceof AlertRulesFragment) {
                                ((AlertRulesFragment)alertRulesFragment).setAlertRules(alertRules, systemAlertRules);
                            }
                        }
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                    }
                }
            });
        }
    }

    /**
     * The rule leaves the local list before the request. Nothing here adds it back if the delete
     * fails.
     */
    @Override
    public void deleteAlertRule(AlertRule alertRule) {
        if (host != null) {
            host.showLoading(v2(R.string.deleting), 1);
        }

        alertRules.remove(alertRule);

        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
        final long accountId = prefs.getLong(v2(R.string.account_id_key), 0);

        alertApi.deleteAlertRule(authToken, accountId, alertRule.getId()).v(new d_2<Void>() {
            @Override
            public void a(b_2<Void> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void b(b_2<Void> call, E_2<Void> response) {
                if (host != null) {
                    host.hideLoading();
                }
                if (response.b() != 204) {
                    if (host != null) {
                        host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                    }
                }
                else if (C2() && N1() != null && U3().h0(R.id.alert_settings_content) instanceof AlertRuleFragment) {
                    N1().h0().Z0();
                    Fragment alertRulesFragment = U3().h0(R.id.alert_settings_content);
                    if (alertRulesFragment instanceof AlertRulesFragment) {
                        ((AlertRulesFragment)alertRulesFragment).setAlertRules(alertRules, systemAlertRules);
                    }
                }
            }
        });
    }

    AlertType getAlertType() {
        return alertType;
    }

    List<AlertTypeListItem> getAlertTypeList() {
        return alertTypeItems;
    }

    /**
     * Starting a new rule preselects only default contacts. selectedCount is set to 1 to match
     * that and is not recounted.
     */
    @Override
    public void onTypeChosen(AlertTypeListItem alertType) {
        editingRule = null;
        selectedCount = 1;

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
     * Set before the first user response when the fragment is created with createAlert. That
     * response consumes it.
     */
    private AlertTypeListItem pendingAlertType;

    void setPendingAlertType(AlertTypeListItem alertType) {
        pendingAlertType = alertType;
    }

    /**
     * Recounts selectedCount from the rule's contact ids before AlertRuleFragment2 opens and reads
     * it.
     */
    @Override
    public void onRuleSelected(AlertRule alertRule) {
        editingRule = alertRule;
        selectedCount = 0;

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

        Fragment alertRuleFragment = new AlertRuleFragment2();
        FragmentManager fragmentManager = S3().h0();
        fragmentManager.n()
                .p(R.id.alert_settings_content, alertRuleFragment, v2(R.string.alert_systems_title))
                .g("SYSTEM_ALERT_RULE").i();
    }

    /**
     * Recounts selection over contacts. phoneContacts get their flags set from the same ids but do
     * not add to selectedCount.
     */
    @Override
    public void onRuleEdit(AlertRule alertRule) {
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

        for (Contact contact : phoneContacts) {
            if (alertRule.getUserContactIds().contains(contact.getId())) {
                contact.setSelected(true);
            }
            else {
                contact.setSelected(false);
            }
        }

        // The type is matched by id against the loaded type list. With no match, no request is
        // made and no screen opens.
        for (AlertTypeListItem item : alertTypeItems) {
            if (item.getId() == alertRule.getAlertTypeId()) {
                loadAlertType(item);
                break;
            }
        }
    }

    /**
     * Fetches the full type by code. A 200 result with devices opens AlertRuleFragment, and a 200
     * result without them shows a dialog. A 226 result shows a server-supplied message with a
     * link.
     */
    private void loadAlertType(AlertTypeListItem item) {
        host.showLoading(v2(R.string.loading_label_message), 1);

        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
        final long accountId = prefs.getLong(v2(R.string.account_id_key), 0);

        if (item != null) {
            alertApi.getAlertType(authToken, accountId, item.getCode()).v(new d_2<AlertType>() {

                @Override
                public void a(b_2<AlertType> call, Throwable t) {
                    if (host != null) {
                        host.hideLoading();
                        host.showError(t.getMessage());
                    }
                }

                @Override
                public void b(b_2<AlertType> call, E_2<AlertType> response) {
                    if (host != null) {
                        host.hideLoading();
                    }

                    if (response.b() == 200) {
                        if (C2() && N1() != null) {
                            alertType = response.a();

                            // A null body and an empty device array both lead to the no-devices
                            // dialog.
                            if (alertType != null && alertType.getDevices().length > 0) {
                                AlertRuleFragment alertRuleFragment = new AlertRuleFragment();

                                FragmentManager fragmentManager = N1().h0();
                                fragmentManager.n()
                                        .p(R.id.alert_settings_content, alertRuleFragment, v2(R.string.alert_settings_create_title))
                                        .g("ALERT_RULE").i();
                            }
                            else {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(N1());

                                builder.g(R.string.no_alertable_devices);
                                builder.p(R.string.no_alertable_devices_title);
                                builder.n(v2(android.R.string.ok), (dialog, which) -> dialog.dismiss());

                                AlertDialog dialog = builder.a();

                                dialog.show();
                            }
                        }
                    }
                    else if (response.b() == 226) {
                        // The string resource is used unless the response carries a non-empty
                        // popup message. That message is rendered as HTML with the link appended.
                        if (C2() && N1() != null) {
                            String message = v2(R.string.no_alertable_devices);
                            if (response.a() != null && response.a().getNoDevicePopup() != null) {
                                if (response.a().getNoDevicePopup().getPopupMessage() != null && !response.a().getNoDevicePopup().getPopupMessage().isEmpty()) {
                                    message = response.a().getNoDevicePopup().getPopupMessage() + "<a href=\"" + response.a().getNoDevicePopup().getLink() + "\"> vendor.example</a>";
                                }
                            }

                            final AlertDialog.Builder builder = new AlertDialog.Builder(N1());

                            builder.p(R.string.no_alertable_devices_title);
                            builder.h(Html.fromHtml(message));
                            builder.n(v2(android.R.string.ok), (dialog, which) -> dialog.dismiss());

                            AlertDialog dialog = builder.a();
                            dialog.show();

                            // The message view is looked up after show() because AlertDialog
                            // builds its content views on show. Before that the lookup returns
                            // null and the link would not be clickable.
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            if (textView != null) {
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        }
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                    }
                }
            });
        }
    }

    /**
     * Called after the contact's flag has already changed. Selected adds one, deselected takes one
     * away. Example: a count of 2 and a deselect gives 1.
     */
    @Override
    public void onContactSelectionChanged(Contact contact) {
        if (contact.isSelected()) {
            selectedCount++;
        }
        else {
            selectedCount--;
        }

        // Screens are found by their tag. The cast throws ClassCastException if another fragment
        // type holds the tag.
        AlertRuleFragment alertRuleFragment = (AlertRuleFragment) S3().h0().i0(v2(R.string.alert_settings_create_title));
        if (alertRuleFragment != null) {
            alertRuleFragment.setSelectedCount(selectedCount);
        }

        AlertRuleFragment2 alertRuleFragment2 = (AlertRuleFragment2) S3().h0().i0(v2(R.string.alert_systems_label));
        if (alertRuleFragment2 != null) {
            alertRuleFragment2.setSelectedCount(selectedCount);
        }
    }

    @Override
    public void showContacts(boolean isAdd) {
        Fragment contactsFragment = ContactListFragment.newInstance(isAdd);
        S3().h0().n()
                .p(R.id.alert_settings_content, contactsFragment, v2(R.string.alert_contacts_label))
                .g("ALERT_CONTACTS").h();
    }

    /**
     * Deletion goes through the update endpoint with a destroy flag. Local contact lists are left
     * unchanged.
     */
    @Override
    public void deleteContact(Contact item) {
        host.showLoading(v2(R.string.deleting), 1);
        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
        final long userId = prefs.getLong(v2(R.string.user_id_key), 0);

        UserContactRequest.UserContactAttributes attributes = new UserContactRequest.UserContactAttributes();

        attributes.setDestroy();
        attributes.setId(item.getId());

        UserContactRequest contactRequest = new UserContactRequest();
        contactRequest.setUserContactAttributes(attributes);

        userApi.updateAlertContact(authToken, userId, contactRequest).v(voidCallback);
    }

    /**
     * Local flags change as soon as the request is issued, without waiting for its result.
     */
    @Override
    public void onDefaultContactChosen(Contact item) {
        host.showLoading(v2(R.string.saving), 1);

        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
        final long userId = prefs.getLong(v2(R.string.user_id_key), 0);

        JSONObject json = new JSONObject();

        try {
            json.put(T3().getString(R.string.default_contact_key), item.getId());
        } catch (JSONException ex) {
            Log.e(v2(R.string.error_label_tag), "Error creating json for update profile request: " + ex.getMessage());
        }

        C_2 body = C_2.d(x_2.g("application/json"), json.toString());

        userApi.setDefaultContact(authToken, userId, body).v(voidCallback);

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

        ContactListFragment contactsFragment = (ContactListFragment) S3().h0().i0(v2(R.string.alert_contacts_label));

        if (contactsFragment != null) {
            contactsFragment.setContacts(contacts);
        }

    }

    @Override
    public void addContact() {
        ContactEditFragment contactEditFragment = ContactEditFragment.newInstance(false);
        S3().h0().n()
                .p(R.id.alert_settings_content, contactEditFragment, v2(R.string.contacts_edit_title))
                .g("ALERT_CONTACT").h();
    }

    @Override
    public void editContact(Contact contact) {
        editingContact = contact;
        ContactEditFragment contactEditFragment = ContactEditFragment.newInstance(true);
        S3().h0().n()
                .p(R.id.alert_settings_content, contactEditFragment, v2(R.string.contacts_edit_title))
                .g("ALERT_CONTACT").h();
    }

    /**
     * The contact type is always "email". UserCallback refreshes the contacts and pops the edit
     * screen.
     */
    @Override
    public void createContact(String name, String value) {
        host.showLoading(v2(R.string.saving), 1);

        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
        final long userId = prefs.getLong(v2(R.string.user_id_key), 0);

        UserContactRequest.UserContactAttributes attributes = new UserContactRequest.UserContactAttributes();

        attributes.setName(name);
        attributes.setValue(value);
        attributes.setContactType("email");

        // False makes UserCallback pop the edit screen after the refresh.
        addingContact = false;

        UserContactRequest contactRequest = new UserContactRequest();
        contactRequest.setUserContactAttributes(attributes);

        userApi.addAlertContact(authToken, userId, contactRequest).v(userCallback);
    }

    /**
     * Keeps the edited contact's id and sends the new name and value. Only a 200 result pops the
     * edit screen.
     */
    @Override
    public void updateContact(String name, String value) {
        host.showLoading(v2(R.string.saving), 1);

        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        final String authToken = prefs.getString(v2(R.string.auth_token_key), "");
        final long userId = prefs.getLong(v2(R.string.user_id_key), 0);

        UserContactRequest.UserContactAttributes attributes = new UserContactRequest.UserContactAttributes();

        attributes.setName(name);
        attributes.setValue(value);
        attributes.setId(editingContact.getId());

        addingContact = false;

        UserContactRequest contactRequest = new UserContactRequest();
        contactRequest.setUserContactAttributes(attributes);

        userApi.updateAlertContact(authToken, userId, contactRequest).v(new d_2<Void>() {
            @Override
            public void a(b_2<Void> call, Throwable t) {
                if (host != null) {
                    host.hideLoading();
                    host.showError(t.getMessage());
                }
            }

            @Override
            public void b(b_2<Void> call, E_2<Void> response) {
                if (host != null) {
                    host.hideLoading();
                    if (response.b() == 200) {
                        S3().h0().Z0();
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                    }
                }
            }
        });

        // The local object is updated right after the request is issued, whatever its result.
        editingContact.setContactEmail(value);
        editingContact.setContactName(name);
    }

    List<AlertRule> getSystemAlertRules() {
        return systemAlertRules;
    }

    Contact getEditingContact() {
        return editingContact;
    }

    /**
     * Gets the full user after a contact add. It rebuilds the contact lists, then pops unless
     * addingContact is set.
     */
    private class UserCallback implements d_2<User> {
        @Override
        public void a(b_2<User> call, Throwable t) {
            if (host != null) {
                host.hideLoading();
                host.showError(t.getMessage());
            }
        }

        @Override
        public void b(b_2<User> call, E_2<User> response) {
            if (host != null) {
                host.hideLoading();
                if (C2() && N1() != null) {
                    if (response.b() == 200) {
                        syncContacts(response.a());
                        if (!addingContact) {
                            N1().h0().Z0();
                        }
                    }
                    else {
                        if (host != null) {
                            host.showError(ErrorHandler.parseErrorMessage(U1(), response));
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces contacts with the user's list object and flags the default contact by id. Phone and
     * SMS types go to emailContacts, and tel types go to phoneContacts.
     */
    private void syncContacts(User user) {
        contacts = user.userContacts;
        long defaultContact = user.defaultContact;

        emailContacts.clear();
        phoneContacts.clear();

        boolean matched = false;
        SharedPreferences prefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
        String authUserName = prefs.getString(v2(R.string.auth_username_key), "");
        for (Contact contact : contacts) {
            if (contact != null) {
                if (contact.getId() == defaultContact) {
                    contact.setDefaultContact(true);
                    contact.setSelected(true);
                }

                if (contact.getContactType().equalsIgnoreCase(v2(R.string.phone_type_key)) ||
                        contact.getContactType().equalsIgnoreCase(v2(R.string.sms_type_key))) {
                    emailContacts.add(contact);
                    // matched becomes true when a phone or SMS contact's value equals the stored
                    // username, ignoring case.
                    if (contact.getContactEmail().equalsIgnoreCase(authUserName)) {
                        matched = true;
                    }
                }

                if (contact.getContactType().equalsIgnoreCase(v2(R.string.tel_type_key))) {
                    phoneContacts.add(contact);
                }
            }
        }

        // No matching contact for the stored value: register an android push contact
        if (!matched || emailContacts.isEmpty()) {
            addingContact = true;

            SharedPreferences accountsPrefs = S3().getSharedPreferences(v2(R.string.myacurite_account_preferences), Context.MODE_PRIVATE);
            final String authToken = accountsPrefs.getString(v2(R.string.auth_token_key), "");
            final long userId = accountsPrefs.getLong(v2(R.string.user_id_key), 0);

            UserContactRequest.UserContactAttributes attributes = new UserContactRequest.UserContactAttributes();

            // Example: userId 42 gives the name "user: 42 android push". The value is the stored
            // username.
            attributes.setName("user: " + userId + " android push");
            attributes.setValue(authUserName);
            attributes.setContactType("android");

            addingContact = false;

            UserContactRequest contactRequest = new UserContactRequest();
            contactRequest.setUserContactAttributes(attributes);

            userApi.addAlertContact(authToken, userId, contactRequest).v(userCallback);
        }

        // Runs after the lists are built, so getContacts keeps only the other contact types.
        // removeAll compares entries with equals().
        contacts.removeAll(emailContacts);
        contacts.removeAll(phoneContacts);
    }

    int getSelectedCount() {
        return selectedCount;
    }

}
