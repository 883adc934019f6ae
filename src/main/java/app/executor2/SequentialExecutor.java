/*
 * An Executor that can also report whether it runs tasks sequentially.
 */
package app.executor2;

import java.util.concurrent.Executor;

public interface SequentialExecutor extends Executor {
    boolean isSequential();
}
