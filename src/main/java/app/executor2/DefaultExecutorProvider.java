package app.executor2;

import android.os.Handler;
import android.os.Looper;

import c4.F_2;
import c4.j0_2;

import java.util.concurrent.Executor;

import q0.t_2;

public class DefaultExecutorProvider implements ExecutorProvider {

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            // Posting to the main looper queues the runnable, so it runs later on the main thread
            // even when execute is called from the main thread.
            mainHandler.post(runnable);
        }
    };

    private final t_2 backgroundExecutor;
    private final F_2 dispatcher;

    public DefaultExecutorProvider(Executor executor) {
        // The dispatcher is built from this same wrapper, so dispatcher work and background tasks
        // go through one executor.
        backgroundExecutor = new t_2(executor);
        dispatcher = j0_2.a(backgroundExecutor);
    }

    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public void executeInBackground(Runnable runnable) {
        ExecutorHelper.executeInBackground(this, runnable);
    }

    @Override
    public F_2 getDispatcher() {
        return dispatcher;
    }

    @Override
    public t_2 getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
