package app.diagnostics;

import android.util.Log;

/**
 * Stands in for Firebase Crashlytics' internal Logger (firebase-crashlytics is not served): one
 * shared logger, reached as getLogger() or getInstance(), writing to logcat.
 */
public final class CrashLogger {
    private static final String TAG = "CrashLogger";
    private static final CrashLogger INSTANCE = new CrashLogger();

    private CrashLogger() {
    }

    public static CrashLogger getLogger() {
        return INSTANCE;
    }

    public static CrashLogger getInstance() {
        return INSTANCE;
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}
