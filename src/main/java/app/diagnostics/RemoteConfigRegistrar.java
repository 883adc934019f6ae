/*
 * Registers the user's metadata with Remote Config as a rollouts-state subscriber under the
 * "firebase" name, once the Remote Config interop becomes available.
 */
package app.diagnostics;

import app.metadata.ChartDataProvider;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;

public class RemoteConfigRegistrar {
  private final Deferred<FirebaseRemoteConfigInterop> remoteConfigSubscriberHolder;

  public RemoteConfigRegistrar(Deferred<FirebaseRemoteConfigInterop> remoteConfigSubscriberHolder) {
    this.remoteConfigSubscriberHolder = remoteConfigSubscriberHolder;
  }

  private static void registerRolloutsSubscriber(RolloutsMetadataWrapper rolloutsMetadata, Provider<FirebaseRemoteConfigInterop> provider) {
    ((FirebaseRemoteConfigInterop) provider.get()).registerRolloutsStateSubscriber("firebase", rolloutsMetadata);
    CrashLogger.getLogger().info("Registering RemoteConfig Rollouts subscriber");
  }

  public void registerWithUserMetadata(ChartDataProvider userMetadata) {
    // A null argument only logs a warning and registers nothing.
    if (userMetadata == null) {
      CrashLogger.getLogger().warn("Didn't successfully register with UserMetadata for rollouts listener");
    } else {
      RolloutsMetadataWrapper rolloutsMetadata = new RolloutsMetadataWrapper(userMetadata);
      // Wrapping happens now, but registration waits for the deferred interop, which passes its
      // provider to registerRolloutsSubscriber.
      this.remoteConfigSubscriberHolder.whenAvailable(
              (provider) -> registerRolloutsSubscriber(rolloutsMetadata, provider));
    }

  }
}
