package app.geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import androidx.loader.content.AsyncTaskLoader;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up one address with the platform Geocoder: by name when one is given (for example
 * "53147 United States"), else by the coordinates. The result is the Address, or null when the
 * geocoder finds none or is not available.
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
        if (!Geocoder.isPresent()) {
            return null;
        }
        Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            List<Address> found = locationName != null
                    ? geocoder.getFromLocationName(locationName, 1)
                    : geocoder.getFromLocation(latitude, longitude, 1);
            return (found == null || found.isEmpty()) ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
