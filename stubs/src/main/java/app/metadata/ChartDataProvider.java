package app.metadata;

import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;

/**
 * Stands in for Firebase Crashlytics' UserMetadata (firebase-crashlytics is not served): keeps the
 * latest rollouts state it is given.
 */
public final class ChartDataProvider {
    private volatile RolloutsState rolloutsState;

    public void updateRolloutsState(RolloutsState rolloutsState) {
        this.rolloutsState = rolloutsState;
    }
}
