/*
 * Looks up a hub's address through a loader and sends hub updates to the server, leaving the hub
 * object, progress display, callbacks and the final save to subclasses. A lookup starts from a
 * postal code and country name (lookupAddress) or from the device's last known location
 * (onHelpRequested, or onRequestPermissionsResult after a grant). Each lookup runs on the same
 * loader id, so a restart replaces the previous loader and only the latest result reaches
 * onLoadFinished. The pendingLocationLookup flag decides what that result does: when set, the
 * address is copied into the hub and saved through saveLocation; otherwise it prefills the
 * registration or asset form. Address edits (submit) and pressure values (onValueSaved) go
 * straight to the update request, using the stored auth key and user id.
 */
package app.hub.location;

import retrofit2.Callback;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.talvivan.myacurite.LocationSetupFragment;
import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.Country;
import com.talvivan.myacurite.model.HubRequest;

import java.util.Locale;

import app.geocoding.AddressCache;
import app.geocoding.LocationLoader;
import app.registration.ui.AssetFormFragment;
import app.registration.ui.DismissListener;
import app.registration.ui.LocationEditFragment;
import app.registration.ui.PressureSensorFragment;
import app.registration.ui.RegistrationFragment;

public abstract class LocationLookupFragment extends Fragment implements PressureSensorFragment.PressureValueListener, LoaderManager.LoaderCallbacks<Object>, LocationEditFragment.LocationListener, DismissListener {

    /**
     * Created in onCreate, so submit and onValueSaved must not run before it.
     */
    private ZalvoVelAPI zalvoVelApi;

    /**
     * Every lookup in this class uses this single id, so their results all arrive in onLoadFinished.
     */
    private final int loaderId = 498239;
    /**
     * When true, the next lookup result is written into the hub and saved via saveLocation; when
     * false, it only prefills the visible form. onLoadFinished clears it after handling an address
     * result or a pending non-address result, and onHelpRequested clears it before a location
     * lookup.
     */
    protected boolean pendingLocationLookup = false;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; it must stay a
     * compile-time constant to serve as a switch label.
     */
    private final int permissionRequestCode = 1;

    /**
     * Compares a stored address field with the form's value, ignoring case; a null stored value
     * counts as equal to an empty form value. For example, null vs "" gives false, null vs "Main
     * St" gives true, and "MAIN ST" vs "Main St" gives false.
     */
    private boolean valuesDiffer(String originalValue, String formValue) {
        if (originalValue == null && !formValue.isEmpty())
            return true;
        if (originalValue != null && !originalValue.equalsIgnoreCase(formValue))
            return true;
        return false;
    }

    void lookupAddress(String postalCode, String countryName) {
        if (isAdded() && getActivity() != null) {
            // The postal code is kept on the hub so onLoadFinished can fall back to it when the lookup result
            // has none.
            getHub().setLocationKey(postalCode);
            // The coordinates are zero and the lookup text is the postal code plus the country
            // name, e.g. "12345 Canada" for postal code 12345 and country Canada.
            Bundle args = new Bundle();
            args.putDouble(getString(R.string.key_latitude), 0D);
            args.putDouble(getString(R.string.key_longitude), 0D);
            args.putString(getString(R.string.key_location_name), postalCode + " " + countryName);
            // Destroying first drops any earlier loader and its cached result, so restartLoader
            // builds a new LocationLoader, and forceLoad starts it right away.
            LoaderManager.getInstance(requireActivity()).destroyLoader(loaderId);
            LoaderManager.getInstance(requireActivity()).restartLoader(loaderId, args, this)
                    .forceLoad();
        }
    }

    @Override
    public void submit(String addressLine1, String addressLine2, String city, String state, String zip, String country, boolean allow) {
        if (isAdded() && getActivity() != null) {
            // The auth key and user id come from app preferences and default to an empty string
            // and 0 when not stored.
            SharedPreferences sharedPref = getActivity().getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
            String authKey = sharedPref.getString(getString(R.string.key_auth_key), "");
            long acuRiteId = sharedPref.getLong(getString(R.string.key_app_user_id), 0);
            // if address not changed then no need to submit it for geocoding - allow persist step to continue
            if (!allow && getHub().getAddress() != null && !getHub().isDetailsLoaded() &&
                    !valuesDiffer(getHub().getAddress().getAddressLine(0), addressLine1) &&
                    !valuesDiffer(getHub().getAddress().getAddressLine(1), addressLine2) &&
                    !valuesDiffer(getHub().getAddress().getLocality(), city) &&
                    !valuesDiffer(getHub().getAddress().getAdminArea(), state) &&
                    !valuesDiffer(getHub().getAddress().getPostalCode(), zip) &&
                    !valuesDiffer(getHub().getAddress().getCountryCode(), country)) {
                // Reached only when allow is false, the hub already has an address, no lookup
                // result has marked details loaded, and all six fields match under valuesDiffer;
                // no request is sent.
                completeWithoutChange();
            } else {

                showProgress(getString(R.string.progress_updating));

                // Cleared before the request and set again only by a lookup result in onLoadFinished.
                getHub().setDetailsLoaded(false);

                // The hub's address is replaced with the submitted fields before the request is
                // sent, whatever the server answers; the country is stored only as a code.
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, addressLine1);
                address.setAddressLine(1, addressLine2);
                address.setLocality(city);
                address.setAdminArea(state);
                address.setCountryCode(country);
                address.setPostalCode(zip);
                getHub().setAddress(address);
                // The allow flag travels in the request together with the address fields and the
                // hub id; the response goes to the subclass's update callback.
                HubRequest request = new HubRequest(addressLine1, addressLine2, city, state, zip, country, allow, getHub().getHubId());
                zalvoVelApi.updateZalvoVel(authKey, acuRiteId, getHub().getAccountId(), request).enqueue(getUpdateCallback());
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Object> finishedLoader, Object payload) {
        // Runs before the attachment check, so the subclass's lookup state is reset even when the
        // fragment is detached and the result is dropped.
        resetLookupState();
        if (getHub() != null && isAdded() && getContext() != null) {
            if (payload instanceof Address) {
                Address result = (Address) payload;
                // A geocoded result without a postal code takes the one that lookupAddress stored
                // on the hub; the stored key is then cleared so it is not reused.
                if (result.getPostalCode() == null) {
                    result.setPostalCode(getHub().getLocationKey());
                    getHub().setLocationKey(null);
                }
                getHub().setDetailsLoaded(true);
                // Only results that have a postal code and whose country name matches the USA
                // string resource are cached, together with the hub's country list.
                if (result.getPostalCode() != null && result.getCountryName() != null && result.getCountryName().equalsIgnoreCase(getString(R.string.country_usa))) {
                    AddressCache.put(result, getHub().getCountries());
                }
                // Pending case: copy region, city and postal code into the hub address, prefer the
                // hub's chosen country over the geocoded one, then save.
                if (pendingLocationLookup) {
                    if (getHub().getAddress() == null)
                        getHub().setAddress(new Address(Locale.getDefault()));
                    getHub().getAddress().setAdminArea(result.getAdminArea());
                    getHub().getAddress().setLocality(result.getLocality());
                    getHub().getAddress().setPostalCode(result.getPostalCode());
                    Country country = getHub().getCountry();
                    String code = result.getCountryCode();
                    String name = result.getCountryName();
                    if (country != null) {
                        code = country.getCode();
                        name = country.getName();
                    }
                    getHub().getAddress().setCountryName(name);
                    getHub().getAddress().setCountryCode(code);
                    // saveLocation receives the hub's country code when a country is chosen,
                    // otherwise the geocoded one.
                    saveLocation(result.getPostalCode(), code);
                    pendingLocationLookup = false;
                    // The result's street lines are blanked after the save call; the hub address
                    // keeps whatever street lines it already had.
                    result.setAddressLine(0, "");
                    result.setAddressLine(1, "");
                } else {
                    // The form may sit in either container; frame_settings_container is checked first.
                    Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.frame_settings_container);
                    if (fragment == null)
                        fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.onboard_container);
                    // Only an AssetFormFragment or RegistrationFragment found in those containers
                    // is prefilled; with any other fragment the hub address below is still
                    // updated.
                    if (fragment instanceof AssetFormFragment) {
                        ((AssetFormFragment) fragment).restoreFormValues(result.getPostalCode(), result.getCountryName());
                    } else if (fragment instanceof RegistrationFragment) {
                        ((RegistrationFragment) fragment).prefill(result.getPostalCode(), result.getCountryName());
                    }
                    if (getHub().getAddress() == null)
                        getHub().setAddress(new Address(Locale.getDefault()));
                    // Built from the feature name and thoroughfare; either may be null and is then
                    // left out of the line.
                    getHub().getAddress().setAddressLine(0, ((result.getFeatureName() != null ? result.getFeatureName() + " " : "") + (result.getThoroughfare() != null ? result.getThoroughfare() : "")).trim());
                    getHub().getAddress().setAdminArea(result.getAdminArea());
                    getHub().getAddress().setLocality(result.getLocality());
                    getHub().getAddress().setPostalCode(result.getPostalCode());
                    Country country = getHub().getCountry();
                    String code = result.getCountryCode();
                    String name = result.getCountryName();
                    if (country != null) {
                        code = country.getCode();
                        name = country.getName();
                    }
                    getHub().getAddress().setCountryName(name);
                    getHub().getAddress().setCountryCode(code);
                    // Nothing is saved in this branch; only the hub address and the form change.
                    pendingLocationLookup = false;
                }
            } else {  // payload not an Address
                // Any non-Address payload, including null, still marks details loaded; without a
                // pending save nothing else changes.
                getHub().setDetailsLoaded(true);
                if (pendingLocationLookup) {
                    if (getHub().getAddress() == null)
                        getHub().setAddress(new Address(Locale.getDefault()));
                    Country country = getHub().getCountry();
                    // Without a chosen hub country, the code and name fall back to empty strings,
                    // and the postal code falls back to the key stored by lookupAddress, or to
                    // empty if there is none; the hub address is still saved with these values.
                    String code = "";
                    String name = "";
                    if (country != null) {
                        code = country.getCode();
                        name = country.getName();
                    }
                    String postalCode = "";
                    if (getHub().getLocationKey() != null) {
                        postalCode = getHub().getLocationKey();
                        getHub().setLocationKey(null);
                    }
                    getHub().getAddress().setAddressLine(0, "");
                    getHub().getAddress().setAddressLine(1, "");
                    getHub().getAddress().setCountryName(name);
                    getHub().getAddress().setCountryCode(code);
                    getHub().getAddress().setPostalCode(postalCode);
                    saveLocation(getHub().getAddress().getPostalCode(), code);
                    pendingLocationLookup = false;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Creates the api interface.
        zalvoVelApi = RetrofitFactory.getZalvoVelApi(getContext());
        // If a loader with this id survived a configuration change, initLoader reattaches it to
        // this instance so its result still reaches onLoadFinished; no new lookup starts here.
        Loader<Object> loader = LoaderManager.getInstance(requireActivity())
                .getLoader(loaderId);
        if (loader != null)
            LoaderManager.getInstance(requireActivity()).initLoader(loaderId, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Args come either from lookupAddress (zero coordinates and a name) or from the location
        // path (real coordinates and a null name); any other id yields null.
        if (id == loaderId) {
            // Progress is shown only when a new loader is created, not when onCreate reattaches an
            // existing one.
            showProgress(getString(R.string.progress_address_lookup));
            return new LocationLoader(getContext(), args.getDouble(getString(R.string.key_latitude)), args.getDouble(getString(R.string.key_longitude)), args.getString(getString(R.string.key_location_name)));
        }
        return null;
    }

    @Override
    public void onHelpRequested() {
        // A lookup started here only prefills the form, because the result reaches onLoadFinished with no
        // pending save.
        pendingLocationLookup = false;
        if (isAdded() && getActivity() != null) {  // fragment still attached to activity...
            // Either fine or coarse location is enough; fine permission is requested only when
            // both are denied.
            if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted; request it through this fragment, so that the answer
                // reaches onRequestPermissionsResult and the lookup starts once it is granted
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                permissionRequestCode);
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.location_rationale), Snackbar.LENGTH_LONG).show();
            } else {
                // When the hub or its API client is missing, or no last location is known, nothing
                // happens and no progress is shown.
                if (getHub() != null && getHub().getGoogleApiClient() != null) {
                    Location location = LocationServices.FusedLocationApi.getLastLocation(getHub().getGoogleApiClient());
                    if (location != null) {
                        Bundle args = new Bundle();
                        args.putDouble(getString(R.string.key_latitude), location.getLatitude());
                        args.putDouble(getString(R.string.key_longitude), location.getLongitude());
                        // A null name with real coordinates makes this a lookup from the device's
                        // position.
                        args.putString(getString(R.string.key_location_name), null);
                        LoaderManager.getInstance(requireActivity()).restartLoader(loaderId, args, this)
                                .forceLoad();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                   String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (ContextCompat.checkSelfPermission(getContext(),
                            android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getContext(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (getHub() == null || getHub().getGoogleApiClient() == null)
                        return;
                    // Same lookup as in onHelpRequested, which cleared pendingLocationLookup
                    // before asking for permission.
                    Location location = LocationServices.FusedLocationApi.getLastLocation(getHub().getGoogleApiClient());
                    if (location != null) {
                        Bundle args = new Bundle();

                        args.putDouble(getString(R.string.key_latitude), location.getLatitude());
                        args.putDouble(getString(R.string.key_longitude), location.getLongitude());
                        args.putString(getString(R.string.key_location_name), null);
                        LoaderManager.getInstance(requireActivity()).restartLoader(loaderId, args, this)
                                .forceLoad();
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onDestroy() {
        // During a configuration change the loader is kept, so the new instance's onCreate can
        // reattach to a lookup still running; otherwise it is destroyed and no later result is
        // delivered.
        if (getActivity() != null && !getActivity().isChangingConfigurations())
            LoaderManager.getInstance(getActivity()).destroyLoader(loaderId);
        super.onDestroy();
    }

    @Override
    public void onValueSaved(boolean manually, double pressure) {
        if (isAdded() && getContext() != null) {
            showProgress(getString(R.string.progress_updating));
            SharedPreferences sharedPref = requireActivity().getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
            String authKey = sharedPref.getString(getString(R.string.key_auth_key), "");
            long acuRiteId = sharedPref.getLong(getString(R.string.key_app_user_id), 0);
            HubRequest request = new HubRequest(manually, pressure, getHub().getDeviceId());
            zalvoVelApi.updateZalvoVel(authKey, acuRiteId, getHub().getAccountId(), request).enqueue(getUpdateCallback());
        }
    }


    /**
     * Called at the start of every onLoadFinished, before any checks.
     */
    protected abstract void resetLookupState();

    /**
     * Holds the state that the lookup steps share: the address, the stored postal key, the chosen
     * country, the detail flags and the location API client.
     */
    protected abstract LocationSetupFragment getHub();

    protected abstract Callback<Void> getUpdateCallback();

    /**
     * Called from onLoadFinished only while pendingLocationLookup is set, with the resolved postal
     * code and country code.
     */
    protected abstract void saveLocation(String postalCode, String countryCode);

    protected abstract void showProgress(String title);

    /**
     * Called by submit when the address is unchanged and no request is sent.
     */
    protected abstract void completeWithoutChange();

}
