package g1;

import android.location.Location;

@Deprecated
public interface a_2 {

   /**
    * Takes a client from the api package and yields a Location.
    */
   Location a(com.google.android.gms.common.api.c_2 client);
}
