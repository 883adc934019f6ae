/*
 * Runs the hub location and elevation steps of onboarding. On first creation it swaps a
 * LocationEditFragment, filled from the shared HubSetupFragment, into onboard_container. Location
 * updates report to LocationUpdateCallback, which picks its next move from whichever fragment
 * fills the container at that time. After the edit form, it fetches the elevation from MarAPI,
 * posts it to the hub through ZalvoVelAPI and then shows the PressureSensorFragment. A later 204
 * while that screen is showing calls onFinished. Every step reads the address, ids and device from
 * the HubSetupFragment it finds by tag.
 */
package zalvovel.onboard;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.hub.location.LocationLookupFragment;
import app.registration.ui.LocationEditFragment;
import app.registration.ui.PressureSensorFragment;

import com.talvivan.myacurite.LocationSetupFragment;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.Elevation;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.MarAPI;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.HubRequest;
import com.talvivan.myacurite.onboard.HubSetupFragment;

import onboarding.OnboardListener;

public class HubElevationFragment extends LocationLookupFragment {

    private HubOnboardListener hubListener;
    private OnboardListener onboardListener;
    /**
     * Used only to post the looked-up elevation to the hub; marApi does the elevation lookup
     * itself.
     */
    private ZalvoVelAPI zalvoVelApi3;
    private ElevationCallback elevationCallback;
    private LocationUpdateCallback locationUpdateCallback;
    /**
     * Shared onboarding state found by tag in onCreate; its getters are called without a null
     * check in onCreate, the elevation request and showPressureSettings, so the tagged fragment
     * must exist.
     */
    private HubSetupFragment onboardFragment;
    private MarAPI marApi;


    public HubElevationFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both listener interfaces are required, so attaching to an activity that lacks either one
        // fails at once with a RuntimeException.
        if (context instanceof OnboardListener) {
            onboardListener = (OnboardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnboardListener");
        }
        if (context instanceof HubOnboardListener) {
            hubListener = (HubOnboardListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement HubOnboardListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        marApi = RetrofitFactory.getMarAPI(getContext());
        zalvoVelApi3 = RetrofitFactory.getZalvoVelApi(getContext());
        elevationCallback = new ElevationCallback();
        locationUpdateCallback = new LocationUpdateCallback();

        // Get the HubSetupFragment's data
        onboardFragment = (HubSetupFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_onboard_hub));

        // On recreation the fragment manager restores the edit form and its back-stack entry
        // itself, so returning here avoids pushing a second copy; the APIs and callbacks above are
        // still rebuilt because they are not saved.
        if (savedInstanceState != null) {
            return;
        }
        // Load the edit location fragment to finish setting the hub location
        LocationEditFragment editFragment = LocationEditFragment.newInstance(requireContext(),
                onboardFragment.getStreetLine(),
                "",
                onboardFragment.getCity(),
                onboardFragment.getAdminArea(),
                onboardFragment.getZipCode(),
                onboardFragment.getCountryName(),
                false);
        // The form is prefilled from the HubSetupFragment filled by ZalvoVelAddFragment, so that
        // lookup must succeed. The unit is passed empty. LocationUpdateCallback works out which
        // step is current from the fragment type in onboard_container.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.onboard_container, editFragment, getString(R.string.hub_location_label))
                .addToBackStack("SMART_HUB_LOCATION")
                .commitAllowingStateLoss();
    }

    /**
     * Left empty, so a save request from the superclass causes no action in this fragment.
     */
    @Override
    protected void saveLocation(String street, String unit) {
        // nothing to override
    }

    @Override
    protected void resetLookupState() {
        onboardListener.hideProgress();
    }

    /**
     * The message is ignored here; progress for the elevation step is shown directly through
     * onboardListener in LocationUpdateCallback.
     */
    @Override
    protected void showProgress(String message) {
        // nothing to override
    }

    /**
     * The superclass and ElevationCallback reach the shared hub state through this, for example
     * getHubId and getAccountId for the elevation update.
     */
    @Override
    protected LocationSetupFragment getHub() {
        return onboardFragment;
    }

    @Override
    protected Callback<Void> getUpdateCallback() {
        return locationUpdateCallback;
    }

    /**
     * Handles every location update this fragment triggers; the same callback serves both the
     * edit-form step and the pressure-screen step.
     */
    private class LocationUpdateCallback implements Callback<Void> {

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            // A network failure only hides progress: no error is shown and the current screen
            // stays, so the user can retry.
            if (onboardListener != null) {
                onboardListener.hideProgress();
            }
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
            }
            if (isAdded() && getActivity() != null) {
                // The container's current fragment tells the steps apart: a LocationEditFragment
                // means the address was just saved, and a PressureSensorFragment means the
                // pressure settings were.
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.onboard_container);
                // Any other status, such as 400, shows the parsed server error and stays on the
                // current screen.
                if (response.code() != 204) {// No Content
                    if (onboardListener != null) {
                        onboardListener.showError(ErrorHandler.parseErrorMessage(getContext(),
                                response));
                    }
                } else if (fragment instanceof LocationEditFragment) {

                    SharedPreferences sharedPreferences = getActivity()
                            .getSharedPreferences(getString(R.string.mar_pref), Context.MODE_PRIVATE);
                    // A missing token is sent as an empty string; the elevation is looked up in the
                    // units the user chose (imperial id defaults to 1, metric id to 2).
                    String accessToken = sharedPreferences.getString(getString(R.string.accessToken), "");
                    int elevMode = sharedPreferences.getInt(getString(R.string.elevationMode), 1);
                    if (sharedPreferences.getBoolean(getString(R.string.pref_metric), false)) {
                        elevMode = sharedPreferences.getInt(getString(R.string.pref_units_metric), 2);
                    }

                    // This progress stays up until ElevationCallback, or the hub update it starts,
                    // hides it.
                    onboardListener.showProgress(getString(R.string.retriving_elevation_data), 1);

                    // getAddress() is dereferenced here, so the address must be set by now;
                    // ZalvoVelAddFragment cleared it to null at the start.
                    marApi.getElevation(accessToken,
                            onboardFragment.getStreetLine(),
                            onboardFragment.getCity(),
                            onboardFragment.getAdminArea(),
                            onboardFragment.getAddress().getPostalCode(),
                            onboardFragment.getAddress().getCountryCode(),
                            elevMode).enqueue(elevationCallback);
                } else if (fragment instanceof PressureSensorFragment) {
                    // all done
                    if (hubListener != null) {
                        // Reached when a 204 arrives while the pressure screen pushed by
                        // showPressureSettings or completeWithoutChange fills the container;
                        // control goes back to the activity.
                        hubListener.onFinished();
                    }
                }
            }
        }
    }

    /**
     * Runs the same transaction as showPressureSettings, skipping the elevation lookup and hub
     * update.
     */
    @Override
    protected void completeWithoutChange() {
        PressureSensorFragment fragment = PressureSensorFragment.newInstance(false);
        fragment.setDevice(onboardFragment.getConnectionDevice());
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.onboard_container,
                fragment, getString(R.string.pressure_settings))
                .addToBackStack("PRESSURE_SETTINGS")
                .commitAllowingStateLoss();
    }

    /**
     * Elevation errors and network failures do not stop onboarding: like a finished hub update,
     * they move on to the pressure screen.
     */
    private class ElevationCallback implements Callback<Elevation> {
        @Override
        public void onFailure(Call<Elevation> call, Throwable t) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
            }
            showPressureSettings();
        }

        @Override
        public void onResponse(Call<Elevation> call, Response<Elevation> response) {
            if (onboardListener != null) {
                // When the fragment is detached the response is dropped with no screen change.
                if (getActivity() != null && isAdded()) {
                    // Only 200 counts as a usable elevation; the body is then read without a null
                    // check.
                    if (onboardListener != null && response.code() == 200) {
                        SharedPreferences sharedPreferences = getActivity()
                                .getSharedPreferences(getString(R.string.mar_pref), Context.MODE_PRIVATE);
                        String accessToken = sharedPreferences.getString(getString(R.string.accessToken),
                                "");
                        // The user id falls back to 0 when none is stored.
                        long userId = sharedPreferences.getLong(getString(R.string.user_id), 0);

                        if (onboardFragment != null) {
                            // The request carries the returned elevation, -1 as its second value
                            // and the hub id from the shared state.
                            HubRequest hub = new HubRequest(response.body().elevation,
                                    -1L,
                                    getHub().getHubId());

                            // The outcome of this update is not checked: success, an error status
                            // or a network failure all hide progress and show the pressure screen.
                            zalvoVelApi3.updateZalvoVel(accessToken,
                                    userId,
                                    getHub().getAccountId(),
                                    hub).enqueue(new Callback<Void>() {
                                        @Override
                                        public void onFailure(Call<Void> call, Throwable t) {
                                            if (onboardListener != null) {
                                                onboardListener.hideProgress();
                                            }
                                            showPressureSettings();
                                        }

                                        @Override
                                        public void onResponse(Call<Void> call,
                                                      Response<Void> response) {
                                            if (onboardListener != null) {
                                                onboardListener.hideProgress();
                                            }
                                            showPressureSettings();
                                        }
                            });
                        }
                    } else {
                        // Any non-200 status, for example 404, skips the hub update and goes
                        // straight to the pressure screen.
                        onboardListener.hideProgress();
                        showPressureSettings();
                    }
                }
            }
        }
    }

    /**
     * Replaces the container with the pressure form for the device stored in HubSetupFragment.
     * commitAllowingStateLoss lets this run from a network callback after the activity has saved
     * its state, but then the change can be lost on restore.
     */
    private void showPressureSettings() {
        PressureSensorFragment fragment = PressureSensorFragment.newInstance(false);
        fragment.setDevice(onboardFragment.getConnectionDevice());
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.onboard_container,
                fragment, getString(R.string.pressure_settings))
                .addToBackStack("PRESSURE_SETTINGS")
                .commitAllowingStateLoss();
    }


    /**
     * The host activity must implement this; onFinished is called after the update made while the
     * pressure screen is showing returns 204.
     */
    public interface HubOnboardListener {
        void onFinished();
    }
}
