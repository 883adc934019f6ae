package app.di;

import android.content.Context;

/**
 * Stands in for DataTransport's MetadataBackendRegistry (package-private in transport-runtime, so
 * the copy in this package cannot use it): holds the context and the SensorConfig it is built from.
 */
public final class SensorManager {
    final Context context;
    final SensorConfig config;

    SensorManager(Context context, SensorConfig config) {
        this.context = context;
        this.config = config;
    }
}
