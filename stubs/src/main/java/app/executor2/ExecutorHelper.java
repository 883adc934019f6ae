package app.executor2;

/**
 * Stands in for the default body of WorkManager's TaskExecutor.executeOnTaskThread (a default
 * method there, a helper here): the runnable goes to the provider's background executor.
 */
public final class ExecutorHelper {
    private ExecutorHelper() {
    }

    public static void executeInBackground(ExecutorProvider provider, Runnable runnable) {
        provider.getBackgroundExecutor().execute(runnable);
    }
}
