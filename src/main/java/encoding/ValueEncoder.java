/*
 * Single-method value encoder taking two Object arguments and allowed to throw IOException.
 */
package encoding;

import java.io.IOException;

public interface ValueEncoder<T> {
    void encode(Object obj, Object obj2) throws IOException;
}
