/*
 * Supplies SensorManager objects to dependency injection: get() takes a Context and a SensorConfig
 * from the two stored providers and passes them to newInstance, which builds a new SensorManager
 * on every call.
 */
package app.di;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import javax.inject.Provider;

public final class SensorManagerProvider implements Factory<SensorManager> {
    private final Provider<Context> contextProvider;
    private final Provider<SensorConfig> sensorConfigProvider;

    public SensorManagerProvider(Provider<Context> contextProvider, Provider<SensorConfig> provider) {
        this.contextProvider = contextProvider;
        this.sensorConfigProvider = provider;
    }

    public static SensorManagerProvider create(Provider<Context> contextProvider, Provider<SensorConfig> provider) {
        return new SensorManagerProvider(contextProvider, provider);
    }

    /**
     * The config parameter is typed Object and cast here, so passing anything other than a
     * SensorConfig compiles but throws ClassCastException at run time.
     */
    public static SensorManager newInstance(Context context, Object sensorConfig) {
        return new SensorManager(context, (SensorConfig) sensorConfig);
    }

    @Override
    public SensorManager get() {
        return newInstance(this.contextProvider.get(), this.sensorConfigProvider.get());
    }
}
