package app.geocoding;

import android.location.Address;

import com.talvivan.myacurite.model.Country;

import java.util.HashMap;
import java.util.Map;

/**
 * Addresses found by the geocoder, kept for the running app under a key (the location key or the
 * postal code) so a later lookup of the same place need not ask the geocoder again.
 */
public final class AddressCache {

    private static final Map<String, Address> ADDRESSES = new HashMap<>();

    private AddressCache() {
    }

    /** Keeps the address under the key, or under its postal code when there is no key. */
    public static synchronized void store(Address address, String key) {
        if (address == null) {
            return;
        }
        String k = key != null ? key : address.getPostalCode();
        if (k != null) {
            ADDRESSES.put(k.toUpperCase(), address);
        }
    }

    /**
     * Keeps the address under its postal code, with the country name taken from the list when the
     * geocoder gave only the code.
     */
    public static synchronized void put(Address address, Country[] countries) {
        if (address == null) {
            return;
        }
        if (countries != null && address.getCountryCode() != null) {
            for (Country country : countries) {
                if (address.getCountryCode().equalsIgnoreCase(country.getCode())) {
                    address.setCountryName(country.getName());
                    break;
                }
            }
        }
        store(address, address.getPostalCode());
    }
}
