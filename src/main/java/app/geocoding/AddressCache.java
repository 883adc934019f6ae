package app.geocoding;

import android.location.Address;

import com.talvivan.myacurite.model.Country;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Geocoded addresses, kept for the process under their postal code (or a location key) so that a
 * second lookup of the same place needs no geocoder. LocationLoader reads it for postal-code queries.
 */
public final class AddressCache {

    private static final Map<String, Address> byPostalCode = new HashMap<>();

    private AddressCache() {
    }

    /** Keeps the address under the key, or under its postal code when there is no key. */
    public static synchronized void store(Address address, String key) {
        String k = key != null ? key : address.getPostalCode();
        if (k != null) {
            byPostalCode.put(k.toUpperCase(Locale.US), address);
        }
    }

    /**
     * Keeps the address under its postal code, with the country code of the list's entry of the
     * same name when there is one.
     */
    public static synchronized void put(Address address, Country[] countries) {
        if (address.getPostalCode() == null) {
            return;
        }
        Address copy = new Address(address.getLocale());
        copy.setPostalCode(address.getPostalCode());
        copy.setLocality(address.getLocality());
        copy.setAdminArea(address.getAdminArea());
        copy.setCountryName(address.getCountryName());
        copy.setCountryCode(address.getCountryCode());
        if (address.hasLatitude() && address.hasLongitude()) {
            copy.setLatitude(address.getLatitude());
            copy.setLongitude(address.getLongitude());
        }
        if (countries != null) {
            for (Country country : countries) {
                if (country.getName().equalsIgnoreCase(address.getCountryName())) {
                    copy.setCountryCode(country.getCode());
                }
            }
        }
        byPostalCode.put(address.getPostalCode().toUpperCase(Locale.US), copy);
    }

    /** The cached address for a query "postalCode countryName", or null. */
    static synchronized Address find(String query) {
        int space = query.indexOf(' ');
        String postalCode = space < 0 ? query : query.substring(0, space);
        return byPostalCode.get(postalCode.toUpperCase(Locale.US));
    }
}
