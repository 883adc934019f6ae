package encoding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.Protobuf;
import com.google.firebase.encoders.proto.ProtobufEncoder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for DataTransport's ProtoEncoderDoNotUse, whose generated encoder knows only the
 * library's own metrics classes: encodes an object as protobuf with firebase-encoders-proto,
 * taking its fields from the public getters marked @Protobuf (field name from the getter, number
 * from the tag).
 */
public final class ChartDataProvider {
    private static final ProtobufEncoder ENCODER = ProtobufEncoder.builder()
            .registerFallbackEncoder(ChartDataProvider::encodeFields)
            .build();

    private ChartDataProvider() {
    }

    public static byte[] encode(Object value) {
        return ENCODER.encode(value);
    }

    private static void encodeFields(Object value, ObjectEncoderContext context) throws IOException {
        List<Method> getters = new ArrayList<>();
        for (Method method : value.getClass().getMethods()) {
            if (method.getParameterCount() == 0 && method.isAnnotationPresent(Protobuf.class)) {
                getters.add(method);
            }
        }
        getters.sort(Comparator.comparingInt(m -> m.getAnnotation(Protobuf.class).tag()));
        for (Method getter : getters) {
            String name = getter.getName().startsWith("get") ? getter.getName().substring(3) : getter.getName();
            FieldDescriptor field = FieldDescriptor.builder(name)
                    .withProperty(getter.getAnnotation(Protobuf.class)).build();
            try {
                context.add(field, getter.invoke(value));
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new EncodingException("Couldn't read " + getter.getName(), e);
            }
        }
    }
}
