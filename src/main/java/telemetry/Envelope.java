/*
 * Immutable proto message wrapping one TimeRange, which the Firebase proto encoder writes under
 * field tag 1. It is built through newBuilder().setRange(...).build(), and an unset range stays
 * null.
 */
package telemetry;

import com.google.firebase.encoders.proto.Protobuf;

public final class Envelope {
    private final TimeRange range;

    /**
     * Built with every field at its default, so its range is null.
     */
    private static final Envelope DEFAULT_INSTANCE = new Envelope.Builder().build();

    Envelope(TimeRange range) {
        this.range = range;
    }

    @Protobuf(tag = 1)
    public TimeRange getRange() {
        return range;
    }

    public static Builder newBuilder() {
        return new Builder(); }

    public static final class Builder {
        private TimeRange range = null;

        Builder() {
        }

        public Envelope build() {
            return new Envelope(range);
        }

        public Builder setRange(TimeRange range) {
            this.range = range;
            return this;
        }

    }

}
