/*
 * Runs a hub's sensor onboarding screen: it sends device requests for the hub held in a
 * HubSetupFragment session and routes the replies into a SensorListFragment that it places on the
 * back stack. Each request reads the auth token and user id from shared preferences, is sent
 * asynchronously, and lands in one of four callback objects created once in onCreate. List replies
 * are cached on the session and pushed to the sensor list if one is registered under its tag.
 * Claim, update and unclaim replies close the loading message, refresh both lists and move the
 * sensor list's add flow forward. The host activity supplies the OnboardListener used for messages
 * and errors.
 */
package app.onboard2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.DevicesAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.AvailableDevice;
import com.talvivan.myacurite.model.ClaimedDevice;
import com.talvivan.myacurite.onboard.HubSetupFragment;

import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import onboarding.OnboardListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnboardFragment extends Fragment implements SensorListFragment.SensorListListener {
    /**
     * Found by tag in onCreate and read for the hub id by every request; it also keeps the last
     * lists received so the sensor list can redraw them when its view is rebuilt.
     */
    private HubSetupFragment session;
    private ZalvoVelAPI zalvoVelApi;
    private DevicesAPI devicesApi;
    /**
     * The host activity, cast in onAttach; every callback checks it for null before reporting a
     * message, error or end of loading.
     */
    private OnboardListener listener;
    private AvailableDevicesCallback availableCallback;
    private ClaimedDevicesCallback claimedCallback;
    private UnclaimCallback unclaimCallback;
    private ClaimCallback claimCallback;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement OnboardListener, otherwise attaching fails at once with
        // a RuntimeException.
        if (context instanceof OnboardListener) {
            listener = (OnboardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnboardListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        zalvoVelApi = RetrofitFactory.getZalvoVelApi(getContext());
        devicesApi = RetrofitFactory.getDevicesApi(getContext());

        // get connection data
        final FragmentManager fragmentManager =
                requireActivity().getSupportFragmentManager();
        // A HubSetupFragment must already be registered under hub_setup_tag, because every request
        // below calls session.getHubId().
        session = (HubSetupFragment) fragmentManager.
                findFragmentByTag(getString(R.string.hub_setup_tag));

        // Each callback is created once and reused for every request of its kind, so replies to
        // repeated requests all go through the same handler.
        availableCallback = new AvailableDevicesCallback();
        claimedCallback = new ClaimedDevicesCallback();

        unclaimCallback = new UnclaimCallback();
        claimCallback = new ClaimCallback();

        // Both lists are requested before the sensor list fragment is added. Each reply looks the
        // fragment up by tag when it arrives; if it is missing, the result is only cached on the
        // session.
        loadAvailableDevices();
        loadClaimedDevices();

        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // list fragment and its back stack itself.
        if (savedInstanceState == null) {
            final SensorListFragment sensorListFragment = new SensorListFragment();
            // The back stack name "ADD_SENSOR" is what SensorListFragment pops back to when its
            // settings form is saved or cancelled.
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_content2, sensorListFragment, getString(R.string.sensor_tag))
                    .addToBackStack("ADD_SENSOR")
                    .commit();
        }
    }



    // -----------------------
    //  Interface Overrides
    // -----------------------
    @Override
    public void loadClaimedDevices() {
        final SharedPreferences sharedPreferences = requireActivity().
                getSharedPreferences(getString(R.string.baseline_data), Context.MODE_PRIVATE);

        // If nothing is stored, the request is sent with an empty token and user id 0; the same
        // lookup is repeated in each request method below.
        final String authToken =
                sharedPreferences.getString(getString(R.string.jwt_value), "");
        final long userId =
                sharedPreferences.getLong(getString(R.string.user_id), 0);

        // The reply is handled asynchronously by ClaimedDevicesCallback, which caches it on the
        // session and redraws the connected list.
        zalvoVelApi.listUserDevices(authToken, userId, session.getHubId())
                .enqueue(claimedCallback);
    }

    @Override
    public void loadAvailableDevices() {
        final SharedPreferences sharedPreferences = requireActivity().
                getSharedPreferences(getString(R.string.baseline_data), Context.MODE_PRIVATE);

        final String authToken =
                sharedPreferences.getString(getString(R.string.jwt_value), "");
        final long userId =
                sharedPreferences.getLong(getString(R.string.user_id), 0);

        // The reply is handled by AvailableDevicesCallback, which also restores the add button
        // that startOnboarding hid behind a spinner.
        zalvoVelApi.listAvailableDevices(authToken, userId, session.getHubId())
                .enqueue(availableCallback);
    }

    @Override
    public void unclaimDevice(long id) {
        // This loading message stays up until UnclaimCallback calls hideLoading on either success
        // or failure.
        listener.showMessage(getString(R.string.unclaiming_sensor_msg), 1);

        final SharedPreferences sharedPreferences = requireActivity().
                getSharedPreferences(getString(R.string.baseline_data), Context.MODE_PRIVATE);

        final String authToken =
                sharedPreferences.getString(getString(R.string.jwt_value), "");
        final long userId =
                sharedPreferences.getLong(getString(R.string.user_id), 0);

        devicesApi.unclaimDevice(authToken, userId, session.getHubId(), id)
                .enqueue(unclaimCallback);
    }

    @Override
    public void updateDevice(long id, String name) {
        listener.showMessage(getString(R.string.updating_sensor_msg), 1);

        final SharedPreferences sharedPreferences = requireActivity().
                getSharedPreferences(getString(R.string.baseline_data), Context.MODE_PRIVATE);

        final String authToken =
                sharedPreferences.getString(getString(R.string.jwt_value), "");
        final long userId =
                sharedPreferences.getLong(getString(R.string.user_id), 0);

        // The new name is sent unchanged as the whole request body, labelled as JSON.
        final MediaType mediaType = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(mediaType, name);

        // The reply goes to the same callback as unclaiming, so a 204 reply reloads both lists and
        // finishes a pending add, which is how a saved new sensor reaches the completion dialog.
        devicesApi.updateDevice(authToken, userId, session.getHubId(), id, body)
                .enqueue(unclaimCallback);
    }

    @Override
    public void claimDevice(String key) {
        listener.showMessage(getString(R.string.detecting_sensors_msg), 1);

        final SharedPreferences sharedPreferences = requireActivity().
                getSharedPreferences(getString(R.string.baseline_data), Context.MODE_PRIVATE);

        final String authToken =
                sharedPreferences.getString(getString(R.string.jwt_value), "");
        final long userId =
                sharedPreferences.getLong(getString(R.string.user_id), 0);

        // ClaimCallback handles the reply and, on 200, opens the settings form for the newly
        // claimed device.
        devicesApi.claimDevice(authToken, userId, session.getHubId(), key)
                .enqueue(claimCallback);
    }



    // -----------------------
    //  Class Definitions
    // -----------------------
    private class AvailableDevicesCallback implements Callback<List<AvailableDevice>> {
        @Override
        public void onResponse(Call<List<AvailableDevice>> call,
                               Response<List<AvailableDevice>> response) {
            // The reply can arrive after this fragment has been detached; getString and the
            // fragment manager lookup need it attached, so a late reply is dropped.
            if (isAdded() && getActivity() != null) {
                SensorListFragment sensorListFragment =
                        (SensorListFragment) getActivity()
                                .getSupportFragmentManager()
                                .findFragmentByTag(getString(R.string.sensor_tag));

                // Only 200 counts as success; any other code, including other 2xx codes, is
                // reported as an error.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    if (listener != null) {
                        listener.showError(
                                ErrorHandler.parseErrorMessage(getContext(), response));

                        // The add button is restored on every outcome, so the spinner shown by
                        // startOnboarding never stays up after a reply or failure.
                        if (sensorListFragment != null) {
                            sensorListFragment.showAddButton();
                        }
                    }
                } else {
                    // Cached first so a sensor list view built later can show these devices
                    // without a new request.
                    if (session != null) {
                        session.setAvailableDevices(response.body());
                    }

                    if (sensorListFragment != null) {
                        sensorListFragment.showAddButton();
                        sensorListFragment.showAvailableDevices(response.body());
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<List<AvailableDevice>> call, Throwable t) {
            // Unlike onResponse, no isAdded check is made; getActivity being non-null is the only
            // guard before the tag lookup.
            if (listener != null && getActivity() != null) {
                listener.showError(t.getMessage());

                SensorListFragment sensorListFragment =
                        (SensorListFragment) getActivity()
                                .getSupportFragmentManager()
                                .findFragmentByTag(getString(R.string.sensor_tag));

                if (sensorListFragment != null) {
                    sensorListFragment.showAddButton();
                }
            }
        }
    }

    private class ClaimedDevicesCallback implements Callback<List<ClaimedDevice>> {
        @Override
        public void onResponse(Call<List<ClaimedDevice>> call,
                               Response<List<ClaimedDevice>> response) {
            if (isAdded() && getActivity() != null) {
                SensorListFragment sensorListFragment =
                        (SensorListFragment) getActivity()
                                .getSupportFragmentManager()
                                .findFragmentByTag(getString(R.string.sensor_tag));

                // An error reply leaves the connected list as it was.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    if (listener != null) {
                        listener.showError(
                                ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {
                    if (session != null) {
                        session.setClaimedDevices(response.body());
                    }

                    if (sensorListFragment != null) {
                        sensorListFragment.showClaimedDevices(response.body());
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<List<ClaimedDevice>> call, Throwable t) {
            // A network failure only reports the error; the connected list and cache are left
            // unchanged.
            if (listener != null) {
                listener.showError(t.getMessage());
            }
        }
    }

    private class UnclaimCallback implements Callback<Void> {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            // Loading is hidden before the attachment check, so the message shown by unclaimDevice
            // or updateDevice closes even if the reply arrives after detaching.
            if (listener != null) {
                listener.hideLoading();
            }

            if (isAdded() && getActivity() != null) {
                // The unclaim and update calls return no body, so success is exactly 204; even 200
                // is reported as an error.
                if (response.code() != HttpURLConnection.HTTP_NO_CONTENT) {
                    if (listener != null) {
                        listener.showError(
                                ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {
                    // Both lists are reloaded because unclaiming moves a device from connected
                    // back to available.
                    loadClaimedDevices();
                    loadAvailableDevices();

                    final SensorListFragment sensorListFragment =
                            (SensorListFragment) getActivity()
                                    .getSupportFragmentManager()
                                    .findFragmentByTag(getString(R.string.sensor_tag));

                    if (sensorListFragment != null) {
                        // After a saved new sensor this triggers the completion dialog; after a
                        // cancel the pending flag is already cleared, so nothing is shown.
                        sensorListFragment.finishPendingAdd();
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            if (listener != null) {
                listener.hideLoading();
                listener.showError(t.getMessage());
            }
        }
    }

    private class ClaimCallback implements Callback<ClaimedDevice> {
        @Override
        public void onResponse(Call<ClaimedDevice> call,
                               Response<ClaimedDevice> response) {
            // Closes the loading message shown by claimDevice before anything else, for the same
            // reason as in UnclaimCallback.
            if (listener != null) {
                listener.hideLoading();
            }

            if (isAdded() && getActivity() != null) {
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    if (listener != null) {
                        listener.showError(
                                ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {
                    // A successful claim moves the device from available to connected, so both
                    // lists are refetched.
                    loadAvailableDevices();
                    loadClaimedDevices();

                    final SensorListFragment sensorListFragment =
                            (SensorListFragment) getActivity()
                                    .getSupportFragmentManager()
                                    .findFragmentByTag(getString(R.string.sensor_tag));

                    // Also checks isAdded, because the form is started through the list fragment's
                    // own activity and resources.
                    if (sensorListFragment != null
                            && sensorListFragment.isAdded()) {
                        sensorListFragment.showNewSensorSettings(response.body());
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<ClaimedDevice> call, Throwable t) {
            if (listener != null) {
                listener.hideLoading();
                listener.showError(t.getMessage());
            }
        }
    }
}
