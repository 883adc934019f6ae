package app.report;

/**
 * Stands in for Firebase Crashlytics' StaticSessionData (firebase-crashlytics is not served): the
 * session data handed to a native component when a session opens.
 */
public final class SessionData {
}
