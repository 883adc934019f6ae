package g1;

import android.location.Location;

@Deprecated
public interface a_2 {

   /**
    * Takes a GoogleApiClient and yields a Location.
    */
   Location a(com.google.android.gms.common.api.GoogleApiClient client);
}
