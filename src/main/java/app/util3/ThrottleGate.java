/*
 * Limits how often an action may run per key. tryAcquire admits a key that never passed, or one
 * whose last admission is more than the interval ago. release forgets a key so it is admitted next
 * time. Time is uptime, which stops during deep sleep.
 */
package app.util3;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 *
 * 重复操作限制
 */
public class ThrottleGate<K> {

    private long intervalMillis;

    /**
     * Entries stay until release removes them.
     */
    private final Map<K, Long> lastTriggered = new HashMap<>();

    public ThrottleGate(int interval, TimeUnit unit) {
        super();
        intervalMillis = unit.toMillis(interval);
    }

    private long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public synchronized void release(K key) {
        lastTriggered.remove(key);
    }

    public synchronized boolean tryAcquire(K key) {
        final Long last = lastTriggered.get(key);
        final long now = uptimeMillis();
        if (last == null) {
            lastTriggered.put(key, now);
            return true;
        } else if (now - last > intervalMillis) {
            lastTriggered.put(key, now);
            return true;
        } else {
            return false;
        }
    }
}
