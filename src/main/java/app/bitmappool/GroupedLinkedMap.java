/*
 * Groups values under poolable keys in a HashMap of entries that are also linked into a circular
 * doubly linked list around a sentinel head. put links a new key's entry just before the head, get
 * moves the looked-up entry just after it, and removeLast walks backwards from the entry before
 * the head, unlinking keys whose value lists have emptied. A key equal to one already stored is
 * recycled, so callers must not reuse a key after passing it in.
 */
package app.bitmappool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GroupedLinkedMap<K extends Poolable, V> {

    /**
     * Sentinel with a null key whose prev is the tail and next the front; in an empty list it
     * points to itself both ways.
     */
    private final Entry<K, V> head = new Entry<>();
    private final Map<K, Entry<K, V>> keyToEntry = new HashMap<>();

    private void makeHead(Entry<K, V> entry) {
        removeEntry(entry);
        entry.prev = head;
        entry.next = head.next;
        updateEntry(entry);
    }

    private void makeTail(Entry<K, V> entry) {
        removeEntry(entry);
        entry.prev = head.prev;
        entry.next = head;
        updateEntry(entry);
    }

    /**
     * Unlinks the entry from its neighbours but leaves its own prev and next intact, which
     * removeLast relies on to keep walking; on a fresh self-linked entry it changes nothing.
     */
    private static <K, V> void removeEntry(Entry<K, V> entry) {
        Entry<K, V> prev = entry.prev;
        prev.next = entry.next;
        entry.next.prev = prev;
    }

    private static <K, V> void updateEntry(Entry<K, V> entry) {
        entry.next.prev = entry;
        entry.prev.next = entry;
    }

    /**
     * A missing key gets an empty entry, so the result is null while the key stays mapped; a hit
     * returns the value added most recently under that key.
     */
    public V get(K key) {
        Entry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            entry = new Entry<>(key);
            keyToEntry.put(key, entry);
        } else {
            key.recycle();
        }
        makeHead(entry);
        return entry.removeLast();
    }

    public void put(K key, V value) {
        Entry<K, V> entry = keyToEntry.get(key);
        if (entry == null) {
            entry = new Entry<>(key);
            makeTail(entry);
            keyToEntry.put(key, entry);
        } else {
            key.recycle();
        }

        entry.add(value);
    }

    /**
     * Example: with [A with no values, B with 2 values] before the head, B yields its last value;
     * if B were empty it would be unlinked, dropped from the map, its key recycled, and A tried
     * next.
     */
    public V removeLast() {
        Entry<K, V> last = head.prev;
        while (!last.equals(head)) {
            final V removed = last.removeLast();
            if (removed != null) {
                return removed;
            }
            removeEntry(last);
            keyToEntry.remove(last.key);
            last.key.recycle();
            last = last.prev;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        Entry<K, V> current = head.next;
        while (!current.equals(head)) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
            current = current.next;
        }
        if (hadAtLeastOneItem) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }


    private static class Entry<K, V> {
        private final K key;
        Entry<K, V> prev = this;
        Entry<K, V> next = this;
        private List<V> values;

        public Entry() {
            this(null);
        }

        public Entry(K key) {
            this.key = key;
        }

        public void add(V value) {
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
        }

        public V removeLast() {
            final int valueSize = size();
            return valueSize > 0 ? values.remove(valueSize - 1) : null;
        }

        public int size() {
            return values != null ? values.size() : 0;
        }
    }
}
