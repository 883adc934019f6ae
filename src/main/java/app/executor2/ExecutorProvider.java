/*
 * Contract for a main executor, a serial background executor, a method that runs work in the
 * background and a coroutine dispatcher.
 */
package app.executor2;

import androidx.work.impl.utils.taskexecutor.SerialExecutor;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;

public interface ExecutorProvider {
    Executor getMainExecutor();
    SerialExecutor getBackgroundExecutor();
    void executeInBackground(Runnable runnable);
    CoroutineDispatcher getDispatcher();
}
