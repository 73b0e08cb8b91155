/*
 * Closes a cursor only when it is non-null and still open.
 */
package app.util3;

import android.database.Cursor;

public class CursorUtils {

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
