/*
 * Recycles Poolable objects through a bounded queue: acquire reuses a queued instance or builds
 * one with create, and release keeps at most 20.
 */
package app.bitmappool;

import app.util.Util2;

import java.util.Queue;

abstract class ObjectPool<T extends Poolable> {
    private static final int MAX_SIZE = 20;
    private final Queue<T> pool = Util2.newQueue(MAX_SIZE);

    protected T acquire() {
        T result = pool.poll();
        if (result == null) {
            result = create();
        }
        return result;
    }

    /**
     * Objects released while 20 are already queued are not kept.
     */
    public void release(T object) {
        if (pool.size() < MAX_SIZE) {
            pool.offer(object);
        }
    }

    protected abstract T create();
}
