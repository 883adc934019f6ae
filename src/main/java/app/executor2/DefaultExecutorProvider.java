/*
 * Supplies a main executor that posts each runnable to the main looper, and a SerialExecutorImpl
 * that wraps the given executor. The same serial wrapper is also exposed as a coroutine
 * dispatcher, so coroutine work and background runnables share one queue.
 */
package app.executor2;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutorImpl;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public class DefaultExecutorProvider implements ExecutorProvider {

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            mainHandler.post(runnable);
        }
    };

    private final SerialExecutorImpl backgroundExecutor;
    private final CoroutineDispatcher dispatcher;

    /**
     * The caller's executor runs the tasks, and the dispatcher is built from the serial wrapper
     * rather than from the raw executor.
     */
    public DefaultExecutorProvider(Executor executor) {
        backgroundExecutor = new SerialExecutorImpl(executor);
        dispatcher = ExecutorsKt.from(backgroundExecutor);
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
    public CoroutineDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public SerialExecutorImpl getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
