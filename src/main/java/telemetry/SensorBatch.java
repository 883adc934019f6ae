/*
 * Immutable proto message for one batch: value bounds, a list of per-sensor rejections, an
 * envelope and a device id, under tags 1 to 4. The Builder collects these fields, appending
 * sensors one at a time. encode() passes the built batch to ChartDataProvider.encode and returns
 * the bytes it gets back. Field numbers come from the @Protobuf tags, not from the order of the
 * fields or getters.
 */
package telemetry;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import encoding.ChartDataProvider;

public final class SensorBatch {
    private final ValueBounds bounds;
    private final List<SensorRejections> sensors;
    private final Envelope envelope;
    private final String deviceId;

    private static final SensorBatch DEFAULT_INSTANCE = new SensorBatch.Builder().build();

    /**
     * Stores the list as given; since build() passes an unmodifiable copy, a built batch cannot be
     * altered through getSensors().
     */
    SensorBatch(ValueBounds bounds, List<SensorRejections> sensors, Envelope envelope, String deviceId) {
        this.bounds = bounds;
        this.sensors = sensors;
        this.envelope = envelope;
        this.deviceId = deviceId;
    }

    @Protobuf(tag = 4)
    public String getDeviceId() {
        return deviceId;
    }

    @Protobuf(tag = 3)
    public Envelope getEnvelope() {
        return envelope;
    }

    @Protobuf(tag = 2)
    public List<SensorRejections> getSensors() {
        return sensors;
    }

    @Protobuf(tag = 1)
    public ValueBounds getBounds() {
        return bounds;
    }

    public static Builder newBuilder() {
        return new Builder(); }

    public byte[] encode() {
        return ChartDataProvider.encode(this);
    }

    public static final class Builder {
        /**
         * Unset bounds and envelope stay null and deviceId stays empty; build() checks none of
         * them.
         */
        private ValueBounds bounds = null;
        private List<SensorRejections> sensors = new ArrayList<>();
        private Envelope envelope = null;
        private String deviceId = "";

        Builder() {
        }

        /**
         * Appends one entry per call and keeps duplicates, so the encoded list follows the order
         * of the calls.
         */
        public Builder addSensors(SensorRejections sensors) {
            this.sensors.add(sensors);
            return this;
        }

        public SensorBatch build() {
            // The list is an unmodifiable copy of the builder's list. Sensors added to this
            // builder later do not appear in the built batch.
            return new SensorBatch(bounds, Collections.unmodifiableList(new ArrayList<>(sensors)), envelope, deviceId);
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setEnvelope(Envelope envelope) {
            this.envelope = envelope;
            return this;
        }

        public Builder setBounds(ValueBounds bounds) {
            this.bounds = bounds;
            return this;
        }

    }

}
