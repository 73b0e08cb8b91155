/*
 * A reusable SupportSQLiteQuery that records bind calls into typed per-index arrays and replays
 * them onto a real program in bindTo. obtain takes a pooled instance with enough capacity or
 * builds a new one, and init sets its SQL and argument count. release returns the instance to a
 * static pool keyed by capacity. The pool is shared across threads and guarded by synchronizing on
 * it.
 */
package app.statement;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram {

    /**
     * Because the pool is keyed by capacity, it holds at most one instance per size; releasing a
     * second instance of the same size replaces the first.
     */
    static final TreeMap<Integer, PooledStatement> pool = new TreeMap<>();

    final int capacity;

    private volatile String sql;
    int argCount;
    // per-index type tag: 1 null, 2 long, 3 double, 4 string, 5 blob
    private final int[] types;
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // Arrays get capacity + 1 slots because bind indexes start at 1; slot 0 is never used.
        this.types = new int[capacity + 1];
        this.longs = new long[capacity + 1];
        this.doubles = new double[capacity + 1];
        this.strings = new String[capacity + 1];
        this.blobs = new byte[capacity + 1][];
    }

    public static PooledStatement obtain(String sql, int numBindArgs) {
        synchronized (pool) {
            Map.Entry<Integer, PooledStatement> entry =
                    pool.ceilingEntry(numBindArgs);
            if (entry != null) {
                pool.remove(entry.getKey());
                PooledStatement statement = entry.getValue();
                statement.init(sql, numBindArgs);
                return statement;
            }
        }
        // A new instance is built outside the lock, sized exactly to numBindArgs.
        PooledStatement statement = new PooledStatement(numBindArgs);
        statement.init(sql, numBindArgs);
        return statement;
    }

    private static void trimPool() {
        // Called only under the pool lock from release. Above 15 entries it removes the largest
        // capacities until 10 remain; for example, 16 entries lose 6.
        if (pool.size() > 15) {
            int toBeRemoved = pool.size() - 10;
            final Iterator<Integer> iterator = pool.descendingKeySet().iterator();
            while (toBeRemoved-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void bindNull(int index) {
        types[index] = 1;
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = 2;
        longs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = 3;
        doubles[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        types[index] = 4;
        strings[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = 5;
        blobs[index] = value;
    }

    @Override
    public void clearBindings() {
        // Every index binds null again.
        Arrays.fill(types, 1);
    }

    @Override
    public void close() {
        // no-ops
    }

    void init(String sql, int numBindArgs) {
        this.sql = sql;
        this.argCount = numBindArgs;
    }

    public void release() {
        synchronized (pool) {
            // After this call the instance must not be used, since obtain may hand it to another
            // thread.
            pool.put(capacity, this);
            trimPool();
        }
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Replays indexes 1 through argCount. Tag 0, left on any index never bound since
        // construction, matches no case and binds nothing.
        for (int index = 1; index <= argCount; index++) {
            int val = types[index];
            switch (val) {
                case 1:
                    program.bindNull(index);
                    break;
                case 2:
                    program.bindLong(index, longs[index]);
                    break;
                case 3:
                    program.bindDouble(index, doubles[index]);
                    break;
                case 4:
                    program.bindString(index, strings[index]);
                    break;
                case 5:
                    program.bindBlob(index, blobs[index]);
                    break;
            }
        }
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public int getArgCount() {
        return argCount;
    }
}
