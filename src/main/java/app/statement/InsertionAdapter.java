/*
 * Base class for single-row inserts. A subclass supplies the SQL through createQuery and binds a
 * row's fields in bind. insert runs acquire, bind, executeInsert and release in that order.
 */
package app.statement;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class InsertionAdapter<T> extends SharedStatementHelper {

    public InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    protected abstract void bind(SupportSQLiteStatement statement, T t);

    public final void insert(T obj) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, obj);
            statement.executeInsert();
        } finally {
            // Releasing in finally frees the shared statement for the next caller even when bind
            // or the insert throws.
            release(statement);
        }
    }
}
