/*
 * Resolves a place to one Address on the loader's background thread. A name query first checks
 * AddressCache and returns a hit without calling the geocoder. Otherwise the platform Geocoder is
 * asked for at most one result, through the listener API from Android 13 on and the blocking API
 * before that. No geocoder, an error, an empty result or a timeout all deliver null.
 */
package app.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Geocodes in the background: by name when one is given (e.g. "53147 United States"), otherwise
 * by latitude and longitude. Delivers the first Address found, or null when there is none.
 */
public class LocationLoader extends AsyncTaskLoader<Object> {

    /**
     * How long geocode waits for the listener before it gives up and returns null.
     */
    private static final long TIMEOUT_SECONDS = 30;

    private final double latitude;
    private final double longitude;
    private final String locationName;

    public LocationLoader(Context context, double latitude, double longitude, String locationName) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationName = locationName;
    }

    @Override
    public Object loadInBackground() {
        // Only name queries use the cache; coordinate lookups always go to the geocoder.
        if (locationName != null) {
            Address cached = AddressCache.find(locationName);
            if (cached != null) {
                return cached;
            }
        }
        // Devices without a geocoder backend get null here instead of calls that cannot succeed.
        if (!Geocoder.isPresent()) {
            return null;
        }
        Geocoder geocoder = new Geocoder(getContext());
        try {
            List<Address> found;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                found = geocode(geocoder);
            } else {
                found = locationName != null
                        ? geocoder.getFromLocationName(locationName, 1)
                        : geocoder.getFromLocation(latitude, longitude, 1);
            }
            // With maxResults 1 the list holds at most one address, so the first entry is the
            // answer.
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException | InterruptedException e) {
            // An I/O failure, out-of-range coordinates or an interrupted wait all end the same way
            // as no match.
            return null;
        }
    }

    /** Android 13 on: the listener form, waited for here since this already runs in the background. */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private List<Address> geocode(Geocoder geocoder) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A list serves as the holder because the anonymous listener can only capture effectively
        // final locals. It stays empty on error or timeout.
        List<List<Address>> result = new ArrayList<>();
        Geocoder.GeocodeListener listener = new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                result.add(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                done.countDown();
            }
        };
        if (locationName != null) {
            geocoder.getFromLocationName(locationName, 1, listener);
        } else {
            geocoder.getFromLocation(latitude, longitude, 1, listener);
        }
        // The await result is not checked. After a timeout the holder is still empty, so the
        // method returns null.
        done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return result.isEmpty() ? null : result.get(0);
    }
}
