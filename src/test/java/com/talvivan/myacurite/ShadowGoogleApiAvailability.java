package com.talvivan.myacurite;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Google Play services present and up to date, as on a device that has them
 * (Robolectric has no Play services package, and a package info of its own fails Google's signature check).
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
  @Implementation
  protected int isGooglePlayServicesAvailable(Context context) {
    return ConnectionResult.SUCCESS;
  }

  @Implementation
  protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
    return ConnectionResult.SUCCESS;
  }
}
