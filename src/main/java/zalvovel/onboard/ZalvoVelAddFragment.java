/*
 * Starts hub onboarding. It clears the shared HubSetupFragment's address and measurements flag,
 * shows a RegistrationFragment in onboard_container, and supplies the ConnectionDevice and update
 * callbacks that the ZalvoVelEditFragment superclass asks for. A 201 on the ConnectionDevice
 * callback stores the new account, sensor and hub ids and the device in HubSetupFragment, then
 * adds a HubElevationFragment by tag to run the location and elevation steps. A 204 on the update
 * callback adds a HubElevationFragment as well. Progress and errors go to the activity's
 * OnboardListener.
 */
package zalvovel.onboard;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.hub.location.ZalvoVelEditFragment;
import app.registration.ui.RegistrationFragment;

import com.talvivan.myacurite.LocationSetupFragment;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.onboard.HubSetupFragment;

import onboarding.OnboardListener;

public class ZalvoVelAddFragment extends ZalvoVelEditFragment
        implements RegistrationFragment.RegistrationListener, LoaderManager.LoaderCallbacks<Object> {

    private OnboardListener onboardListener;
    private HubAddCallback hubAddCallback;
    /**
     * Shared onboarding state that HubAddCallback fills in and HubElevationFragment later reads.
     */
    private HubSetupFragment onboardFragment;
    private HubStepCallback hubStepCallback;

    /**
     * Routes the superclass's ConnectionDevice response to HubAddCallback.
     */
    @Override
    protected Callback<ConnectionDevice> getConnectionCallback() {
        return hubAddCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach means progress and error calls always have a listener while attached.
        // After onDetach() the field is null again, so network callbacks check it first.
        if (context instanceof OnboardListener) {
            this.onboardListener = (OnboardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBoardListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The tagged HubSetupFragment must already exist; the next line dereferences it unchecked.
        this.onboardFragment = (HubSetupFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_onboard_hub));
        // Both resets run on every creation, recreation included; measurementsLoaded turns true
        // again only after a 201 in HubAddCallback.
        onboardFragment.setAddress(null);
        onboardFragment.setMeasurementsLoaded(false);

        hubAddCallback = new HubAddCallback();
        hubStepCallback = new HubStepCallback();
        // A new RegistrationFragment is built each time but committed only on first creation;
        // after recreation HubAddCallback finds the restored one by tag_register.
        RegistrationFragment registrationFragment = new RegistrationFragment();
        if (savedInstanceState == null) {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.onboard_container, registrationFragment, getString(R.string.tag_register))
                    .addToBackStack("ADD_SMART_HUB")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Raises the inherited pendingLocationLookup flag when the registration form reports an edited
     * phone number.
     */
    @Override
    public void onPhoneEdited() {
        pendingLocationLookup = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onboardListener = null;
    }

    @Override
    protected void showProgress(String message) {
        // This assumes the fragment is attached, because onboardListener is null after onDetach().
        onboardListener.showProgress(message, 1);
    }

    @Override
    protected void resetLookupState() {
        onboardListener.hideProgress();
    }

    /**
     * No loader data is held here, so a reset has nothing to release.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // intentionally blank
    }

    @Override
    protected LocationSetupFragment getHub() {
        return onboardFragment;
    }

    /**
     * The superclass's update response goes to HubStepCallback.
     */
    @Override
    protected Callback<Void> getUpdateCallback() {
        return hubStepCallback;
    }

    /**
     * Empty, unlike HubElevationFragment's version, so finishing without a change leaves the
     * current screen in place.
     */
    @Override
    protected void completeWithoutChange() {
    }

    /**
     * Only status 204 (updated) moves on to the elevation step. Any other status shows the parsed error and
     * stays on the current screen.
     */
    private class HubStepCallback implements Callback<Void> {
        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
                // A network failure shows the throwable's own message instead of a parsed server
                // error.
                onboardListener.showError(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
            }
            if (isAdded() && getActivity() != null) {
                if (response.code() != 204) { // updated
                    if (onboardListener != null) {
                        onboardListener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {
                    // go to elevation fragment
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(new HubElevationFragment(), getString(R.string.tag_hub_elevation))
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Handles the ConnectionDevice response; only 201 is treated as created.
     */
    private class HubAddCallback implements Callback<ConnectionDevice> {
        @Override
        public void onFailure(Call<ConnectionDevice> call, Throwable t) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
                onboardListener.showError(t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<ConnectionDevice> call, Response<ConnectionDevice> response) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
            }
            if (isAdded() && getActivity() != null) {
                if (response.code() != 201) {
                    // we'll allow for a 418 status-code to redirect flow
                    // to confirmation dialog
                    final RegistrationFragment registration = (RegistrationFragment)
                            getActivity().getSupportFragmentManager().findFragmentByTag(getString(R.string.tag_register));
                    // A 418 opens the registration form's confirmation dialog when that form is
                    // still present. The error below is shown for every non-201 status, 418
                    // included.
                    if (response.code() == 418 && registration != null) {
                        registration.showConfirmDialog();
                    }
                    if (onboardListener != null) {
                        onboardListener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                    }
                } else {
                    Log.i(getString(R.string.log_tag),
                            "Added new zalvovel: " + response.body().id);

                    // complete the cycle
                    if (onboardFragment != null) {
                        // The body is read without null checks, as are its pressureSensor, asset
                        // and model fields; account, sensor, hub ids and the device are copied
                        // into shared state for the later steps.
                        onboardFragment.setMeasurementsLoaded(true);
                        onboardFragment.setAccountId(response.body().id);
                        onboardFragment.setDeviceId(response.body().pressureSensor.id);
                        onboardFragment.setHubId(response.body().asset.id);
                        onboardFragment.setConnectionDevice(response.body());
                        // The model code is compared case-insensitively with the device_zalvovel
                        // string.
                        if (response.body().model.code.equalsIgnoreCase(
                                getString(R.string.device_zalvovel))) {
                            // Only zalvovel-model devices write this marker. The key is the
                            // pref_zalvovel_user string followed by the stored user id, so user 42
                            // adds "42". With no stored id the suffix is 0.
                            SharedPreferences sharedPreferences = requireContext()
                                    .getSharedPreferences(getString(R.string.mar_pref), Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                            long userId = sharedPreferences.getLong(getString(R.string.user_id), 0);
                            prefEditor.putString(getString(R.string.pref_zalvovel_user) + userId,
                                    getString(R.string.zalvovel_user));
                            // apply writes the marker in the background, so the method does not
                            // wait for disk.
                            prefEditor.apply();
                        }
                    }

                    // next step: configure the hub location
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(new HubElevationFragment(), getString(R.string.tag_hub_elevation))
                            .commitAllowingStateLoss();
                }
            }
        }
    }
}
