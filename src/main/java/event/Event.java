/*
 * Immutable value holding an optional code, a payload, a priority and optional product data;
 * AutoValue generates its implementation, and every factory passes a null code, with default
 * priority except ofHighPriority, which uses the highest.
 */
package event;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.ProductData;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Event<T> {

    public abstract Integer getCode();

    public abstract T getPayload();

    public abstract Priority getPriority();

    public abstract ProductData getProductData();

    public static <T> Event<T> ofData(T payload) {
        return new AutoValue_Event<>(null, payload, Priority.DEFAULT, null);
    }

    public static <T> Event<T> ofDataWithExtras(T payload, ProductData productData) {
        return new AutoValue_Event<>(null, payload, Priority.DEFAULT, productData);
    }

    public static <T> Event<T> ofHighPriority(T data) {
        return new AutoValue_Event<>(null, data, Priority.HIGHEST, null);
    }
}
