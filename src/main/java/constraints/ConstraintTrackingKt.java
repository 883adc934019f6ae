/*
 * Builds a WorkManager log tag once and offers two helpers that complete a worker's result future.
 * isConstrained sets Result.failure() and isNotConstrained sets Result.retry(). SettableFuture.set
 * returns false when the future is already done.
 */
package constraints;

import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.impl.utils.futures.SettableFuture;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tag lookup and two predicates that set a fixed Result (failure, retry) on the future and return set's result.
 */
public final class ConstraintTrackingKt {
    private static final String tag;

    static {
        // The prefix is added once here, and getTag returns the stored value.
        String tagWithPrefix = Logger.tagWithPrefix("ConstraintTrkngWrkr");
        // Kotlin null check that throws if tagWithPrefix returned null, using the expression text
        // in the message.
        Intrinsics.checkNotNullExpressionValue(tagWithPrefix, "tagWithPrefix(\"ConstraintTrkngWrkr\")");

        tag = tagWithPrefix;
    }

    public static final String getTag() {
        return tag;
    }

    public static final boolean isConstrained(SettableFuture $this$isConstrained) {
        return hasConstrainedState($this$isConstrained);
    }

    public static final boolean isNotConstrained(SettableFuture $this$isNotConstrained) {
        return hasNotConstrainedState($this$isNotConstrained);
    }

    private static final boolean hasConstrainedState(SettableFuture<ListenableWorker.Result> $this$hasConstrainedState) {
        return $this$hasConstrainedState.set(ListenableWorker.Result.failure());
    }

    private static final boolean hasNotConstrainedState(SettableFuture<ListenableWorker.Result> $this$hasNotConstrainedState) {
        return $this$hasNotConstrainedState.set(ListenableWorker.Result.retry());
    }
}
