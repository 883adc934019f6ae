/*
 * Manages one hub, the connection device, and the devices attached to it. On creation it places a
 * device detail fragment in the content frame, then answers that fragment's requests to list,
 * claim, rename and unclaim devices or to remove the hub. Each request reads the token and user id
 * from shared preferences, uses the id of the connection device taken from the app-state fragment,
 * and is enqueued with one of the callback objects built in onCreate. Successful list replies are
 * cached in the app-state fragment under the hub id and pushed to the detail fragment, which is
 * looked up by tag each time. After a successful claim, unclaim or rename, both list requests run
 * again.
 */
package account.ui;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.DevicesAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.AvailableDevice;
import com.talvivan.myacurite.model.ClaimedDevice;
import com.talvivan.myacurite.model.ConnectionDevice;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.styleables.HostCallbacks;
import app.account.profile.DeviceDetailFragment;

public class DevicesFragment extends Fragment
    implements DeviceDetailFragment.DeviceDetailListener {

    private HostCallbacks listener;
    private ZalvoVelAPI zalvoVelApi;
    private DevicesAPI devicesApi;
    /**
     * App-state fragment found by tag in onCreate. It supplies the current connection device, says
     * whether a refresh is pending, and receives the cached lists.
     */
    private AccountFragment appState;
    /**
     * The hub whose devices are shown. Its id keys every request. It comes from appState in
     * onCreate and is replaced by a fresh copy when the refresh request succeeds.
     */
    private ConnectionDevice connectionDevice;
    /**
     * Each callback object is created once in onCreate and reused for every request of its kind.
     */
    private ClaimedDevicesCallback claimedDevicesCallback;
    private AvailableDevicesCallback availableDevicesCallback;
    private ClaimDeviceCallback claimDeviceCallback;
    private UnclaimDeviceCallback unclaimDeviceCallback;
    private RemoveHubCallback removeHubCallback;

    /**
     * Handles the claimed-device list. Unlike the action callbacks it does not hide progress,
     * because the list requests never show it.
     */
    private class ClaimedDevicesCallback implements Callback<List<ClaimedDevice>> {
        @Override
        public void onResponse(@NonNull Call<List<ClaimedDevice>> call,
                               Response<List<ClaimedDevice>> response) {
            // This is checked before anything else, so a reply that arrives after the fragment is
            // gone is dropped without even an error message.
            if (!isAdded() || (getActivity() == null)) {
                return;
            }
            if (response.code() != 200) {
                if (listener != null) {
                    listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                }
            } else {
                if (appState != null) {
                    appState.putClaimedDevices(connectionDevice.id, response.body());
                }
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DeviceDetailFragment ddf = (DeviceDetailFragment) fm.findFragmentByTag(
                        getString(R.string.device_detail_tag));
                // If the detail fragment is missing or not attached, the list is only cached in
                // appState and not shown.
                if ((ddf != null) && ddf.isAdded()) {
                    ddf.showClaimedDevices(response.body());
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<List<ClaimedDevice>> call, Throwable throwable) {
            if (listener != null) {
                listener.showError(throwable.getMessage());
            }
        }
    }

    /**
     * Handles the available-device list. On error and on success alike it clears the detail
     * fragment's loading indicator.
     */
    private class AvailableDevicesCallback implements Callback<List<AvailableDevice>> {
        @Override
        public void onResponse(@NonNull Call<List<AvailableDevice>> call,
                               Response<List<AvailableDevice>> response) {
            if (!isAdded() || (getActivity() == null)) {
                return;
            }
            if (response.code() != 200) {
                if (listener != null) {
                    listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                    // On an error reply, the loading indicator is cleared in the same step as the
                    // error message is shown.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    DeviceDetailFragment ddf = (DeviceDetailFragment) fm.findFragmentByTag(
                            getString(R.string.device_detail_tag));
                    if ((ddf != null) && ddf.isAdded()) {
                        ddf.hideLoading();
                    }
                }
            } else {
                if ((appState != null) && (connectionDevice != null)) {
                    appState.putAvailableDevices(connectionDevice.id, response.body());
                }
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DeviceDetailFragment ddf = (DeviceDetailFragment) fm.findFragmentByTag(
                        getString(R.string.device_detail_tag));
                if ((ddf != null) && ddf.isAdded()) {
                    ddf.hideLoading();
                    ddf.showAvailableDevices(response.body());
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<List<AvailableDevice>> call, Throwable throwable) {
            if (listener != null) {
                listener.showError(throwable.getMessage());
                // Here the error is shown first; the lifecycle check only guards the lookup of the
                // detail fragment.
                if (!isAdded() || (getActivity() == null)) {
                    return;
                }
                FragmentManager fm = requireActivity().getSupportFragmentManager();
                DeviceDetailFragment ddf = (DeviceDetailFragment) fm.findFragmentByTag(
                        getString(R.string.device_detail_tag));
                if ((ddf != null) && ddf.isAdded()) {
                    ddf.hideLoading();
                }
            }
        }
    }

    /**
     * Handles removal of the hub itself. Success is a 204 reply with no body.
     */
    private class RemoveHubCallback implements Callback<Void> {
        @Override
        public void onResponse(@NonNull Call<Void> call, Response<Void> response) {
            if (listener != null) {
                listener.hideProgress();
            }
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // Only 204 counts as success, so a 200 reply is reported as an error.
            if (response.code() != 204) {
                if (listener != null) {
                    listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                }
                return;
            }
            if (listener != null) {
                listener.onUpdated();
            }
            // Reload the hub list and return to it
            try {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment f = fm.findFragmentByTag(getString(R.string.devices_fragment_tag));
                // The hub list is reloaded only if the fragment under the devices tag really is a
                // DeviceListFragment.
                if (f instanceof DeviceListFragment) {
                    DeviceListFragment dlf = (DeviceListFragment) f;
                    dlf.loadHubs();
                }
                // With flags 0, this pops every entry above the named one and keeps the hub-list
                // entry itself. If no entry has that name, nothing is popped.
                fm.popBackStack(getString(R.string.hub_list_back_stack), 0);
            } catch (IllegalStateException e) {
                Log.e(getString(R.string.error_label), "Unable to close remove hub dialog");
            }
        }

        @Override
        public void onFailure(@NonNull Call<Void> call, Throwable throwable) {
            if (listener != null) {
                listener.hideProgress();
                listener.showError(throwable.getMessage());
            }
        }
    }

    /**
     * Serves both unclaim and rename replies. A 204 is success; the host is told of the update and
     * both device lists reload.
     */
    private class UnclaimDeviceCallback implements Callback<Void> {
        @Override
        public void onResponse(@NonNull Call<Void> call, Response<Void> response) {
            if (listener != null) {
                listener.hideProgress();
            }
            if (!isAdded() || (getActivity() == null)) {
                return;
            }
            if (response.code() != 204) {
                if (listener != null) {
                    listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                }
            }  else {
                // The claimed list is requested before the available list. Both are asynchronous,
                // so their replies may arrive in either order.
                onStopSync();
                onStartSync();
                if (listener != null) {
                    listener.onUpdated();
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<Void> call, Throwable throwable) {
            if (listener != null) {
                listener.hideProgress();
                listener.showError(throwable.getMessage());
            }
        }
    }

    private class ClaimDeviceCallback implements Callback<ClaimedDevice> {
        @Override
        public void onResponse(@NonNull Call<ClaimedDevice> call, Response<ClaimedDevice> response) {
            if (listener != null) {
                listener.hideProgress();
            }
            if (!isAdded() || (getActivity() == null)) {
                return;
            }
            if (response.code() != 200) {
                if (listener != null) {
                    listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                }
            }  else {
                // The same two list requests are made here in the opposite order. Since both are
                // asynchronous, the order in which they finish depends on the server, not on this
                // code.
                onStartSync();
                onStopSync();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DeviceDetailFragment ddf = (DeviceDetailFragment) fm.findFragmentByTag(
                        getString(R.string.device_detail_tag));
                if ((ddf != null) && ddf.isAdded()) {
                    // On a successful claim, the reply body is the claimed device, and the detail
                    // fragment opens its settings.
                    ddf.openDeviceSettings(response.body());
                }
                if (listener != null) {
                    listener.onUpdated();
                }
            }
        }

        @Override
        public void onFailure(@NonNull Call<ClaimedDevice> call, Throwable throwable) {
            if (listener != null) {
                listener.hideProgress();
                listener.showError(throwable.getMessage());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same attach rule as the account screen: the listener is set only for a HostCallbacks
        // context.
        if (context instanceof HostCallbacks) {
            listener = (HostCallbacks) context;
        } else {
            Activity activity = getActivity();
            if (activity instanceof MyAcuRiteActivity) {
                ((MyAcuRiteActivity)activity).restoreFromPreferences();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        zalvoVelApi = RetrofitFactory.getZalvoVelApi(getContext());
        devicesApi = RetrofitFactory.getDevicesApi(getContext());
        claimedDevicesCallback = new ClaimedDevicesCallback();
        availableDevicesCallback = new AvailableDevicesCallback();
        claimDeviceCallback = new ClaimDeviceCallback();
        unclaimDeviceCallback = new UnclaimDeviceCallback();
        removeHubCallback = new RemoveHubCallback();

        FragmentManager fm = requireActivity().getSupportFragmentManager();
        // The code needs the app-state fragment to be registered under this tag before this
        // fragment is created, because getConnectionDevice is called on it directly.
        appState = (AccountFragment) fm.findFragmentByTag(getString(R.string.account_app_state_tag));
        connectionDevice = appState.getConnectionDevice();
        SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String accessToken = sharedPref.getString(getString(R.string.saved_token_key), "");
        long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);

        // While appState reports a refresh, the hub is fetched again. On success the new copy
        // replaces the old one in both places, the detail fragment is rebound if it fills the
        // content frame, and both lists reload.
        if (appState.isRefreshing()) {
            // This needs the listener to be set, that is, the host must implement HostCallbacks.
            listener.showProgress(getString(R.string.loading_msg), 1);
            Call<ConnectionDevice> cdc = zalvoVelApi.getZalvoVel(accessToken, userId,
                      connectionDevice.id);
            cdc.enqueue(new Callback<ConnectionDevice>() {
            @Override
                public void onResponse(Call<ConnectionDevice> call, Response<ConnectionDevice> response) {
                    if (listener != null) {
                        listener.hideProgress();
                    }
                    if (!isAdded() || (getActivity() == null)) {
                        return;
                    }
                    if (response.code() == 200) {
                        connectionDevice = response.body();
                        appState.setConnectionDevice(connectionDevice);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // The lookup goes by container id rather than tag, so only a detail
                        // fragment that is currently showing gets rebound.
                        Fragment f = fm.findFragmentById(R.id.content_frame);
                        if (f instanceof DeviceDetailFragment) {
                            DeviceDetailFragment ddf = (DeviceDetailFragment) f;
                            ddf.setConnectionDevice(connectionDevice);
                            ddf.bindDevice();
                        }
                        onStopSync();
                        onStartSync();
                    } else {
                        if (listener != null) {
                            listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ConnectionDevice> call, Throwable throwable) {
                    if (listener != null) {
                        listener.hideProgress();
                        listener.showError(throwable.getMessage());
                    }
                }
            });
        }

        // The refresh above runs even on re-creation; only the child transaction is skipped, since
        // the fragment manager restores the child itself.
        if (savedInstanceState == null) {
            DeviceDetailFragment ddf = new DeviceDetailFragment();
            // A plain commit throws if the activity state has already been saved, unlike the
            // commitAllowingStateLoss used on the account screen.
            fm.beginTransaction()
                    .replace(R.id.content_frame, ddf, getString(R.string.device_detail_tag))
                    .addToBackStack(getString(R.string.hub_detail_tag))
                    .commit();
        }
    }

    @Override
    public void onStopSync() {
        if (connectionDevice != null) {
            SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String accessToken = sharedPref.getString(getString(R.string.saved_token_key), "");
            long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);
            Call<List<ClaimedDevice>> lcdc = zalvoVelApi.listUserDevices(accessToken, userId,
                    connectionDevice.id);
            lcdc.enqueue(claimedDevicesCallback);
        }
    }

    @Override
    public void onStartSync() {
        if (connectionDevice != null) {
            SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String accessToken = sharedPref.getString(getString(R.string.saved_token_key), "");
            long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);
            Call<List<AvailableDevice>> cldc = zalvoVelApi.listAvailableDevices(accessToken, userId,
                    connectionDevice.id);
            cldc.enqueue(availableDevicesCallback);
        }
    }

    @Override
    public void onFinish() {
        if (connectionDevice != null) {
            listener.showProgress(getString(R.string.removal_progress_msg), 1);
            SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String accessToken = sharedPref.getString(getString(R.string.saved_token_key), "");
            long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);

            Call<Void> dc = zalvoVelApi.removeZalvoVel(accessToken, userId, connectionDevice.id);
            dc.enqueue(removeHubCallback);
        }
    }

    @Override
    public void onRemoveDevice(long deviceId) {
        listener.showProgress(getString(R.string.removal_msg), 1);
        SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String accessToken = sharedPref.getString(getString(R.string.saved_token_key), "");
        long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);

        Call<Void> rdc = devicesApi.unclaimDevice(accessToken, userId, connectionDevice.id, deviceId);
        rdc.enqueue(unclaimDeviceCallback);
    }

    @Override
    public void onRenameDevice(long deviceId, String newName) {
        listener.showProgress(getString(R.string.updating_progress_message), 1);
        SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String accessToken = sharedPref.getString(getString(R.string.saved_token_key), "");
        long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);
        // The new name goes out unchanged as the request body, labelled as JSON; nothing here
        // wraps or escapes it.
        MediaType mt = MediaType.parse("application/json");
        RequestBody rb = RequestBody.create(mt, newName);
        Call<Void> ldc = devicesApi.updateDevice(accessToken, userId, connectionDevice.id, deviceId, rb);
        // The rename reply goes through the unclaim callback: 204 means success, and both lists
        // reload.
        ldc.enqueue(unclaimDeviceCallback);
    }

    @Override
    public void onConnectDevice(String deviceSerialNumber) {
        listener.showProgress(getString(R.string.connecting_msg), 1);
        SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String accessToken = sharedPref.getString(getString(R.string.saved_token_key), "");
        long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);
        Call<ClaimedDevice> edc = devicesApi.claimDevice(accessToken, userId, connectionDevice.id,
                deviceSerialNumber);
        edc.enqueue(claimDeviceCallback);
    }
}
