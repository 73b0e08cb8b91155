package app.statement;

import androidx.room.RoomDatabase;

import app.sqlite.SqliteStatement;

public abstract class InsertionAdapter<T> extends SharedStatementHelper {

    public InsertionAdapter(RoomDatabase database) {
        super(database);
    }

    protected abstract void bind(SqliteStatement statement, T t);

    /**
     * The shared statement is released in finally, even if bind or executeInsert throws.
     */
    public final void insert(T obj) {
        SqliteStatement statement = acquire();
        try {
            bind(statement, obj);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
