/*
 * Shares one compiled statement among callers. acquire gives the cached statement to whichever
 * caller wins the inUse flag, and compiles a fresh statement for anyone else while it is taken.
 * release clears the flag only when handed the cached statement, so every acquire must be paired
 * with a release.
 */
package app.statement;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedStatementHelper {


    private final RoomDatabase database;
    private final AtomicBoolean inUse = new AtomicBoolean(false);

    private volatile SupportSQLiteStatement cachedStatement;

    public SharedStatementHelper(RoomDatabase database) {
        this.database = database;
    }

    private SupportSQLiteStatement createStatement() {
        String query = createQuery();
        return database.compileStatement(query);
    }

    private SupportSQLiteStatement getStatement(boolean canUseCached) {
        final SupportSQLiteStatement statement;
        if (canUseCached) {
            if (cachedStatement == null) {
                // The statement is compiled lazily on first cached use and kept for the helper's
                // lifetime.
                cachedStatement = createStatement();
            }
            statement = cachedStatement;
        } else {
            statement = createStatement();
        }
        return statement;
    }

    protected abstract String createQuery();

    public SupportSQLiteStatement acquire() {
        assertNotMainThread();
        // compareAndSet succeeds only while the flag is false, so one caller at a time holds the
        // cached statement. A second concurrent acquire gets a newly compiled statement, which
        // release later ignores.
        return getStatement(inUse.compareAndSet(false, true));
    }

    protected void assertNotMainThread() {
        database.assertNotMainThread();
    }

    public void release(SupportSQLiteStatement statement) {
        if (statement == cachedStatement) {
            inUse.set(false);
        }
    }
}
