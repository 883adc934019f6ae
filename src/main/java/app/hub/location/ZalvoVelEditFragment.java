/*
 * Saves a hub's name, location and postal code, either by updating a known hub or by adding a new
 * one, choosing by whether the hub's measurements are loaded. onSubmitted takes the form's values.
 * When pendingLocationLookup is set, it stores the name and location on the hub and starts an
 * address lookup; the parent's onLoadFinished then calls saveLocation with the resolved postal and
 * country codes. Otherwise it sends the request at once. Updates report to the parent's update
 * callback and additions to getConnectionCallback.
 */
package app.hub.location;

import retrofit2.Callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.registration.ui.RegistrationFragment;

import com.talvivan.myacurite.R;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.http.rest.ZalvoVelAPI;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.HubRequest;

public abstract class ZalvoVelEditFragment extends LocationLookupFragment implements RegistrationFragment.RegistrationListener {

    /**
     * Separate from the parent's private client and created in this class's onCreate.
     */
    private ZalvoVelAPI zalvoVelApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        zalvoVelApi = RetrofitFactory.getZalvoVelApi(getContext());
    }

    @Override
    protected void saveLocation(String postalCode, String countryCode) {
        // Loaded measurements mark an existing hub, which is updated by hub id; otherwise the hub
        // is added as new using the location code and name on the hub, which onSubmitted sets
        // before a lookup.
        if (getHub().isMeasurementsLoaded()) {
            showProgress(getString(R.string.progress_updating));
            // existing device
            SharedPreferences sharedPref = requireActivity().getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
            String authKey = sharedPref.getString(getString(R.string.key_auth_key), "");
            long acuRiteId = sharedPref.getLong(getString(R.string.key_app_user_id), 0);

            HubRequest request = new HubRequest(getHub().getLocationCode(), postalCode, countryCode, getHub().getHubId());
            zalvoVelApi.updateZalvoVel(authKey, acuRiteId, getHub().getAccountId(), request).enqueue(getUpdateCallback());
        } else {
            showProgress(getString(R.string.progress_connect_hub));
            // new device
            HubRequest request = new HubRequest(getHub().getLocationCode(), getHub().getLocationName(), postalCode, countryCode);

            SharedPreferences sharedPref = requireActivity().getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
            String authKey = sharedPref.getString(getString(R.string.key_auth_key), "");
            long acuRiteId = sharedPref.getLong(getString(R.string.key_app_user_id), 0);

            zalvoVelApi.addZalvoVel(authKey, acuRiteId, request).enqueue(getConnectionCallback());
        }
    }

    @Override
    public void onSubmitted(String assetName, String assetLocation, String postalCode, String countryCode, String countryName) {
        if (isAdded()) {
            // With a pending lookup nothing is sent here; the values wait on the hub until the
            // lookup result reaches saveLocation.
            if (pendingLocationLookup) {
                getHub().setLocationCode(assetName);
                getHub().setLocationName(assetLocation);
                lookupAddress(postalCode, countryName);
            } else if (getHub().isMeasurementsLoaded()) {
                showProgress(getString(R.string.progress_updating));
                // existing device
                SharedPreferences sharedPref = requireActivity().getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
                String authKey = sharedPref.getString(getString(R.string.key_auth_key), "");
                long acuRiteId = sharedPref.getLong(getString(R.string.key_app_user_id), 0);
                // the postal code is only sent when it differs from the stored address
                String changedPostalCode = "";
                if (getHub().getAddress() == null || getHub().getAddress().getPostalCode() == null || !getHub().getAddress().getPostalCode().equalsIgnoreCase(postalCode)) {
                    changedPostalCode = postalCode;
                }
                HubRequest request = new HubRequest(assetName, changedPostalCode, countryCode, getHub().getHubId());
                // Keeps the cached connection device in line with the submitted values.
                if (getHub().getConnectionDevice() != null) {
                    getHub().getConnectionDevice().asset.name = assetName;
                    getHub().getConnectionDevice().asset.zip = postalCode;
                }
                zalvoVelApi.updateZalvoVel(authKey, acuRiteId, getHub().getAccountId(), request).enqueue(getUpdateCallback());
            } else {
                // A new hub is added directly with the submitted values, without an address
                // lookup.
                showProgress(getString(R.string.progress_connect_hub));
                // new device
                HubRequest request = new HubRequest(assetName, assetLocation, postalCode, countryCode);

                SharedPreferences sharedPref = requireActivity().getSharedPreferences(getString(R.string.app_preferences), Context.MODE_PRIVATE);
                String authKey = sharedPref.getString(getString(R.string.key_auth_key), "");
                long acuRiteId = sharedPref.getLong(getString(R.string.key_app_user_id), 0);

                zalvoVelApi.addZalvoVel(authKey, acuRiteId, request).enqueue(getConnectionCallback());
            }
        }
    }

    protected abstract Callback<ConnectionDevice> getConnectionCallback();
}
