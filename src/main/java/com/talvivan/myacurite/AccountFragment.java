/*
 * Retained fragment that holds account-level state for its host activity: the account, user,
 * per-account device lists, timezones and unread alert count. The load methods read the session
 * token and ids from shared preferences and enqueue REST calls, and their callbacks write the
 * results back into fields. setAccount copies the account's display settings into preferences, and
 * a profile response can store a theme for the account and recreate the activity. onCreate must
 * run before any load or device-list call, because it creates the API clients, callbacks and maps
 * those calls use.
 */
package com.talvivan.myacurite;


import app.styleables.HostCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.LongSparseArray;

import com.talvivan.myacurite.http.alert.AlertCountResponse;
import com.talvivan.myacurite.http.rest.AccountAPI;
import com.talvivan.myacurite.http.rest.AlertAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.Account;
import com.talvivan.myacurite.model.AvailableDevice;
import com.talvivan.myacurite.model.ClaimedDevice;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.Profile;
import com.talvivan.myacurite.model.Timezone;
import com.talvivan.myacurite.model.User;

import app.dashboard.HubListModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends LocationSetupFragment {
    private ProfileCallback profileCallback;
    private TimezoneCallback timezoneCallback;

    private Account account;
    private AccountAPI accountApi;
    private HostCallbacks callbacks;
    /**
     * Device lists keyed by account id. A get for an id that was never put returns null.
     */
    private LongSparseArray<List<AvailableDevice>> availableDevices;
    private LongSparseArray<List<ClaimedDevice>> claimedDevices;
    /**
     * Created lazily by addConnectionDevices or replaced whole by setConnectionDevices, and null
     * until either runs.
     */
    private List<ConnectionDevice> connectionDevices;
    /**
     * Built on first use by getDeviceAdapter and dropped in onDetach.
     */
    private HubListModel deviceAdapter;
    private boolean firstLoad = true;
    private boolean refreshing = false;
    private int selectedPosition = 0;
    private List<Timezone> timezones;
    private int unreadAlertCount = 0;
    private User user;
    /**
     * The stored session token the activity found at launch or restore.
     */
    private String accountKey;

    /**
     * Zeroes the local count only, without a request. The next successful loadAlertCount
     * overwrites it with the server's value.
     */
    void resetAlertCount() {
        this.unreadAlertCount = 0;
    }

    private AlertAPI alertApi;

    private class ProfileCallback implements Callback<Profile> {
        @Override
        public void onFailure(Call<Profile> apiCall, Throwable t) {
            // getString needs an attached context, so a failure that arrives after detach is
            // dropped silently.
            if (AccountFragment.this.isAdded() && AccountFragment.this.getActivity() != null) {
                Log.e(AccountFragment.this.getString(2131952048), "Error getting account: " + t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<Profile> call, Response<Profile> response) {
            if (response.code() != 200) {
                // A non-200 reply reaches the user only when a host is registered and the fragment
                // is still attached. Otherwise it is ignored.
                if (AccountFragment.this.callbacks != null && AccountFragment.this.isAdded() && AccountFragment.this.getActivity() != null) {
                    AccountFragment.this.callbacks.showError(ErrorHandler.parseErrorMessage(AccountFragment.this.getContext(), response));
                }
                return;
            }
            Account account = response.body().account;
            if (AccountFragment.this.isAdded() && AccountFragment.this.getActivity() != null) {
                AccountFragment.this.setAccount(account);
                // Store the profile's theme for this account and recreate the activity to apply it.
                if (response.body().theme != null && !response.body().theme.isEmpty() && response.body().theme.equalsIgnoreCase(AccountFragment.this.getString(2131951882))) {
                    // The stored theme is keyed by a string resource plus the account id from
                    // preferences. With no stored id the id reads as 0, so the key ends in "0".
                    SharedPreferences prefs = AccountFragment.this.getActivity().getSharedPreferences(AccountFragment.this.getString(2131952318), 0);
                    long accountId = prefs.getLong(AccountFragment.this.getString(2131951651), 0);
                    // Writes the theme and recreates the activity only when the stored value
                    // differs. After the recreate, the next matching response finds the theme
                    // already stored and does not recreate again.
                    if (!prefs.getString(AccountFragment.this.getString(2131952490) + accountId, AccountFragment.this.getString(2131951807)).equalsIgnoreCase(AccountFragment.this.getString(2131951882))) {
                        android.content.SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(AccountFragment.this.getString(2131952490) + accountId, AccountFragment.this.getString(2131951882));
                        editor.apply();
                        AccountFragment.this.getActivity().recreate();
                    }
                }
            }
        }
    }

    private class TimezoneCallback implements Callback<List<Timezone>> {
        @Override
        public void onFailure(Call<List<Timezone>> apiCall, Throwable t) {
            if (AccountFragment.this.isAdded() && AccountFragment.this.getContext() != null) {
                Log.e(AccountFragment.this.getString(2131952048), "Error loading timezones: " + t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<List<Timezone>> call, Response<List<Timezone>> response) {
            if (response.code() != 200) {
                if (AccountFragment.this.isAdded() && AccountFragment.this.getContext() != null) {
                    Log.e(AccountFragment.this.getString(2131952048), "Error loading timezones: " + ErrorHandler.parseErrorMessage(AccountFragment.this.getContext(), response));
                }
                return;
            }
            // Replaces the list whole. On any failure the previous list is kept, which is the
            // empty list from onCreate if nothing has loaded yet.
            AccountFragment.this.timezones = response.body();
        }
    }

    void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setRefreshing(boolean refreshing2) {
        this.refreshing = refreshing2;
    }

    public void setUser(User user2) {
        this.user = user2;
    }

    /**
     * Appends to any existing list, so adding the same devices twice keeps duplicates.
     */
    public void addConnectionDevices(List<ConnectionDevice> devices) {
        if (this.connectionDevices == null) {
            this.connectionDevices = new ArrayList<>();
        }
        this.connectionDevices.addAll(devices);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that implements HostCallbacks receives errors, progress and alert updates.
        // Otherwise callbacks keeps its previous value, which is null on a first attach.
        if (context instanceof HostCallbacks) {
            this.callbacks = (HostCallbacks) context;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter holds the host's context and callbacks; the next host gets a new one.
        this.deviceAdapter = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the account, device lists and callback objects across
        // activity recreation, such as the recreate that ProfileCallback can trigger.
        setRetainInstance(true);
        this.claimedDevices = new LongSparseArray<>();
        this.availableDevices = new LongSparseArray<>();
        // The API clients are created once per retained instance, and loadAccount and
        // loadAlertCount both use them.
        this.accountApi = RetrofitFactory.getAccountApi(getContext());
        this.alertApi = RetrofitFactory.getAlertAPI(getContext());
        this.profileCallback = new ProfileCallback();
        this.timezoneCallback = new TimezoneCallback();
        this.timezones = new ArrayList<>();
    }

    public Account getAccount() {
        return this.account;
    }

    public List<AvailableDevice> getAvailableDevices(long accountId) {
        return this.availableDevices.get(accountId);
    }

    public List<ConnectionDevice> getConnectionDevices() {
        return this.connectionDevices;
    }

    public int getUnreadAlertCount() {
        return this.unreadAlertCount;
    }

    public HubListModel getDeviceAdapter() {
        // Built on demand with the context and host callbacks current at that moment.
        if (this.deviceAdapter == null) {
            this.deviceAdapter = new HubListModel(getContext(), this.callbacks);
        }
        return this.deviceAdapter;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public List<ClaimedDevice> getClaimedDevices(long accountId) {
        return this.claimedDevices.get(accountId);
    }

    public List<Timezone> getTimezones() {
        return this.timezones;
    }

    public User getUser() {
        return this.user;
    }

    boolean isFirstLoad() {
        return this.firstLoad;
    }

    public boolean isRefreshing() {
        return this.refreshing;
    }

    void loadTimezones() {
        // No request is made while api is null. The token is read from preferences, and the
        // response goes to timezoneCallback.
        if (this.api != null) {
            this.api.getTimezones(requireActivity().getSharedPreferences(getString(2131952318), 0).getString(getString(2131952536), "")).enqueue(this.timezoneCallback);
        }
    }

    void loadAlertCount() {
        // Skipped while detached, because both the preferences and the resource strings need the
        // activity.
        if (isAdded() && getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences(getString(2131952318), 0);
            this.alertApi.getActiveAlertCount(prefs.getString(getString(2131952536), ""), prefs.getLong(getString(2131951651), 0)).enqueue(new Callback<AlertCountResponse>() {
                @Override
                public void onResponse(Call<AlertCountResponse> call, Response<AlertCountResponse> response) {
                    if (AccountFragment.this.isAdded() && AccountFragment.this.getActivity() != null) {
                        if (AccountFragment.this.callbacks != null) {
                            AccountFragment.this.callbacks.hideProgress();
                        }
                        // A 401 reports the error and signals the host. It then also falls into
                        // the non-200 branch below, which logs the error and returns without
                        // changing the count.
                        if (response.code() == 401 && AccountFragment.this.callbacks != null) {
                            AccountFragment.this.callbacks.showError("401: " + ErrorHandler.parseErrorMessage(AccountFragment.this.getContext(), response));
                            AccountFragment.this.callbacks.onUnauthorized();
                        }
                        if (response.code() != 200) {
                            Log.e(AccountFragment.this.getString(2131952048), "Error getting current alert count: " + ErrorHandler.parseErrorMessage(AccountFragment.this.getContext(), response));
                            return;
                        }
                        // The count changes only on a 200 reply. The host is notified after the
                        // field is set, so it reads the new value.
                        AccountFragment.this.unreadAlertCount = response.body().unreadAlertCount;
                        if (AccountFragment.this.callbacks != null) {
                            AccountFragment.this.callbacks.onAlertCountUpdated();
                        }
                    }
                }

                @Override
                public void onFailure(Call<AlertCountResponse> apiCall, Throwable t) {
                    // Unlike onResponse, this does not check attachment. The host still hides
                    // progress and shows the error after detach, as long as callbacks is set.
                    if (AccountFragment.this.callbacks != null) {
                        AccountFragment.this.callbacks.hideProgress();
                        AccountFragment.this.callbacks.showError(t.getMessage());
                    }
                }
            });
        }
    }

    void loadAccount() {
        if (this.accountApi != null) {
            SharedPreferences prefs = requireActivity().getSharedPreferences(getString(2131952318), 0);
            // Sends the token, account id and account-user id, read from the same preference keys
            // ResetPasswordActivity writes after a reset. Missing ids are sent as 0.
            this.accountApi.getAccount(prefs.getString(getString(2131952536), ""), prefs.getLong(getString(2131951651), 0), prefs.getLong(getString(2131951654), 0)).enqueue(this.profileCallback);
        }
    }

    void refreshDevices() {
        // The adapter is created on first use, so a refresh before any screen asked for it works.
        getDeviceAdapter().refresh(true);
    }

    private void saveAccountPreferences(Account account) {
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(2131952318), 0);
        SharedPreferences.Editor editor = prefs.edit();
        boolean showTenths = prefs.getBoolean(getString(2131952441), false);
        // The tenths and metric flags are written only when they are absent or differ from the
        // account, so a repeat call with the same account leaves them untouched.
        if (!prefs.contains(getString(2131952441)) || showTenths != account.isShowTenths()) {
            editor.putBoolean(getString(2131952441), account.isShowTenths());
        }
        // Compares the account's measurement system id with a stored int that defaults to 2. With
        // nothing stored, an id of 2 gives true and an id of 1 gives false.
        boolean isMetric = account.getMeasurementSystemId() == prefs.getInt(getString(2131952175), 2);
        boolean storedMetric = prefs.getBoolean(getString(2131952530), false);
        if (!prefs.contains(getString(2131952530)) || storedMetric != isMetric) {
            editor.putBoolean(getString(2131952530), isMetric);
        }
        // A null date or time format leaves its stored flag unchanged. Any other value sets the
        // flag to whether it matches the resource string, ignoring case.
        if (account.getDateFormat() != null) {
            if (account.getDateFormat().equalsIgnoreCase(getString(2131952527))) {
                editor.putBoolean(getString(2131952528), true);
            } else {
                editor.putBoolean(getString(2131952528), false);
            }
        }
        if (account.getTimeFormat() != null) {
            if (account.getTimeFormat().equalsIgnoreCase(getString(2131952508))) {
                editor.putBoolean(getString(2131952510), true);
            } else {
                editor.putBoolean(getString(2131952510), false);
            }
        }
        // A single apply commits all the edits together and writes them to disk asynchronously.
        editor.apply();
    }

    /**
     * The account must not be null, because saveAccountPreferences reads its fields. The
     * preferences are rewritten on every call.
     */
    public void setAccount(Account account) {
        this.account = account;
        saveAccountPreferences(account);
    }

    public void putAvailableDevices(long accountId, List<AvailableDevice> availableDevices2) {
        // Replaces any list already stored for that account id.
        this.availableDevices.put(accountId, availableDevices2);
    }

    public void setConnectionDevices(List<ConnectionDevice> connectionDevices2) {
        this.connectionDevices = connectionDevices2;
    }

    public void putClaimedDevices(long accountId, List<ClaimedDevice> claimedDevices2) {
        this.claimedDevices.put(accountId, claimedDevices2);
    }

    public void setSelectedPosition(int selectedPosition2) {
        this.selectedPosition = selectedPosition2;
    }

    void setFirstLoad(boolean firstLoad2) {
        this.firstLoad = firstLoad2;
    }
}
