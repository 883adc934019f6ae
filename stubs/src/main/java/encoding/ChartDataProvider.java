package encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.ProtobufEncoder;

import telemetry.Envelope;
import telemetry.Rejection;
import telemetry.SensorBatch;
import telemetry.SensorRejections;
import telemetry.TimeRange;
import telemetry.ValueBounds;

/**
 * Stands in for DataTransport's ProtoEncoderDoNotUse, whose generated encoder knows only the
 * library's own metrics classes: encodes the telemetry messages as protobuf with
 * firebase-encoders-proto, one field per @Protobuf getter with that getter's tag (the annotation is
 * not kept at run time, so the tags are listed here as a generated encoder would list them).
 */
public final class ChartDataProvider {
    private static final ProtobufEncoder ENCODER = ProtobufEncoder.builder()
            .registerEncoder(SensorBatch.class, (ObjectEncoder<SensorBatch>) (batch, ctx) -> ctx
                    .add(field("bounds", 1), batch.getBounds())
                    .add(field("sensors", 2), batch.getSensors())
                    .add(field("envelope", 3), batch.getEnvelope())
                    .add(field("deviceId", 4), batch.getDeviceId()))
            .registerEncoder(ValueBounds.class, (ObjectEncoder<ValueBounds>) (bounds, ctx) -> ctx
                    .add(field("minValue", 1), bounds.getMinValue())
                    .add(field("maxValue", 2), bounds.getMaxValue()))
            .registerEncoder(SensorRejections.class, (ObjectEncoder<SensorRejections>) (sensor, ctx) -> ctx
                    .add(field("sensorId", 1), sensor.getSensorId())
                    .add(field("rejections", 2), sensor.getRejectionsList()))
            .registerEncoder(Rejection.class, (ObjectEncoder<Rejection>) (rejection, ctx) -> ctx
                    .add(field("timestamp", 1), rejection.getTimestamp())
                    .add(field("reason", 3), rejection.getReason()))
            .registerEncoder(Envelope.class, (ObjectEncoder<Envelope>) (envelope, ctx) -> ctx
                    .add(field("range", 1), envelope.getRange()))
            .registerEncoder(TimeRange.class, (ObjectEncoder<TimeRange>) (range, ctx) -> ctx
                    .add(field("start", 1), range.getStart())
                    .add(field("end", 2), range.getEnd()))
            .build();

    private ChartDataProvider() {
    }

    private static FieldDescriptor field(String name, int tag) {
        return FieldDescriptor.builder(name).withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }

    public static byte[] encode(Object value) {
        return ENCODER.encode(value);
    }
}
