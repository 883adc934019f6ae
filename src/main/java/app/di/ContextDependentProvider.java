package app.di;

import android.content.Context;

import F0.DeviceStatus;

/**
 * Factory for SensorConfig. Each get() builds a new SensorConfig and resolves all three providers
 * again, so nothing is cached at this level.
 */
public final class ContextDependentProvider implements x0.b_2<SensorConfig> {
    private final A3.a_2<Context> contextProvider;
    private final A3.a_2<DeviceStatus> firstDepProvider;
    private final A3.a_2<DeviceStatus> secondDepProvider;

    /**
     * Both status providers have the same type, so the compiler will not catch a swap. The first
     * goes to the second constructor argument of SensorConfig and the second goes to the third.
     */
    public ContextDependentProvider(A3.a_2<Context> contextProvider, A3.a_2<DeviceStatus> provider, A3.a_2<DeviceStatus> provider2) {
        this.contextProvider = contextProvider;
        this.firstDepProvider = provider;
        this.secondDepProvider = provider2;
    }

    public static ContextDependentProvider create(A3.a_2<Context> contextProvider, A3.a_2<DeviceStatus> provider, A3.a_2<DeviceStatus> provider2) {
        return new ContextDependentProvider(contextProvider, provider, provider2);
    }

    public static SensorConfig newInstance(Context context, DeviceStatus deviceStatus, DeviceStatus deviceStatus2) {
        return new SensorConfig(context, deviceStatus, deviceStatus2);
    }

    @Override
    public SensorConfig get() {
        // The argument order must stay context, first, second to match the SensorConfig
        // constructor.
        return newInstance(this.contextProvider.get(), this.firstDepProvider.get(), this.secondDepProvider.get());
    }
}
