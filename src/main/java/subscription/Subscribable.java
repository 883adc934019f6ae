/*
 * Registers an encoder per type and returns the self type T, so subscribe calls can be chained.
 */
package subscription;

import encoding.ObjectEncoder;

public interface Subscribable<T extends Subscribable<T>> {

    <U> T subscribe(Class<U> type, ObjectEncoder<? super U> encoder);
}
