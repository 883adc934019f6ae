package constraints;

import S3.l_2;

import androidx.work.impl.utils.futures.c_2;

import k0.o_2;

/**
 * Tag lookup and two predicates that pass a fixed value from a_2 to p and return its result.
 */
public final class ConstraintTrackingKt {
    /**
     * Computed once when the class loads, so getTag returns the same string on every call.
     */
    private static final String tag;

    static {
        String tagWithPrefix = o_2.i("ConstraintTrkngWrkr");
        l_2.e(tagWithPrefix, "tagWithPrefix(\"ConstraintTrkngWrkr\")");

        tag = tagWithPrefix;
    }

    public static final String getTag() {
        return tag;
    }

    public static final boolean isConstrained(c_2 $this$isConstrained) {
        return hasConstrainedState($this$isConstrained);
    }

    public static final boolean isNotConstrained(c_2 $this$isNotConstrained) {
        return hasNotConstrainedState($this$isNotConstrained);
    }

    private static final boolean hasConstrainedState(c_2<androidx.work.c_2.a_2> $this$hasConstrainedState) {
        return $this$hasConstrainedState.p(androidx.work.c_2.a_2.a());
    }

    private static final boolean hasNotConstrainedState(c_2<androidx.work.c_2.a_2> $this$hasNotConstrainedState) {
        return $this$hasNotConstrainedState.p(androidx.work.c_2.a_2.b());
    }
}
