package app.diagnostics;

import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;

import app.metadata.ChartDataProvider;

/**
 * Stands in for Firebase Crashlytics' CrashlyticsRemoteConfigListener (firebase-crashlytics is
 * not served): hands each rollouts state from remote config to the user metadata.
 */
public final class RolloutsMetadataWrapper implements RolloutsStateSubscriber {
    private final ChartDataProvider userMetadata;

    public RolloutsMetadataWrapper(ChartDataProvider userMetadata) {
        this.userMetadata = userMetadata;
    }

    @Override
    public void onRolloutsStateChanged(RolloutsState rolloutsState) {
        userMetadata.updateRolloutsState(rolloutsState);
    }
}
