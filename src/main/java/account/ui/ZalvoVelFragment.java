/*
 * Runs the settings step that adds a new hub or edits an existing one, using the settings fragment
 * found by tag as shared state (`hubState`). `onCreate` fills that state from the stored device
 * and then shows one of two forms in the settings container. If measurements are already loaded,
 * it shows an asset form. Otherwise it shows a registration form. The listener methods turn form
 * results into network calls, or go straight to the location step when nothing changed. The two
 * callbacks end the host's progress step, copy returned ids into `hubState`, and add a
 * `ZalvoVelLocationFragment` by tag without a container to continue setup. `hostListener` is set
 * in `onAttach` and cleared in `onDestroyView`, so the network callbacks check it for null first.
 */
package account.ui;

import app.hub.location.ZalvoVelEditFragment;
import app.registration.ui.AssetFormFragment;
import app.registration.ui.RegistrationFragment;
import app.styleables.HostCallbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.LocationSetupFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.HubRequest;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZalvoVelFragment extends ZalvoVelEditFragment
        implements RegistrationFragment.RegistrationListener, AssetFormFragment.AssetFormListener {

    /**
     * Handles the create-device response. It is made in `onCreate` and handed out through
     * `getConnectionCallback`.
     */
    private AddHubCallback deviceCallback;
    private HubUpdateCallback updateCallback;
    /**
     * Shared state looked up by tag in `onCreate`. It holds the account, hub and device ids, the
     * address and the stored device. `getHub` also returns it as the hub state.
     */
    private AccountFragment hubState;
    private HostCallbacks hostListener;
    private ZalvoVelAPI zalvoVelApi4;

    /**
     * Copies a device into `hubState`: the device id as account id, the asset id as hub id, and
     * the asset name as location code. A null device changes nothing. A device without an asset
     * still stores an empty address, and the hub id and location code keep their old values.
     */
    private void applyDevice(ConnectionDevice device) {
        if (device != null) {
            hubState.setAccountId(device.id);
            // Built before the asset check, so any non-null device leaves `hubState` with a
            // non-null address, even if every field is empty.
            Address address = new Address(Locale.getDefault());
            if (device.asset != null) {
                hubState.setHubId(device.asset.id);
                hubState.setLocationCode(device.asset.name);
                address.setAddressLine(0, device.asset.streetAddressOne);
                address.setAddressLine(1, device.asset.streetAddressTwo);
                address.setLocality(device.asset.city);
                address.setAdminArea(device.asset.state);
                address.setCountryCode(device.asset.countryCode);
                address.setPostalCode(device.asset.zip);
            }
            if (device.pressureSensor != null) {
                hubState.setDeviceId(device.pressureSensor.id);
            }
            hubState.setAddress(address);
        }
    }

    /**
     * Returns null before `onCreate` has run, because the callback is only created there.
     */
    @Override
    protected Callback<ConnectionDevice> getConnectionCallback() {
        return deviceCallback;
    }

    @Override
    public void saveAsset(String serialNumber, String postalCode, String streetLine, String city) {
        if (hubState != null) {
            if (hubState.getConnectionDevice() == null ||
                    hubState.getConnectionDevice().asset == null ||
                    (hubState.getConnectionDevice().asset.name != null &&
                            !hubState.getConnectionDevice().asset.name.equalsIgnoreCase(serialNumber)) ||
                    (hubState.getAddress() != null && hubState.getAddress().getPostalCode() != null &&
                            !hubState.getAddress().getPostalCode().equalsIgnoreCase(postalCode))) {
                // Name or postal code changed, so update the hub
                onSubmitted(serialNumber, hubState.getLocationName(),
                        postalCode, streetLine, city);
                // Keep the stored postal code in sync with the submitted one
                if (hubState.getAddress() != null && hubState.getAddress().getPostalCode() != null &&
                            !hubState.getAddress().getPostalCode().equalsIgnoreCase(postalCode)) {
                    hubState.getAddress().setPostalCode(postalCode);
                }
            } else {
                // Unchanged values skip the update and start the location step directly, in
                // settings mode.
                ZalvoVelLocationFragment hubFragment = new ZalvoVelLocationFragment();
                hubFragment.enableFromSettings();
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .add(hubFragment, getString(R.string.fragment_name_smart_hub_setup))
                        .commit();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof HostCallbacks) {
            hostListener = (HostCallbacks) context;
        } else if (getActivity() instanceof MyAcuRiteActivity) {
            ((MyAcuRiteActivity) getActivity()).restoreFromPreferences();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        hubState = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_name_settings));
        // Clears any earlier address. With measurements loaded, `applyDevice` rebuilds it below.
        // Otherwise it stays null.
        hubState.setAddress(null);
        zalvoVelApi4 = RetrofitFactory.getZalvoVelApi(getContext());
        deviceCallback = new AddHubCallback();
        updateCallback = new HubUpdateCallback();
        if (hubState.isMeasurementsLoaded()) {
            AssetFormFragment formFragment = new AssetFormFragment();
            // Runs on restore too, so the ids and address come back even when the form is not
            // re-added.
            applyDevice(hubState.getConnectionDevice());
            if (savedInstanceState == null) {
                requireActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_settings_container, formFragment, getString(R.string.fragment_name_settings_asset))
                        .addToBackStack("SMART_HUB_NAME")
                        .commit();
            }
        } else if (savedInstanceState == null) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_settings_container, new RegistrationFragment(), getString(R.string.fragment_name_add_hub))
                    .addToBackStack("ADD_SMART_HUB")
                    .commit();
        }
    }

    @Override
    public void onPhoneEdited() {
        pendingLocationLookup = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later responses then skip the host calls guarded by null checks.
        hostListener = null;
    }

    @Override
    public ConnectionDevice getDevice() {
        if (hubState != null) return hubState.getConnectionDevice();
        return null;
    }

    @Override
    public void setOneMinuteRefresh(boolean oneMinuteEnabled) {
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
        String tokenPrefix = prefs.getString(getString(R.string.pref_token_prefix), "");
        long userId = prefs.getLong(getString(R.string.pref_user_id), 0L);
        if (hostListener != null) {
            hostListener.showProgress(getString(R.string.progress_updating_hub), 1);
        }
        HubRequest request = new HubRequest(oneMinuteEnabled, getHub().getHubId());
        zalvoVelApi4.updateZalvoVel(tokenPrefix, userId, getHub().getAccountId(), request).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (hostListener != null) {
                    hostListener.onProgressStepDone();
                }
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (hostListener != null) {
                   hostListener.onProgressStepDone();
                }
                // The response can arrive after the fragment is detached. `getContext` and the
                // error parsing need it attached.
                if (getActivity() != null && isAdded()) {
                    if (response.code() != 204 && hostListener != null) {
                        hostListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                }
            }
        });
    }

    @Override
    protected void resetLookupState() {
        hostListener.onProgressStepDone();
    }

    @Override
    protected LocationSetupFragment getHub() {
        return hubState;
    }

    @Override
    protected Callback<Void> getUpdateCallback() {
        return updateCallback;
    }

    @Override
    protected void showProgress(String message) {
        hostListener.showProgress(message, 1);
    }

    @Override
    protected void completeWithoutChange() {

    }

    /**
     * Only a 201 counts as a created device. On success, the body becomes the stored device and
     * its ids fill `hubState`. A widget update is scheduled, and the location step starts in
     * first-time mode because `enableFromSettings` is not called.
     */
    private class AddHubCallback implements Callback<ConnectionDevice> {
        @Override
        public void onFailure(Call<ConnectionDevice> call, Throwable t) {
            if (hostListener != null) {
                hostListener.onProgressStepDone();
                hostListener.showSnackbarMessage(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<ConnectionDevice> call, Response<ConnectionDevice> response) {
            // The progress step ends even when the fragment is detached, so the host indicator
            // does not stay up.
            if (hostListener != null) {
                hostListener.onProgressStepDone();
            }
            if (isAdded() && getActivity() != null) {
                if (response.code() != 201) {
                    if (hostListener != null) {
                        hostListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {
                    if (hubState != null) {
                        hubState.setMeasurementsLoaded(true);
                        hubState.setConnectionDevice(response.body());
                        Log.i(getString(R.string.log_tag_api_response),
                                "Added new zalvovel: " + response.body().id);
                        hubState.setAccountId(response.body().id);
                        hubState.setDeviceId(response.body().pressureSensor.id);
                        hubState.setHubId(response.body().asset.id);
                    }
                    if (hostListener != null) {
                        hostListener.scheduleWidgetUpdate();
                    }

                    ZalvoVelLocationFragment hubFragment = new ZalvoVelLocationFragment();
                    // `commitAllowingStateLoss` lets the step start even if the response arrives
                    // after the activity saved its state.
                    getActivity().getSupportFragmentManager().beginTransaction().add(hubFragment, getString(R.string.fragment_name_smart_hub_setup)).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Handles the edit update. Success is a 204. Unlike `AddHubCallback`, it changes no state and
     * starts the location step in settings mode.
     */
    private class HubUpdateCallback implements Callback<Void> {
        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            if (hostListener != null) {
                hostListener.onProgressStepDone();
                hostListener.showSnackbarMessage(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (hostListener != null) {
                hostListener.onProgressStepDone();
            }
            if (isAdded() && getActivity() != null) {
                if (response.code() != 204) {
                    if (hostListener != null) {
                        hostListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {
                    if (hostListener != null) {
                        hostListener.scheduleWidgetUpdate();
                    }
                    ZalvoVelLocationFragment hubFragment = new ZalvoVelLocationFragment();
                    hubFragment.enableFromSettings();
                    getActivity().getSupportFragmentManager().beginTransaction().add(hubFragment, getString(R.string.fragment_name_smart_hub_setup)).commitAllowingStateLoss();
                }
            }
        }
    }
}
