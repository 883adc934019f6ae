/*
 * Stands in for a native crash component that arrives later through a Firebase Deferred. Until the
 * component is set, queries report no crash data and hand out a provider whose files are all null,
 * while openSession is queued with whenAvailable and runs once the component exists. The component
 * sits in an AtomicReference so the value set by the callback is visible to later readers.
 */
package app.diagnostics;

import app.report.CrashReport;
import app.report.SessionData;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public final class NativeCrashBridge implements NativeComponent {
  private static final SessionFileProvider EMPTY_FILES = new NullSessionFiles();
  private final AtomicReference<NativeComponent> nativeComponent = new AtomicReference<>(null);
  private final Deferred<NativeComponent> deferredComponent;

  public NativeCrashBridge(Deferred<NativeComponent> nativeComponent) {
    this.deferredComponent = nativeComponent;
    // Registered in the constructor, so the component is stored as soon as it arrives, or at once
    // if it is already available.
    nativeComponent.whenAvailable(
            provider -> this.onNativeComponentAvailable(provider));
  }

  /**
   * Called when the deferred component becomes available
   */
  private void onNativeComponentAvailable(Provider<NativeComponent> provider) {
    CrashLogger.getLogger().info("Crashlytics native component now available.");
    this.nativeComponent.set((NativeComponent) provider.get());
  }

  /**
   * Run by the queued callback; it fetches the component from the provider at that point.
   */
  private static void openSessionDeferred(String sessionId, String timestamp, long startedAtSeconds, SessionData sessionData, Provider<NativeComponent> provider) {
    NativeComponent component = provider.get();
    ((NativeComponent) component).openSession(sessionId, timestamp, startedAtSeconds, sessionData);
  }

  @Override
  public SessionFileProvider getSessionFileProvider(String path) {
    NativeComponent component = this.nativeComponent.get();
    return (SessionFileProvider)(component == null ? EMPTY_FILES : component.getSessionFileProvider(path));
  }

  @Override
  public boolean hasNativeCrashData() {
    NativeComponent component = this.nativeComponent.get();
    return component != null && component.hasNativeCrashData();
  }

  @Override
  public boolean hasCrashDataForSession(String path) {
    NativeComponent component = this.nativeComponent.get();
    return component != null && component.hasCrashDataForSession(path);
  }

  @Override
  public void openSession(String sessionId, String timestamp, long startedAtSeconds, SessionData sessionData) {
    CrashLogger.getLogger().debug("Deferring native open session: " + sessionId);
    // Queued rather than forwarded through nativeComponent, so a session opened before the
    // component loads is still opened later.
    this.deferredComponent.whenAvailable(
            provider -> openSessionDeferred(sessionId, timestamp, startedAtSeconds, sessionData, provider));
  }

  /**
   * Every getter returns null, meaning no session files are available.
   */
  private static final class NullSessionFiles implements SessionFileProvider {
    @Override
    public File getAppFile() {
      return null;
    }

    @Override
    public File getUserFile() {
      return null;
    }

    @Override
    public File getOsFile() {
      return null;
    }

    @Override
    public CrashReport.FilesPayload getFilesPayload() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }

    @Override
    public File getMinidumpFile() {
      return null;
    }

    @Override
    public File getEventsFile() {
      return null;
    }
  }
}
