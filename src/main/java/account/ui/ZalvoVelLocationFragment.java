/*
 * Drives the address, elevation and pressure steps of hub setup as a container-less fragment that
 * swaps step forms into the settings container. `onCreate` shows an address form filled from the
 * shared settings state. When a response arrives, the next step depends on which form the
 * container holds. After a successful update, the address form leads to an elevation lookup, the
 * elevation form leads to pressure settings, and the pressure form leads to a device fetch. That
 * fetch either looks up elevation again or ends setup by resetting the shared state and the back
 * stack. `fromSettings` must be set before `onCreate`. It decides whether a looked-up elevation is
 * shown for editing or saved straight away.
 */
package account.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.hub.location.LocationLookupFragment;
import app.registration.ui.ElevationEditFragment;
import app.registration.ui.LocationEditFragment;
import app.registration.ui.PressureSensorFragment;
import app.styleables.HostCallbacks;

import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.LocationSetupFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.Elevation;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.MarAPI;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.Country;
import com.talvivan.myacurite.model.HubRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZalvoVelLocationFragment extends LocationLookupFragment implements ElevationEditFragment.ElevationListener {

    private ZalvoVelAPI zalvoVelApi5;
    private MarAPI marApi;
    private SettingsUpdateCallback updateCallback;
    private DeviceCallback deviceCallback;
    private AccountFragment hubState;
    /**
     * Read by `onCreate`, so `enableFromSettings` only affects the address form if it is called
     * before the fragment is added. It is also passed to each pressure form and read by
     * `ElevationCallback`.
     */
    private boolean fromSettings = false;
    private ElevationCallback elevationCallback;
    private HostCallbacks hostListener;

    /**
     * Package-private. `ZalvoVelFragment` calls it just before adding this fragment from the edit
     * paths.
     */
    void enableFromSettings() {
        fromSettings = true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Without a `HostCallbacks` context, `hostListener` stays null and only the host
        // activity's preferences are restored.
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
        updateCallback = new SettingsUpdateCallback();
        deviceCallback = new DeviceCallback();
        elevationCallback = new ElevationCallback();
        zalvoVelApi5 = RetrofitFactory.getZalvoVelApi(getContext());
        marApi = RetrofitFactory.getMarAPI(getContext());
        hubState = (AccountFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.fragment_name_settings));
        String countryName = "";
        if (hubState != null && hubState.getAddress() != null) {
            for (Country country : hubState.getCountries()) {
                if (country.getCode().equalsIgnoreCase(hubState.getAddress().getCountryCode())) {
                    countryName = country.getName();
                    break;
                }
            }
        }

        // A restored fragment finds the form already back in the container.
        if (savedInstanceState != null) {
            return;
        }
        if (hubState != null && hubState.getAddress() != null) {
            LocationEditFragment locationFragment = LocationEditFragment.newInstance(requireContext(),
                    hubState.getAddress().getAddressLine(0), hubState.getAddress().getAddressLine(1),
                    hubState.getAddress().getLocality(), hubState.getAddress().getAdminArea(),
                    hubState.getAddress().getPostalCode(), countryName, fromSettings);
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_settings_container,
                            locationFragment,
                            getString(R.string.fragment_name_location))
                    .addToBackStack("SMART_HUB_ADDRESS")
                    .commitAllowingStateLoss();
        } else {
            // With no state or no address, every field starts blank, and the country name is "" as
            // well.
            LocationEditFragment locationFragment = LocationEditFragment.newInstance(requireContext(),
                    "", "", "", "",
                    "", countryName, fromSettings);
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_settings_container,
                            locationFragment,
                            getString(R.string.fragment_name_location))
                    .addToBackStack("SMART_HUB_ADDRESS")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onElevationSubmit(double elevation, long timeZoneOffsetSecs, String timeZoneId) {
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
        boolean metric = prefs.getBoolean(getString(R.string.pref_metric), false);
        double asset = hubState.getConnectionDevice().asset.getElevationFeet();
        if (metric) asset = hubState.getConnectionDevice().asset.getElevationMeters();
        // This is exact double equality, with the time zone compared ignoring case. A value that
        // differs only by rounding is treated as a change.
        if (asset == elevation && timeZoneId.equalsIgnoreCase(hubState.getConnectionDevice().asset.timezone)) {
            // Elevation and time zone unchanged: go on to the pressure settings
            PressureSensorFragment pressureSensorFragment = PressureSensorFragment.newInstance(fromSettings);
            pressureSensorFragment.setDevice(hubState.getConnectionDevice());
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_settings_container, pressureSensorFragment, getString(R.string.fragment_name_settings_pressure_sensor))
                    .addToBackStack("PRESSURE_SETTINGS")
                    .commitAllowingStateLoss();
            return;
        }
        String tokenPrefix = prefs.getString(getString(R.string.pref_token_prefix), "");
        long userId = prefs.getLong(getString(R.string.pref_user_id), 0L);
        if (hostListener != null) {
            hostListener.showProgress(getString(R.string.progress_updating_hub), 1);
        }
        HubRequest request;
        if (timeZoneId.equalsIgnoreCase(hubState.getConnectionDevice().asset.timezone)) {
            // When only the elevation changed, the offset is sent as -1L, the same value the
            // lookup path in `ElevationCallback` sends.
            timeZoneOffsetSecs = -1L;
        }
        request = new HubRequest(elevation, timeZoneOffsetSecs, getHub().getHubId());
        zalvoVelApi5.updateZalvoVel(tokenPrefix,  userId, getHub().getAccountId(), request).enqueue(updateCallback);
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
    public void onValueSaved(boolean useAdjusted, double adjustments) {
        ConnectionDevice.PressureSensor sensor = hubState.getConnectionDevice().pressureSensor;
        if (sensor.useAdjustedPressure != useAdjusted || adjustments != sensor.adjustment) {
            super.onValueSaved(useAdjusted, adjustments);
        } else {
            if (isAdded() && getActivity() != null) {
                SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
                String tokenPrefix = prefs.getString(getString(R.string.pref_token_prefix), "");
                long userId = prefs.getLong(getString(R.string.pref_user_id), 0L);
                // `DeviceCallback` takes its finishing branch unless the container holds the
                // address form.
                zalvoVelApi5.getZalvoVel(tokenPrefix, userId, hubState.getConnectionDevice().id).enqueue(deviceCallback);
            }
         }
    }

    @Override
    protected void saveLocation(String name, String code) {
    }

    @Override
    protected void showProgress(String message) {
        hostListener.showProgress(message, 1);
    }

    @Override
    protected void completeWithoutChange() {
        SharedPreferences prefs = requireActivity().getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
        boolean metric = prefs.getBoolean(getString(R.string.pref_metric), false);
        if (hubState != null) {
            double elevation = hubState.getConnectionDevice().asset.getElevationFeet();
            if (metric) {
                elevation = hubState.getConnectionDevice().asset.getElevationMeters();
            }
            ElevationEditFragment elevationFragment = ElevationEditFragment.newInstance(requireContext(), String.valueOf(elevation),
                    hubState.getConnectionDevice().asset.timezone, metric, false);
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_settings_container, elevationFragment, getString(R.string.fragment_name_settings_elevation))
                    .addToBackStack("ELEVATION_SETTINGS")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Handles a fetched device. A transport failure is ignored: no progress step ends and no
     * message is shown. A response is acted on only while a fragment sits in the settings
     * container, and its type picks the branch.
     */
    private class DeviceCallback implements Callback<ConnectionDevice> {

        @Override
        public void onFailure(Call<ConnectionDevice> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<ConnectionDevice> call, Response<ConnectionDevice> response) {
            if (isAdded() && getActivity() != null) {
                Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_settings_container);
                if (frag != null && frag.isAdded()) {
                    // Location was edited: look up the elevation for the address
                    if (frag instanceof LocationEditFragment) {
                        // A non-200 code is only logged here. An empty body keeps the stored
                        // device and the lookup still runs.
                        if (response.code() != 200) {
                            Log.w(getString(R.string.log_tag_api_response), ErrorHandler.parseErrorMessage(getContext(), response));
                        }
                        ConnectionDevice device = response.body();
                        // Keep the stored device in sync with the response
                        if (hubState != null && device != null) hubState.setConnectionDevice(device);
                        // Both this branch and `SettingsUpdateCallback` compute units the same
                        // way: the defaults 1 and 2 apply when the preferences are missing, and
                        // the metric setting picks which one is used.
                        SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
                        String tokenPrefix = prefs.getString(getString(R.string.pref_token_prefix), "");
                        int units = prefs.getInt(getString(R.string.pref_units), 1);
                        if (prefs.getBoolean(getString(R.string.pref_metric), false)) {
                            units = prefs.getInt(getString(R.string.pref_units_metric), 2);
                        }
                        // Street, city and admin area come from `hubState` getters. Postal code
                        // and country code come from its stored address.
                        marApi.getElevation(tokenPrefix, hubState.getStreetLine(),
                                hubState.getCity(), hubState.getAdminArea(),
                                hubState.getAddress().getPostalCode(),
                                hubState.getAddress().getCountryCode(),
                                units).enqueue(elevationCallback);
                    } else {
                        // Otherwise finish the setup and reset the navigation state
                        if (response.code() != 200) {
                            if (hostListener != null) {
                                hostListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                            }
                        } else {
                            if (isAdded() && getActivity() != null) {
                                ConnectionDevice device = response.body();
                                // Stores the device, then clears the loaded flag, address and ids
                                // to -1. After this, `ZalvoVelFragment.onCreate` shows the
                                // registration form again, because `isMeasurementsLoaded` is
                                // false.
                                if (hubState != null) {
                                    hubState.setConnectionDevice(device);
                                    hubState.setMeasurementsLoaded(false);
                                    hubState.setAddress(null);
                                    hubState.setAccountId(-1);
                                    hubState.setDeviceId(-1);
                                }
                                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                                Fragment fragment = supportFragmentManager.findFragmentByTag(getString(R.string.fragment_name_device_summary));
                                if (fragment != null) {
                                    supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                                }
                                if (supportFragmentManager.findFragmentByTag(getString(R.string.fragment_name_device_setup)) != null) {
                                    // Pop back to the saved back stack entry
                                    try {
                                        // A flag of 0 pops the entries above the named one and
                                        // keeps the named entry itself. A pop the fragment manager
                                        // refuses with `IllegalStateException` is only logged.
                                        supportFragmentManager.popBackStack(getString(R.string.back_stack_device_setup), 0);
                                    } catch (IllegalStateException ex) {
                                        Log.w(getString(R.string.log_tag_api_response), "Unable to pop back stack state already stored.");
                                    }
                                } else {
                                    try {
                                        // A null name with the inclusive flag pops every back
                                        // stack entry. The device list is then removed and added
                                        // fresh, without a container.
                                        supportFragmentManager.popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    } catch (IllegalStateException ex) {
                                        Log.w(getString(R.string.log_tag_api_response), "Unable to clear back stack activity saved state.");
                                    }
                                    Fragment deviceList = supportFragmentManager.findFragmentByTag(getString(R.string.fragment_name_device_list));
                                    if (deviceList != null) {
                                        supportFragmentManager.beginTransaction().remove(deviceList).commitAllowingStateLoss();
                                    }
                                    DeviceListFragment listFragment = DeviceListFragment.newInstance(true);
                                    supportFragmentManager.beginTransaction().add(listFragment, getString(R.string.fragment_name_device_list)).commitAllowingStateLoss();
                                }

                                if (isAdded()) {
                                    // Remove the smart hub setup fragment
                                    Fragment zalvoVelFragment = supportFragmentManager.findFragmentByTag(getString(R.string.fragment_name_smart_hub_setup));
                                    if (zalvoVelFragment != null) {
                                        supportFragmentManager.beginTransaction().remove(zalvoVelFragment).commitAllowingStateLoss();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles an elevation lookup. A transport failure only ends the progress step. A non-200 code
     * shows a message but still goes on to use any body.
     */
    private class ElevationCallback implements Callback<Elevation> {

        @Override
        public void onFailure(Call<Elevation> call, Throwable t) {
            if (hostListener != null) {
                hostListener.onProgressStepDone();
            }
        }

        @Override
        public void onResponse(Call<Elevation> call, Response<Elevation> response) {
            if (hostListener != null && getActivity() != null && isAdded()) {
                if (hostListener != null && response.code() != 200) {
                    // Tell the user the elevation lookup failed
                    hostListener.showSnackbarMessage(getString(R.string.lookup_failed_to_find_elevation));
                }
                SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
                boolean metric = prefs.getBoolean(getString(R.string.pref_metric), false);
                if (hubState != null) {
                    // The stored elevation is read in the user's unit so it can be compared with
                    // the lookup result.
                    double elevation = hubState.getConnectionDevice().asset.getElevationFeet();
                    boolean changed;
                    if (metric) {
                        elevation = hubState.getConnectionDevice().asset.getElevationMeters();
                    }
                    changed = false;
                    // With a body and no settings mode, the step stays open here and is ended by
                    // the nested update callback below.
                    if (response.body() == null || fromSettings) hostListener.onProgressStepDone();
                    if (response.body() != null ) {
                        if (fromSettings) {
                            // Navigate to the elevation view to show the result
                            if (Math.abs(elevation - response.body().elevation) > 0.01) changed = true;
                            ElevationEditFragment elevationFragment = ElevationEditFragment.newInstance(requireContext(),
                                    String.valueOf(response.body().elevation),
                                    hubState.getConnectionDevice().asset.timezone, metric, changed);
                            requireActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_settings_container, elevationFragment, getString(R.string.fragment_name_settings_elevation))
                                    .addToBackStack("ELEVATION_SETTINGS")
                                    .commitAllowingStateLoss();
                        } else {
                            // Save lookup result to backend and navigate to next view
                            String tokenPrefix = prefs.getString(getString(R.string.pref_token_prefix), "");
                            long userId = prefs.getLong(getString(R.string.pref_user_id), 0L);
                            HubRequest request;
                            if (hubState != null) {
                                // Only the looked-up elevation is saved. An offset of -1L is sent
                                // as when the time zone is unchanged.
                                request = new HubRequest(response.body().elevation, -1L, getHub().getHubId());
                                // Both outcomes end the step and move on to the pressure form; the
                                // response code is not checked here.
                                zalvoVelApi5.updateZalvoVel(tokenPrefix, userId, getHub().getAccountId(), request).enqueue(new Callback<Void>() {
                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {
                                        if (hostListener != null) {
                                            hostListener.onProgressStepDone();
                                        }
                                        // If detached, it returns after ending the step, because
                                        // navigating needs an attached activity.
                                        if (getActivity() == null || !isAdded()) return;
                                        PressureSensorFragment pressureSensorFragment = PressureSensorFragment.newInstance(fromSettings);
                                        pressureSensorFragment.setDevice(hubState.getConnectionDevice());
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.frame_settings_container, pressureSensorFragment, getString(R.string.fragment_name_settings_pressure_sensor))
                                                .addToBackStack("PRESSURE_SETTINGS")
                                                .commitAllowingStateLoss();
                                    }

                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {
                                        if (hostListener != null) {
                                            hostListener.onProgressStepDone();
                                        }
                                        if (getActivity() == null || !isAdded()) return;
                                        PressureSensorFragment pressureSensorFragment = PressureSensorFragment.newInstance(fromSettings);
                                        pressureSensorFragment.setDevice(hubState.getConnectionDevice());
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.frame_settings_container, pressureSensorFragment, getString(R.string.fragment_name_settings_pressure_sensor))
                                                .addToBackStack("PRESSURE_SETTINGS")
                                                .commitAllowingStateLoss();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles hub updates. Success is a 204; any other code shows the parsed error. The progress
     * step always ends first. On success, with state present, it schedules a widget update and
     * picks the next step by the form in the container. The address form starts an elevation
     * lookup, the elevation form opens pressure settings, and the pressure form fetches the
     * device. Any other form does nothing.
     */
    private class SettingsUpdateCallback implements Callback<Void> {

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
            if (getActivity() != null && isAdded()) {
                // Read before the status check. The form that was showing when the request was
                // sent should still be in the container, because nothing replaces it while the
                // request runs.
                Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_settings_container);
                if (response.code() != 204) {
                    if (hostListener != null) {
                        hostListener.showSnackbarMessage(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {
                    if (frag != null && hubState != null) {
                        if (frag instanceof LocationEditFragment) {
                            hostListener.scheduleWidgetUpdate();
                            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
                            String tokenPrefix = prefs.getString(getString(R.string.pref_token_prefix), "");
                            int units = prefs.getInt(getString(R.string.pref_units), 1);
                            if (prefs.getBoolean(getString(R.string.pref_metric), false)) {
                                units = prefs.getInt(getString(R.string.pref_units_metric), 2);
                            }
                            marApi.getElevation(tokenPrefix, hubState.getStreetLine(),
                                    hubState.getCity(), hubState.getAdminArea(),
                                    hubState.getAddress().getPostalCode(),
                                    hubState.getAddress().getCountryCode(),
                                    units).enqueue(elevationCallback);
                        } else if (frag instanceof ElevationEditFragment) {
                            hostListener.scheduleWidgetUpdate();
                            PressureSensorFragment pressureSensorFragment = PressureSensorFragment.newInstance(fromSettings);
                            pressureSensorFragment.setDevice(hubState.getConnectionDevice());
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_settings_container, pressureSensorFragment, getString(R.string.fragment_name_settings_pressure_sensor))
                                    .addToBackStack("PRESSURE_SETTINGS")
                                    .commitAllowingStateLoss();
                        } else if (frag instanceof PressureSensorFragment) {
                            hostListener.scheduleWidgetUpdate();
                            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.pref_user), Context.MODE_PRIVATE);
                            String tokenPrefix = prefs.getString(getString(R.string.pref_token_prefix), "");
                            long userId = prefs.getLong(getString(R.string.pref_user_id), 0L);
                            // The container holds the pressure form, so `DeviceCallback` runs its
                            // finishing branch for this response.
                            zalvoVelApi5.getZalvoVel(tokenPrefix, userId, hubState.getConnectionDevice().id).enqueue(deviceCallback);
                        }
                    }
                }
            }
        }
    }
}
