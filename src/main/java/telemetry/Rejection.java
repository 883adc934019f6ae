/*
 * Immutable proto message recording one rejection: a timestamp under tag 1 and a Reason under tag
 * 3, built through newBuilder(). The builder fields start at 0 and REASON_UNKNOWN, so calling
 * build() with nothing set yields that default pair.
 */
package telemetry;

import com.google.firebase.encoders.proto.ProtoEnum;
import com.google.firebase.encoders.proto.Protobuf;

public final class Rejection {
    private final long timestamp;
    private final Reason reason;

    private static final Rejection DEFAULT_INSTANCE = new Rejection.Builder().build();

    Rejection(long timestamp, Reason reason) {
        this.timestamp = timestamp;
        this.reason = reason;
    }

    @Protobuf(tag = 1)
    public long getTimestamp() {
        return timestamp;
    }

    @Protobuf(tag = 3)
    public Reason getReason() {
        return reason;
    }

    public static Builder newBuilder() {
        return new Builder(); }

    /**
     * Each constant carries the number reported through ProtoEnum.getNumber, running 0 to 6 in
     * declaration order. The encoded value comes from that code and not from the constant's
     * position, so changing a code changes what is written.
     */
    public enum Reason implements ProtoEnum {
        REASON_UNKNOWN(0),
        MESSAGE_TOO_OLD(1),
        CACHE_FULL(2),
        PAYLOAD_TOO_BIG(3),
        MAX_RETRIES_REACHED(4),
        INVALID_PAYLOD(5),
        SERVER_ERROR(6);

        private final int code;

        Reason(int code) {
            this.code = code;
        }

        @Override
        public int getNumber() {
            return code;
        }

    }

    public static final class Builder {
        private long timestamp = 0L;
        private Reason reason = Reason.REASON_UNKNOWN;

        Builder() {
        }

        public Rejection build() {
            return new Rejection(timestamp, reason);
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setReason(Reason reason) {
            this.reason = reason;
            return this;
        }

    }

}
