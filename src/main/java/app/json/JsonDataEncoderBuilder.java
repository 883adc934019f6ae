/*
 * Builds a JSON `DataEncoder` from per-type encoders kept in two maps, one for object encoders and
 * one for value encoders. The constructor preregisters value encoders for String, Boolean and
 * Date, and every registration removes the type from the other map, so each type has at most one
 * encoder and the latest registration wins. `build()` returns an encoder that creates a new
 * `JsonObjectWriter` on each call. That writer receives the builder's maps, fallback and null
 * flag, so registrations made after `build()` still affect encoders already built.
 */
package app.json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonDataEncoderBuilder implements EncoderConfig<JsonDataEncoderBuilder> {
    /**
     * Used when no registered encoder matches a type; it writes nothing and fails with an
     * `EncodingException` naming the object's canonical class name.
     */
    private static final ObjectEncoder<Object> defaultFallbackEncoder = (o, objectEncoderContext) -> {
        unsupportedEncoder(o, objectEncoderContext);
    };
    private static final ValueEncoder<String> stringEncoder = (str, valueEncoderContext) -> {
        encodeString(str, valueEncoderContext);
    };
    private static final ValueEncoder<Boolean> booleanEncoder = (bool, valueEncoderContext) -> {
        encodeBoolean(bool, valueEncoderContext);
    };
    /**
     * One shared instance serves every builder, and so does the static formatter inside it.
     */
    private static final IsoDateEncoder dateEncoder = new IsoDateEncoder();

    private static void unsupportedEncoder(Object o, ObjectEncoderContext objectEncoderContext) throws IOException {
        throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
    }

    private static void encodeString(String str, ValueEncoderContext valueEncoderContext) throws IOException {
        valueEncoderContext.add(str);
    }

   /**
    * `booleanValue()` unboxes, so the context's primitive boolean overload is the one called.
    */
   private static void encodeBoolean(Boolean bool, ValueEncoderContext valueEncoderContext) throws IOException {
       valueEncoderContext.add(bool.booleanValue());
   }

    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private ObjectEncoder<Object> fallbackEncoder;
    private boolean ignoreNullValues;

    /**
     * A new builder starts with only the three default value encoders, the throwing fallback, and
     * null values written rather than skipped.
     */
    public JsonDataEncoderBuilder() {
        this.objectEncoders = new HashMap();
        this.valueEncoders = new HashMap();
        this.fallbackEncoder = defaultFallbackEncoder;
        this.ignoreNullValues = false;
        registerValueEncoder(String.class, stringEncoder);
        registerValueEncoder(Boolean.class, booleanEncoder);
        registerValueEncoder(Date.class, dateEncoder);
    }

    public DataEncoder build() {
        return new DataEncoder() {
            @Override
            public String encode(Object o) {
                // The text form collects output in memory and rethrows any `IOException` as
                // `EncodingException`; since this method declares no checked exception, callers
                // only ever see the unchecked one.
                StringWriter stringWriter = new StringWriter();
                try {
                    encode(o, stringWriter);
                } catch (IOException e) {
                    throw new EncodingException("Failed to encode object", e);
                }
                return stringWriter.toString();
            }

            @Override
            public void encode(Object o, Writer writer) throws IOException {
                // Each call gets its own writer, so no state carries over between encodings;
                // `finish()` runs only after the single top-level object has been written.
                JsonObjectWriter jsonObjectWriter = new JsonObjectWriter(writer, objectEncoders, valueEncoders, fallbackEncoder, ignoreNullValues);
                jsonObjectWriter.writeObject(o, false);
                jsonObjectWriter.finish();
            }
        };
    }

    public JsonDataEncoderBuilder configure(final Configurator configurator) {
        configurator.configure(this);
        return this;
    }
    public JsonDataEncoderBuilder setIgnoreNullValues(final boolean ignoreNullValues) {
        this.ignoreNullValues = ignoreNullValues;
        return this;
    }

    @Override
    public <T> JsonDataEncoderBuilder registerEncoder(final Class<T> type, final ObjectEncoder<? super T> encoder) {
        // Removing the value encoder lets an object encoder replace a default, e.g. registering an
        // object encoder for `Date.class` drops the ISO date value encoder.
        this.objectEncoders.put(type, encoder);
        this.valueEncoders.remove(type);
        return this;
    }

    @Override
    public <T> JsonDataEncoderBuilder registerEncoder(final Class<T> type, final ValueEncoder<? super T> encoder) {
        return registerValueEncoder(type, encoder);
    }

    public <T> JsonDataEncoderBuilder registerValueEncoder(final Class<T> type, final ValueEncoder<? super T> encoder) {
        this.valueEncoders.put(type, encoder);
        this.objectEncoders.remove(type);
        return this;
    }

    private static final class IsoDateEncoder implements ValueEncoder<Date> {
        /**
         * The trailing `Z` is a literal, correct only because the static block below pins the zone
         * to UTC; e.g. epoch zero formats as 1970-01-01T00:00:00.000Z.
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        static {
            IsoDateEncoder.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        IsoDateEncoder() {
        }

        @Override
        public void encode(final Date date, final ValueEncoderContext valueEncoderContext) throws IOException {
            valueEncoderContext.add(IsoDateEncoder.dateFormat.format(date));
        }
    }
}
