package app.executor2;

import c4.F_2;

import java.util.concurrent.Executor;

/**
 * Supplies the main-thread executor, the background executor and a dispatcher from one place.
 */
public interface ExecutorProvider {
    Executor getMainExecutor();
    SequentialExecutor getBackgroundExecutor();
    void executeInBackground(Runnable runnable);
    F_2 getDispatcher();
}
