/*
 * Edits the user's profile and account display values. On first creation it places the profile
 * form fragment in the content frame, then handles the form's requests to save, fill an address
 * from the device location, or close without changes. Saves read the token and ids from shared
 * preferences. A normal save uses ProfileSaveCallback, which closes the form on a 204 reply; a
 * deferred save uses an inline callback that only reports errors. The location lookup checks
 * permission, takes the last known location through the app-state fragment's API client and
 * resolves it in a loader, whose Address result fills the form and may be cached.
 */
package account.ui;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.talvivan.myacurite.AccountFragment;
import com.talvivan.myacurite.MyAcuRiteActivity;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.AccountAPI;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.ProfileRequest;
import com.talvivan.myacurite.model.UpdateAccount;

import app.styleables.HostCallbacks;
import app.account.profile.ProfileEditFragment.ProfileEditCallbacks;
import app.geocoding.AddressCache;
import app.geocoding.LocationLoader;

public class ProfileEditFragment extends Fragment
        implements ProfileEditCallbacks,
            LoaderManager.LoaderCallbacks {

    /**
     * Set in onAttach and cleared in onDestroyView. The network callbacks check it because replies
     * can arrive after the view is gone.
     */
    private HostCallbacks listener;
    private AccountAPI accountApi;
    private AccountFragment appState;
    private ProfileSaveCallback profileSaveCallback;
    /**
     * Must be the same id in restartLoader and onCreateLoader; onCreateLoader returns null for any
     * other id.
     */
    private final int LOCATION_LOADER_ID = 92902;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int LOCATION_PERMISSION_REQUEST = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void onDestroyView() {
        super.onDestroyView();
        // Once cleared, later network replies skip their progress and error calls instead of
        // reaching the host.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        appState = (AccountFragment) fm.findFragmentByTag(getString(R.string.account_app_state_tag));
        accountApi = RetrofitFactory.getAccountApi(getContext());
        profileSaveCallback = new ProfileSaveCallback();

        // Host the profile form in the content area
        if (savedInstanceState == null) {
            // The form is a different class with the same simple name from another package, hence
            // the fully qualified name.
            app.account.profile.ProfileEditFragment pef = new app.account.profile.ProfileEditFragment();
            fm.beginTransaction()
                    .replace(R.id.content_frame, pef,
                            getString(R.string.edit_profile_fragment_tag))
                    .addToBackStack("EDIT_PROFILE")
                    .commit();
        }
    }

    @Override
    public void updateProfile(ProfileRequest pr) {
        // The progress shown here is hidden by ProfileSaveCallback on both success and failure.
        listener.showProgress(getString(R.string.updating_progress_message), 1);
        SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String accessToken = sharedPref.getString(getString(R.string.saved_token_key), "");
        long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);
        long accountId = sharedPref.getLong(getString(R.string.saved_accountId_key), 0L);
        Call<Void> vc = accountApi.updateProfile(accessToken, userId, accountId, pr);
        vc.enqueue(profileSaveCallback);
    }

    private class ProfileSaveCallback implements Callback<Void> {

        @Override
        public void onResponse(@NonNull Call<Void> call, Response<Void> response) {
            if (listener != null) {
                listener.hideProgress();
            }
            if (!isAdded() || (getActivity() == null)) {
                return;
            }
            // Only 204 counts as success; any other code leaves the form open with an error.
            if (response.code() != 204) {
                if (listener != null) {
                    listener.showError(ErrorHandler.parseErrorMessage(getContext(), response));
                }
                return;
            }
            FragmentActivity activity = getActivity();
            FragmentManager fm = activity.getSupportFragmentManager();
            // Pops the topmost back-stack entry, which closes the form.
            fm.popBackStack();
        }

        @Override
        public void onFailure(@NonNull Call<Void> call, Throwable throwable) {
            if (listener != null) {
                listener.hideProgress();
                listener.showError(throwable.getMessage());
            }
        }
    }

    @Override
    public void onMapRequested() {
        // The request is made only when neither fine nor coarse location is granted; either one is
        // enough to go on.
        if (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED)
        {
            // Only fine location is asked for. The snackbar appears at once, while the permission
            // dialog is still open.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.loc_permission_denied), Snackbar.LENGTH_LONG).show();
            }
            return;
        }

        // getLastLocation returns null when no location is cached; then nothing happens and no
        // progress is shown.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(appState.getGoogleApiClient());
        if (loc != null) {
            Bundle args = new Bundle();
            args.putDouble(getString(R.string.latitudeLabel), loc.getLatitude());
            args.putDouble(getString(R.string.longitudeLabel), loc.getLongitude());
            args.putString(getString(R.string.addressLabel), null);
            LoaderManager lm = getLoaderManager();
            // restartLoader replaces any existing loader with this id so the current args are used;
            // forceLoad runs it either way.
            lm.restartLoader(LOCATION_LOADER_ID, args, this).forceLoad();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == LOCATION_LOADER_ID) {
            // The progress shown here is hidden in onLoadFinished.
            listener.showProgress(getString(R.string.gps_progress_msg), 1);
            return new LocationLoader(getActivity(), args.getDouble(getString(R.string.latitudeLabel)),
                    args.getDouble(getString(R.string.longitudeLabel)),
                    args.getString(getString(R.string.addressLabel)));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader load, Object result) {
        listener.hideProgress();
        // Any result that is not an Address, null included, leaves the form as it is, although
        // progress has already been hidden.
        if (result instanceof Address) {
            Address address = (Address) result;
            // An address is cached only when it has both a postal code and a country name, and
            // that country matches the string resource, ignoring case.
            if ((address.getPostalCode() != null) && (address.getCountryName() != null)) {
                if (address.getCountryName().equalsIgnoreCase(requireContext().getString(R.string.us))) {
                    AddressCache.store(address, appState.getLocationKey());
                }
            }
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            app.account.profile.ProfileEditFragment epf = (app.account.profile.ProfileEditFragment) fm.findFragmentByTag(getString(R.string.edit_profile_fragment_tag));
            if (epf != null) {
                epf.fillAddress(address);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader load) {
    }

    @Override
    public void saveAccount(UpdateAccount ua, boolean deferred) {
        SharedPreferences sharedPref = requireActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String token = sharedPref.getString(getString(R.string.saved_token_key), "");
        long userId = sharedPref.getLong(getString(R.string.userIdKey), 0L);
        if (!deferred) {
            Call<Void> vc = accountApi.updateAccountDisplayValues(token, userId, ua);
            vc.enqueue(profileSaveCallback);
        } else {
            // Deferred saves keep this screen open instead of popping the back stack
            Call<Void> vc = accountApi.updateAccountDisplayValues(token, userId, ua);
            vc.enqueue(new Callback<Void>() {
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
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, Throwable throwable) {
                    if (listener != null) {
                        listener.hideProgress();
                        listener.showError(throwable.getMessage());
                    }
                }
            });
        }
        // This runs right after the request is enqueued, before any reply, so the host is told of
        // an update even if the save later fails.
        listener.onUpdated();
    }

    @Override
    public void onProfileUnchanged() {
        // Closes the form without sending any request.
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] results)
    {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if ((results.length > 0) && (results[0] == PackageManager.PERMISSION_GRANTED)) {
                // The permission is checked again after the grant; if neither fine nor coarse
                // location is held, the method returns before lookup is enabled.
                if (ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                Location loc = LocationServices.FusedLocationApi.getLastLocation(appState.getGoogleApiClient());
                if (loc != null) {
                    Bundle args = new Bundle();
                    args.putDouble(getString(R.string.latitudeLabel), loc.getLatitude());
                    args.putDouble(getString(R.string.longitudeLabel), loc.getLongitude());
                    args.putString(getString(R.string.addressLabel), null);
                    LoaderManager lm = getLoaderManager();
                    // Same lookup as in onMapRequested, with the same loader id and arguments.
                    lm.restartLoader(LOCATION_LOADER_ID, args, this).forceLoad();
                }
                // Lookup is enabled in the form even when no last location was available.
                FragmentManager fm = requireActivity().getSupportFragmentManager();
                app.account.profile.ProfileEditFragment pef = (app.account.profile.ProfileEditFragment) fm.findFragmentByTag(getString(R.string.edit_profile_fragment_tag));
                if (pef != null) {
                    pef.setLookupEnabled(true);
                }
            } else {
                // A denied request, or an empty result from a cancelled one, disables lookup in
                // the form.
                FragmentManager fm = requireActivity().getSupportFragmentManager();
                app.account.profile.ProfileEditFragment pef = (app.account.profile.ProfileEditFragment) fm.findFragmentByTag(getString(R.string.edit_profile_fragment_tag));
                if (pef != null) {
                    pef.setLookupEnabled(false);
                }
            }
        }
    }
}
