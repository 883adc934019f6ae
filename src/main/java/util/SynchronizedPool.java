package util;

import androidx.core.util.Pools;

/**
 * SimplePool whose acquire and release both run under one private lock, so several threads can
 * share a single pool.
 */
public class SynchronizedPool<T> extends Pools.SimplePool<T> {
    private final Object lock;

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
        this.lock = new Object();
    }

    @Override
    public boolean release(T instance) {
        synchronized (this.lock) {
            return super.release(instance);
        }
    }

    @Override
    public T acquire() {
        T acquire;
        synchronized (this.lock) {
            acquire = super.acquire();
        }
        return acquire;
    }
}
