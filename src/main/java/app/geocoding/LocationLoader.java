package app.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.List;

/**
 * Geocodes in the background: by name when one is given (e.g. "53147 United States"), otherwise
 * by latitude and longitude. Delivers the first Address found, or null when there is none.
 */
public class LocationLoader extends AsyncTaskLoader<Object> {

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
        if (locationName != null) {
            Address cached = AddressCache.find(locationName);
            if (cached != null) {
                return cached;
            }
        }
        if (!Geocoder.isPresent()) {
            return null;
        }
        Geocoder geocoder = new Geocoder(getContext());
        try {
            List<Address> found = locationName != null
                    ? geocoder.getFromLocationName(locationName, 1)
                    : geocoder.getFromLocation(latitude, longitude, 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
