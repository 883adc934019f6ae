package app.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Stands in for firebase-encoders-json's JsonValueObjectEncoderContext, which is package-private
 * there: writes an object as JSON through the library's public encoder, set up with the same
 * encoders, fallback and null handling.
 */
final class JsonObjectWriter {
    private final Writer writer;
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private final ObjectEncoder<Object> fallbackEncoder;
    private final boolean ignoreNullValues;

    JsonObjectWriter(Writer writer, Map<Class<?>, ObjectEncoder<?>> objectEncoders,
            Map<Class<?>, ValueEncoder<?>> valueEncoders, ObjectEncoder<Object> fallbackEncoder,
            boolean ignoreNullValues) {
        this.writer = writer;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /** Writes o as one top-level JSON value (the builder never asks for an inline object). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    JsonObjectWriter writeObject(Object o, boolean inline) throws IOException {
        JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
        for (Map.Entry<Class<?>, ObjectEncoder<?>> entry : objectEncoders.entrySet()) {
            builder.registerEncoder((Class) entry.getKey(), (ObjectEncoder) entry.getValue());
        }
        for (Map.Entry<Class<?>, ValueEncoder<?>> entry : valueEncoders.entrySet()) {
            builder.registerEncoder((Class) entry.getKey(), (ValueEncoder) entry.getValue());
        }
        builder.registerFallbackEncoder(fallbackEncoder).ignoreNullValues(ignoreNullValues);
        builder.build().encode(o, writer);
        return this;
    }

    void finish() throws IOException {
        writer.flush();
    }
}
