/*
 * Turns a future's completion into a success-or-failure callback. addCallback registers a listener
 * that, once the future completes, reads the outcome without blocking and passes it to onSuccess
 * or onFailure on the given executor. getDone is that read step, and it requires the future to be
 * finished already.
 */
package com.google.common.util.concurrent;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.internal.InternalFutureFailureAccess;
import com.google.common.util.concurrent.internal.InternalFutures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class Futures extends GwtFuturesCatchingSpecialization {

    /**
     * Listener that reads the finished future's outcome and calls exactly one of the callback's
     * two methods.
     */
    private static final class CallbackListener<V> implements Runnable {
        final Future<V> future;
        final FutureCallback<? super V> callback;

        CallbackListener(Future<V> future, FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            Future<V> future = this.future;
            // Report a failure the future exposes directly.
            if (future instanceof InternalFutureFailureAccess) {
                Throwable failure = InternalFutures.tryInternalFastPathGetFailure((InternalFutureFailureAccess) future);
                if (failure != null) {
                    this.callback.onFailure(failure);
                    return;
                }
            }
            V value;
            try {
                // The future has completed by the time this runs, so getDone returns at once. An
                // ExecutionException is unwrapped so the callback sees the task's own failure,
                // while other exceptions, such as a cancellation, pass through as they are.
                value = Futures.getDone(this.future);
            } catch (ExecutionException e) {
                this.callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e2) {
                this.callback.onFailure(e2);
                return;
            }
            this.callback.onSuccess(value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(this.callback).toString();
        }
    }

    public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        // The callback is checked when it is registered, so a null fails here rather than later on
        // the executor.
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackListener<>(future, callback), executor);
    }

    public static <V> V getDone(Future<V> future) throws ExecutionException {
        // Throws IllegalStateException for a pending future instead of blocking, and an interrupt
        // does not abort the read.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }
}
