/*
 * Keeps the state of a location-setup flow in a fragment that survives activity recreation, so
 * values and in-flight requests are not lost on a configuration change. Callers fill in the
 * address, ids, names, country, connection device and loading flags through setters and read them
 * back through getters. onCreate must run first, because it builds the REST API and the two
 * Retrofit callbacks. After that, loadCountries and loadMeasurementSystems start asynchronous
 * requests. The country callback replaces the country array with a sorted server list or the
 * built-in fallback, while the measurement callback writes system codes and ids into shared
 * preferences.
 */
package com.talvivan.myacurite;


import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.talvivan.myacurite.http.rest.ErrorHandler;
import com.talvivan.myacurite.http.rest.MarAPI;
import com.talvivan.myacurite.http.rest.RetrofitFactory;
import com.talvivan.myacurite.model.ConnectionDevice;
import com.talvivan.myacurite.model.Country;
import com.talvivan.myacurite.model.MeasurementSystem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Collections;
import java.util.List;

public class LocationSetupFragment extends Fragment {
    private Address address;
    private long accountId;
    private String locationName;
    private String locationCode;
    private long deviceId;
    private long hubId;
    private String locationKey;
    private Country country;
    private GoogleApiClient googleApiClient;
    MarAPI api;
    /**
     * Both flags are only changed through their setters; neither callback sets them, so callers
     * decide when details or measurements count as loaded.
     */
    private boolean detailsLoaded = false;
    private boolean measurementsLoaded = false;
    private ConnectionDevice connectionDevice;
    private CountryListCallback countryCallback;
    private MeasurementSystemCallback measurementCallback;
    /**
     * Starts as an empty array, and every later value is a non-null array, so getCountries never
     * returns null.
     */
    private Country[] countries =  new Country[0];

    private void setCountries(Country[] countries) {
        this.countries = countries;
    }

    // Fallback list used when the country list can't be loaded from the server
    private void useDefaultCountries() {
        // This replaces whatever array is stored, including a list loaded earlier from the server,
        // and keeps United States first and the rest ordered by name.
        setCountries(new Country[]{
                new Country(5L, "US", "United States"),
                new Country(1L, "AU", "Australia"),
                new Country(2L, "CA", "Canada"),
                new Country(6L, "GB-ENG", "England (UK)"),
                new Country(8L, "GB-NIR", "Northern Ireland (UK)"),
                new Country(7L, "GB-SCT", "Scotland (UK)"),
                new Country(9L, "GB-WLS", "Wales (UK)")
        });
    }

    public Country[] getCountries() {
        return countries;
    }

    public String getCountryName() {
        // The empty string is used only when no address is set, because Address getters can
        // themselves return null when the geocoder lacks a field.
        return address != null ? address.getCountryName() : "";
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public long getHubId() {
        return hubId;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public Country getCountry() {
        return country;
    }

    public String getAdminArea() {
        return address != null ? address.getAdminArea() : "";
    }

    public boolean isDetailsLoaded() {
        return detailsLoaded;
    }

    public void loadCountries(String authToken) {
        // Does nothing until api is set in onCreate. The result arrives later through the callback, so
        // getCountries still returns the previous array right after this call.
        if (api != null) {
            Call<List<Country>> countryLoader = api.getCountries(authToken);
            countryLoader.enqueue(countryCallback);
        }
    }

    public void loadMeasurementSystems(String authToken) {
        if (api != null) {
            // The result is not kept in a field; the callback writes it straight into shared
            // preferences.
            Call<List<MeasurementSystem>> measurementLoader = api.getMeasurementSystems(authToken);
            measurementLoader.enqueue(measurementCallback);
        }
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setDetailsLoaded(boolean detailsLoaded) {
        this.detailsLoaded = detailsLoaded;
    }

    public void setConnectionDevice(ConnectionDevice connectionDevice) {
        this.connectionDevice = connectionDevice;
    }

    public void setMeasurementsLoaded(boolean measurementsLoaded) {
        this.measurementsLoaded = measurementsLoaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields, and the callbacks that point at this object,
        // across activity recreation, so this setup runs once rather than on every rotation.
        setRetainInstance(true);

        // Must happen in onCreate, after the fragment has a context, because the load methods skip
        // their request while api is null.
        api = RetrofitFactory.getMarAPI(getContext());
        // The callbacks are inner classes, so they update this same retained instance when their
        // responses arrive.
        countryCallback = new CountryListCallback();
        measurementCallback = new MeasurementSystemCallback();
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    public void setHubId(long hubId) {
        this.hubId = hubId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public boolean isMeasurementsLoaded() {
        return measurementsLoaded;
    }

    public Address getAddress() {
        return address;
    }

    public String getStreetLine() {
        // Joins feature name and thoroughfare with one space, leaving out either when null; for
        // example, "12" and "Main St" give "12 Main St".
        return address != null ? ((address.getFeatureName() != null ? address.getFeatureName() + " " : "")
                + (address.getThoroughfare() != null ? address.getThoroughfare() : "")).trim() : "";
    }

    public String getCity() {
        // Locality may be null even when an address is set, unlike the empty string returned when
        // no address is set.
        return address != null ? address.getLocality() : "";
    }

    public ConnectionDevice getConnectionDevice() {
        return connectionDevice;
    }

    private class MeasurementSystemCallback implements Callback<List<MeasurementSystem>> {

        @Override
        public void onFailure(Call<List<MeasurementSystem>> call, Throwable t) {
            // The failure is logged only when isAdded() is true and getActivity() is non-null. Nothing is stored
            // either way.
            if (isAdded() && getActivity() != null) {
                Log.e(getString(R.string.LogTag), "Error loading countries: " + t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<List<MeasurementSystem>> call, Response<List<MeasurementSystem>> response) {
            // The attachment check matters because getString and getActivity need an attached
            // fragment, and a response can arrive after the fragment has been detached.
            if (isAdded() && getActivity() != null) {
                // Only an exact 200 counts as success; any other status, including other 2xx
                // codes, is only logged.
                if (response.code() != 200) {
                    Log.e(getString(R.string.LogTag), "Error loading countries: " + ErrorHandler.parseErrorMessage(getContext(), response));
                } else {
                    SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.PreferenceKeyValue), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Each system whose name is "Metric" in any case is stored under the metric
                    // keys, and every other name under the imperial keys. For example, a response
                    // of [Metric, Imperial] fills both key pairs, but with two non-metric systems
                    // the later one overwrites the earlier.
                    for (MeasurementSystem system : response.body()) {
                        if (system.getName().equalsIgnoreCase("Metric")) {
                            editor.putString(getString(R.string.MetricSystemValue), system.getCode());
                            editor.putInt(getString(R.string.MetricSystemIdValue), (int) system.getId());
                        } else {
                            editor.putString(getString(R.string.ImperialSystemValue), system.getCode());
                            editor.putInt(getString(R.string.ImperialSystemIdValue), (int) system.getId());
                        }
                    }
                    // apply saves all the puts together and writes to disk asynchronously, so the
                    // caller is not blocked.
                    editor.apply();
                }
            }
        }
    }

    private class CountryListCallback implements Callback<List<Country>> {

        // The United States is always sorted first, the rest by name
        private int compareCountries(Country o1, Country o2) {
            // For example, comparing "Canada" with "United States" reaches the second check and
            // returns 1, so the United States sorts ahead. Two other names are compared
            // case-sensitively by compareTo.
            if (o1.getName().equalsIgnoreCase(getString(R.string.UnitedStates))) {
                return -1;
            }
            if (o2.getName().equalsIgnoreCase(getString(R.string.UnitedStates))) {
                return 1;
            }
            return o1.getName().compareTo(o2.getName());
        }

        @Override
        public void onFailure(Call<List<Country>> call, Throwable t) {
            // Unlike onResponse, this falls back to the defaults even when the fragment is
            // detached; only the logging needs the attachment check.
            useDefaultCountries();
            if (isAdded() && getActivity() != null) {
                Log.e(getString(R.string.LogTag), "Error loading countries: " + t.getMessage());
            }
        }

        @Override
        public void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
            // When isAdded() is false or getActivity() is null, the response is dropped and the previous
            // countries stay.
            if (isAdded() && getActivity() != null) {
                if (response.code() != 200) {
                    // An error status replaces the stored list with the fallback countries, not
                    // just the current request's result.
                    useDefaultCountries();
                    Log.e(getString(R.string.LogTag), "Error loading countries: " + ErrorHandler.parseErrorMessage(getContext(), response));
                } else {
                    List<Country> countryList = response.body();
                    if (countryList != null) {
                        // Sorts the response list in place before copying it into the array that
                        // getCountries returns.
                        Collections.sort(countryList, (country, t1) -> compareCountries(country, t1));
                        Country[] countries = countryList.toArray(new Country[countryList.size()]);
                        setCountries(countries);
                    } else {
                        useDefaultCountries();
                    }
                }
            }
        }
    }
}
