/*
 * Immutable proto message holding a minimum and a maximum long, minValue under tag 1 and maxValue
 * under tag 2, built through newBuilder(). SensorBatch carries one as its bounds.
 */
package telemetry;

import com.google.firebase.encoders.proto.Protobuf;

public final class ValueBounds {
    private final long minValue;
    private final long maxValue;

    private static final ValueBounds DEFAULT_INSTANCE = new ValueBounds.Builder().build();

    ValueBounds(long minValue, long maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Protobuf(tag = 2)
    public long getMaxValue() {
        return maxValue;
    }

    @Protobuf(tag = 1)
    public long getMinValue() {
        return minValue;
    }

    public static Builder newBuilder() {
        return new Builder(); }

    public static final class Builder {
        private long minValue = 0L;
        private long maxValue = 0L;

        Builder() {
        }

        /**
         * build() does not compare the two values, so a minimum above the maximum is kept as set;
         * unset values are 0, and the setters may be called in any order.
         */
        public ValueBounds build() {
            return new ValueBounds(minValue, maxValue);
        }

        public Builder setMaxValue(long maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder setMinValue(long minValue) {
            this.minValue = minValue;
            return this;
        }

    }

}
