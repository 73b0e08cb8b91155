/*
 * Caches values up to a size limit and evicts the least recently used entries first. Each entry's
 * cost comes from sizeOf, which is one by default, and size holds the running total. Subclasses
 * can override sizeOf to weigh items and onEvicted to react to removals.
 */
package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T, Y> {
    private final LinkedHashMap<T, Y> map;
    private final int maxSize;
    private int size;
    private int limit;

    public LruCache(int size) {
        // Access order makes get move an entry to the end, so the map's first entry is always the
        // least recently used one.
        this.map = new LinkedHashMap<T, Y>(100, 0.75f, true);
        this.size = 0;
        this.maxSize = size;
        this.limit = size;
    }

    private void evictIfNeeded() {
        this.trimToSize(this.limit);
    }

    public void evictAll() {
        this.trimToSize(0);
    }

    public Y get(T key) {
        return this.map.get(key);
    }

    public int getSize() {
        return this.size;
    }

    protected int sizeOf(Y item) {
        return 1;
    }

    protected void onEvicted(T key, Y item) {
    }

    public Y put(T key, Y item) {
        Object v;
        // An item costing the whole limit or more is not stored. onEvicted receives it at once,
        // null is returned, and any entry already under that key stays.
        if (this.sizeOf(item) >= this.limit) {
            this.onEvicted(key, item);
            return null;
        }

        v = this.map.put(key, item);
        if (item != null)
            this.size += this.sizeOf(item);

        // Replacing an entry subtracts the old item's cost. sizeOf must give the same cost for an
        // item at insertion and at removal, or size drifts.
        if (null != v)
            this.size -= this.sizeOf((Y) v);

        this.evictIfNeeded();
        return (Y) v;
    }

    public Y remove(T key) {
        Object v = this.map.remove(key);
        if (null != v)
            this.size -= this.sizeOf((Y) v);

        return (Y)v;
    }

    protected void trimToSize(int limit) {
        // Removes entries from the head of the map: with a limit of 3 and unit costs, the fourth
        // put drops the least recently used entry.
        while (this.size > limit) {
            Map.Entry toRemove = (Map.Entry) this.map.entrySet().iterator().next();
            Object value = toRemove.getValue();
            this.size -= this.sizeOf((Y) value);
            Object key = toRemove.getKey();
            this.map.remove(key);
            this.onEvicted((T) key, (Y) value);
        }

    }
}
