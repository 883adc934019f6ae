/*
 * Immutable proto message holding a start and an end as longs under tags 1 and 2, built through
 * newBuilder(); both default to 0. Envelope carries one of these.
 */
package telemetry;

import com.google.firebase.encoders.proto.Protobuf;

public final class TimeRange {
    private final long start;
    private final long end;

    private static final TimeRange DEFAULT_INSTANCE = new TimeRange.Builder().build();

    TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Protobuf(tag = 1)
    public long getStart() {
        return start;
    }

    @Protobuf(tag = 2)
    public long getEnd() {
        return end;
    }

    public static Builder newBuilder() {
        return new Builder(); }

    public static final class Builder {
        private long start = 0L;
        private long end = 0L;

        Builder() {
        }

        /**
         * No ordering is enforced: build() accepts an end before its start, and a value whose
         * setter is never called stays 0.
         */
        public TimeRange build() {
            return new TimeRange(start, end);
        }

        public Builder setStart(long start) {
            this.start = start;
            return this;
        }

        public Builder setEnd(long end) {
            this.end = end;
            return this;
        }

    }

}
