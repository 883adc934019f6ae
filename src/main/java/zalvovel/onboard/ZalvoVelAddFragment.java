package zalvovel.onboard;

import D4.E_2;
import D4.b_2;
import D4.d_2;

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

/**
 * Onboarding form of the hub edit screen: it registers a new hub instead of editing one, then
 * hands off to HubElevationFragment. The host context must implement OnboardListener.
 */
public class ZalvoVelAddFragment extends ZalvoVelEditFragment
        implements RegistrationFragment.RegistrationListener, LoaderManager.LoaderCallbacks {

    private OnboardListener onboardListener;
    private HubAddCallback hubAddCallback;
    private HubSetupFragment onboardFragment;
    private HubStepCallback hubStepCallback;

    @Override
    protected d_2<ConnectionDevice> getConnectionCallback() {
        return hubAddCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach means progress and error calls always have a listener while attached.
        // After b3() the field is null again, so network callbacks check it first.
        if (context instanceof OnboardListener) {
            this.onboardListener = (OnboardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBoardListener");
        }
    }

    @Override
    public void T2(Bundle savedInstanceState) {
        super.T2(savedInstanceState);
        m4(true);
        // Shared onboarding state lives in the HubSetupFragment found by tag, and it must already
        // be added or the next line throws. The address and measurements flag are reset so each
        // run starts fresh.
        this.onboardFragment = (HubSetupFragment) S3().h0().i0(v2(R.string.tag_onboard_hub));
        onboardFragment.setAddress(null);
        onboardFragment.setMeasurementsLoaded(false);

        // Both callbacks are created here, so getConnectionCallback and getUpdateCallback return
        // null before this runs.
        hubAddCallback = new HubAddCallback();
        hubStepCallback = new HubStepCallback();
        RegistrationFragment registrationFragment = new RegistrationFragment();
        // The registration form is added under the register tag because HubAddCallback looks it up
        // by that tag to show the confirm dialog.
        S3().h0().n()
                .p(R.id.onboard_container, registrationFragment, v2(R.string.tag_register))
                .g("ADD_SMART_HUB")
                .i();
    }

    @Override
    public void onPhoneEdited() {
        c0 = true;
    }

    @Override
    public void b3() {
        super.b3();
        onboardListener = null;
    }

    @Override
    protected void showProgress(String message) {
        // This assumes the fragment is attached, because onboardListener is null after b3().
        onboardListener.showProgress(message, 1);
    }

    @Override
    protected void resetLookupState() {
        onboardListener.hideProgress();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // intentionally blank
    }

    @Override
    protected LocationSetupFragment getHub() {
        return onboardFragment;
    }

    @Override
    protected d_2<Void> getUpdateCallback() {
        return hubStepCallback;
    }

    @Override
    protected void completeWithoutChange() {
    }

    /**
     * Only status 201 moves on to the elevation step. Any other status shows the parsed error and
     * stays on the current screen.
     */
    private class HubStepCallback implements d_2<Void> {
        @Override
        public void a(b_2<Void> call, Throwable t) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
                onboardListener.showError(t.getMessage());
            }
        }

        @Override
        public void b(b_2<Void> call, E_2<Void> response) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
            }
            if (C2() && N1() != null) {
                if (response.b() != 201) { // created
                    if (onboardListener != null) {
                        onboardListener.showError(ErrorHandler.parseErrorMessage(U1(), response));
                    }
                } else {
                    // go to elevation fragment
                    N1().h0().n()
                            .e(new HubElevationFragment(), v2(R.string.tag_hub_elevation))
                            .i();
                }
            }
        }
    }

    private class HubAddCallback implements d_2<ConnectionDevice> {
        @Override
        public void a(b_2<ConnectionDevice> call, Throwable t) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
                onboardListener.showError(t.getMessage());
            }
        }

        @Override
        public void b(b_2<ConnectionDevice> call, E_2<ConnectionDevice> response) {
            if (onboardListener != null) {
                onboardListener.hideProgress();
            }
            if (C2() && N1() != null) {
                // Every status other than 201 is an error. A 418 also opens the registration
                // confirm dialog, and the error message is still shown after it.
                if (response.b() != 201) {
                    // we'll allow for a 418 status-code to redirect flow
                    // to confirmation dialog
                    final RegistrationFragment registration = (RegistrationFragment)
                            N1().h0().i0(v2(R.string.tag_register));
                    if (response.b() == 418 && registration != null) {
                        registration.showConfirmDialog();
                    }
                    if (onboardListener != null) {
                        onboardListener.showError(ErrorHandler.parseErrorMessage(U1(), response));
                    }
                } else {
                    // On 201 the body and its pressureSensor, asset and model are dereferenced
                    // without checks, so a missing part throws.
                    Log.i(v2(R.string.log_tag),
                            "Added new zalvovel: " + response.a().id);

                    // complete the cycle
                    if (onboardFragment != null) {
                        onboardFragment.setMeasurementsLoaded(true);
                        // The account id is set from the new hub's own id, the same value logged
                        // above.
                        onboardFragment.setAccountId(response.a().id);
                        onboardFragment.setDeviceId(response.a().pressureSensor.id);
                        onboardFragment.setHubId(response.a().asset.id);
                        onboardFragment.setConnectionDevice(response.a());
                        if (response.a().model.code.equalsIgnoreCase(
                                v2(R.string.device_zalvovel))) {
                            // Only zalvovel-model devices write this marker. The key is the
                            // pref_zalvovel_user string followed by the stored user id, so user 42
                            // adds "42". With no stored id the suffix is 0.
                            SharedPreferences sharedPreferences = T3()
                                    .getSharedPreferences(v2(R.string.mar_pref), Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                            long userId = sharedPreferences.getLong(v2(R.string.user_id), 0);
                            prefEditor.putString(v2(R.string.pref_zalvovel_user) + userId,
                                    v2(R.string.zalvovel_user));
                            prefEditor.apply();
                        }
                    }

                    // next step: configure the hub location
                    N1().h0().n()
                            .e(new HubElevationFragment(), v2(R.string.tag_hub_elevation))
                            .i();
                }
            }
        }
    }
}
