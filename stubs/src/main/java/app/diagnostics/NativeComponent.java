package app.diagnostics;

import app.report.SessionData;

/**
 * Stands in for Firebase Crashlytics' CrashlyticsNativeComponent (firebase-crashlytics is not
 * served): the native crash handler that NativeCrashBridge forwards to.
 */
public interface NativeComponent {
    boolean hasCrashDataForSession(String sessionId);

    boolean hasNativeCrashData();

    void openSession(String sessionId, String generator, long startedAtSeconds, SessionData sessionData);

    SessionFileProvider getSessionFileProvider(String sessionId);
}
