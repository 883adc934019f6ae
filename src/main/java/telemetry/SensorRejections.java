/*
 * Immutable proto message pairing a sensor id (tag 1) with its list of Rejection entries (tag 2),
 * built through newBuilder(). SensorBatch holds a list of these.
 */
package telemetry;

import com.google.firebase.encoders.proto.Protobuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SensorRejections {
    private final String sensorId;
    private final List<Rejection> rejections;

    private static final SensorRejections DEFAULT_INSTANCE = new SensorRejections.Builder().build();

    SensorRejections(String sensorId, List<Rejection> rejections) {
        this.sensorId = sensorId;
        this.rejections = rejections;
    }

    @Protobuf(tag = 2)
    public List<Rejection> getRejectionsList() {
        return rejections;
    }

    @Protobuf(tag = 1)
    public String getSensorId() {
        return sensorId;
    }

    public static Builder newBuilder() {
        return new Builder(); }

    public static final class Builder {
        private String sensorId = "";
        private List<Rejection> rejections = new ArrayList<>();

        Builder() {
        }

        /**
         * Wraps the current list in an unmodifiable view without copying it, unlike
         * SensorBatch.Builder. Later changes made through another reference to that list, such as
         * the one given to setRejections, therefore show in every instance built from it.
         */
        public SensorRejections build() {
            return new SensorRejections(sensorId, Collections.unmodifiableList(rejections));
        }

        public Builder setRejections(List<Rejection> rejections) {
            this.rejections = rejections;
            return this;
        }

        public Builder setSensorId(String sensorId) {
            this.sensorId = sensorId;
            return this;
        }

    }

}
