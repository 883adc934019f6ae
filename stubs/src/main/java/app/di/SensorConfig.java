package app.di;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Stands in for DataTransport's CreationContextFactory (package-private in transport-runtime, so
 * the copy in this package cannot use it): holds the application context and the two clocks.
 */
public final class SensorConfig {
    final Context context;
    final Clock wallClock;
    final Clock monotonicClock;

    SensorConfig(Context context, Clock wallClock, Clock monotonicClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
