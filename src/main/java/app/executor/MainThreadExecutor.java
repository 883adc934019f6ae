/*
 * Single-instance Executor that runs each task on the Android main thread by posting it to a
 * Handler bound to the main Looper. execute returns at once, and tasks run later in the order they
 * were posted.
 */
package app.executor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public enum MainThreadExecutor implements Executor {

    INSTANCE;

    @SuppressLint("ThreadPoolCreation")
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(@NonNull Runnable command) {

        mainHandler.post(command);
    }
}
