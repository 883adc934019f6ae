package app.di;

import android.content.Context;

/**
 * Factory for SensorManager. Every get() creates a new instance from freshly resolved
 * dependencies.
 */
public final class SensorManagerProvider implements x0.b_2<SensorManager> {
    private final A3.a_2<Context> contextProvider;
    private final A3.a_2<SensorConfig> sensorConfigProvider;

    public SensorManagerProvider(A3.a_2<Context> contextProvider, A3.a_2<SensorConfig> provider) {
        this.contextProvider = contextProvider;
        this.sensorConfigProvider = provider;
    }

    public static SensorManagerProvider create(A3.a_2<Context> contextProvider, A3.a_2<SensorConfig> provider) {
        return new SensorManagerProvider(contextProvider, provider);
    }

    /**
     * sensorConfig is typed as Object and cast here. Passing anything other than a SensorConfig
     * throws ClassCastException at run time.
     */
    public static SensorManager newInstance(Context context, Object sensorConfig) {
        return new SensorManager(context, (SensorConfig) sensorConfig);
    }

    @Override
    public SensorManager get() {
        return newInstance(this.contextProvider.get(), this.sensorConfigProvider.get());
    }
}
