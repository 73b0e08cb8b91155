package app.statement;

import androidx.room.RoomDatabase;

import app.sqlite.SqliteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One statement is cached for whichever caller holds it. Callers that overlap with it get a
 * freshly created statement.
 */
public abstract class SharedStatementHelper {


    private final RoomDatabase database;
    private final AtomicBoolean inUse = new AtomicBoolean(false);

    private volatile SqliteStatement cachedStatement;

    public SharedStatementHelper(RoomDatabase database) {
        this.database = database;
    }

    private SqliteStatement createStatement() {
        String query = createQuery();
        return database.d(query);
    }

    private SqliteStatement getStatement(boolean canUseCached) {
        final SqliteStatement statement;
        if (canUseCached) {
            if (cachedStatement == null) {
                cachedStatement = createStatement();
            }
            statement = cachedStatement;
        } else {
            statement = createStatement();
        }
        return statement;
    }

    protected abstract String createQuery();

    public SqliteStatement acquire() {
        assertNotMainThread();
        // compareAndSet succeeds for only one caller at a time. The rest get uncached statements.
        return getStatement(inUse.compareAndSet(false, true));
    }

    protected void assertNotMainThread() {
        database.a();
    }

    public void release(SqliteStatement statement) {
        // Only returning the cached statement clears the flag. Uncached ones need no bookkeeping.
        if (statement == cachedStatement) {
            inUse.set(false);
        }
    }
}
