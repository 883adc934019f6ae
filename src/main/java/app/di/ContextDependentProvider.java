/*
 * Supplies SensorConfig objects to dependency injection: get() asks each of the three stored
 * providers for a value and hands them to newInstance, which calls the SensorConfig constructor
 * with the Context first and the two Clock values in field order. The constructor and create only
 * store the providers, so nothing is resolved until get() runs, and every get() call builds a new
 * SensorConfig.
 */
package app.di;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

public final class ContextDependentProvider implements Factory<SensorConfig> {
    private final Provider<Context> contextProvider;
    private final Provider<Clock> firstDepProvider;
    private final Provider<Clock> secondDepProvider;

    public ContextDependentProvider(Provider<Context> contextProvider, Provider<Clock> provider, Provider<Clock> provider2) {
        this.contextProvider = contextProvider;
        this.firstDepProvider = provider;
        this.secondDepProvider = provider2;
    }

    public static ContextDependentProvider create(Provider<Context> contextProvider, Provider<Clock> provider, Provider<Clock> provider2) {
        return new ContextDependentProvider(contextProvider, provider, provider2);
    }

    public static SensorConfig newInstance(Context context, Clock deviceStatus, Clock deviceStatus2) {
        return new SensorConfig(context, deviceStatus, deviceStatus2);
    }

    @Override
    public SensorConfig get() {
        return newInstance(this.contextProvider.get(), this.firstDepProvider.get(), this.secondDepProvider.get());
    }
}
