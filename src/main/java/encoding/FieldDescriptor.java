/*
 * Immutable field description made of a name and a map of annotations keyed by their annotation
 * type. of creates one with no properties, and the builder collects annotations through
 * addProperty. build copies the collected map into an unmodifiable one, so later addProperty calls
 * don't change descriptors already built. Equality and hash code cover both the name and the map.
 */
package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    public static final class FieldDescriptorBuilder {
        /**
         * Created on the first addProperty; while it is still null, build supplies an empty map.
         */
        private Map<Class<?>, Object> properties = null;
        private final String name;

        FieldDescriptorBuilder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            return new FieldDescriptor(this.name, properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(this.properties)));
        }

        public <T extends Annotation> FieldDescriptorBuilder addProperty(T annotation) {
            if (this.properties == null) {
                this.properties = new HashMap<>();
            }
            // A second annotation of the same type replaces the first, because the key is the
            // annotation type.
            this.properties.put(annotation.annotationType(), annotation);
            return this;
        }
    }

    public static FieldDescriptorBuilder builder(String name) {
        return new FieldDescriptorBuilder(name);
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return this.name;
    }

    public <T extends Annotation> T getAnnotation(Class<T> annotationType) {
        // Returns null when no annotation of that type was added; the cast matches because each
        // annotation is stored under its own type.
        return (T) properties.get(annotationType);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) o;
        if (this.name.equals(that.name) && this.properties.equals(that.properties)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Combines the name and property hashes with the usual multiplier 31, matching the fields
        // that equals compares.
        return (this.name.hashCode() * 31) + this.properties.hashCode();
    }

    public String toString() {
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }
}
