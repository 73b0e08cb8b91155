/*
 * Builds and migrates the SQLite schema as numbered steps. A new database runs every step from 1
 * to the constructor's version, and an upgrade runs only the steps above the stored version, in
 * ascending order. Step 1 creates the original tables, step 2 adds a device table and step 3 adds
 * an email column.
 */
package app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseHelper(Context ctx) {
        // This version 3 must match both the target in onCreate and the last case of
        // applyVersionStep.
        super(ctx, "livallski.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0, 3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int from, int to) {
        // For example, upgrading from 1 to 3 runs step 2 then step 3, and 3 to 3 runs none.
        for (int v = from + 1; v <= to; ++v) {
            applyVersionStep(db, v);
        }
    }

    private void applyVersionStep(SQLiteDatabase db, int target) {
        switch (target) {
            case 1:
                createTables(db);
                return;
            case 2:
                db.execSQL("CREATE TABLE IF NOT EXISTS device (_ID INTEGER PRIMARY KEY AUTOINCREMENT, mac_address TEXT, spp_address TEXT);");
                return;
            case 3:
                // ALTER TABLE has no IF NOT EXISTS guard, so this step can succeed only once per
                // database, and it needs the emergency_list table from step 1.
                db.execSQL("ALTER TABLE emergency_list ADD 'el_contact_email' TEXT;");
                return;
            // Versions above 3 have no step here and change nothing.
            default:
                return;
        }
    }

    private void createTables(SQLiteDatabase db) {
        // session and emergency_list point at user's al_user_id with ON DELETE CASCADE. elevation,
        // speed and gps refer to a session only through internalSessionId, with no declared key.
        String sessionTable = "CREATE TABLE IF NOT EXISTS [session] (\n  [_ID] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n  [distance] real, \n  [speed_max] real, \n  [start_time] INT64, \n  [end_time] INT64 , \n  [active_time] INT64 , \n  [active_nums] INT64 , \n  [skateboard_type] INT64 , \n  [max_drop] real, \n  [max_slope] real, \n  [gps] TEXT, \n  [upload] INTEGER default 0, \n  [elevation_gain] INTEGER, \n  [elevation_loss] INTEGER, \n  [valid] INTEGER default 0, \n  [gpsValid] INTEGER default 1, \n  [activity_name] TEXT, \n  [thumb_url] TEXT, \n  [ski_feelings] TEXT, \n  [city] TEXT, \n  [user_id] TEXT NOT NULL REFERENCES 'user'('al_user_id') ON DELETE CASCADE, \n  [server_id] TEXT);";

        db.execSQL(sessionTable);
        db.execSQL("CREATE TABLE IF NOT EXISTS user(_ID INTEGER PRIMARY KEY AUTOINCREMENT, al_user_id TEXT NOT NULL UNIQUE , al_user_nick TEXT ,al_reg_time INTEGER ,al_login_time INTEGER ,al_user_birth TEXT ,al_user_height TEXT ,al_user_weight TEXT ,al_user_avatar_url TEXT ,al_user_gender INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS emergency_list(el_user_id TEXT NOT NULL REFERENCES 'user'('al_user_id') ON DELETE CASCADE,el_phone_num TEXT NOT NULL ,el_contact_name TEXT NOT NULL ,el_contact_zone TEXT NOT NULL ,el_contact_id TEXT NOT NULL ,_ID INTEGER PRIMARY KEY AUTOINCREMENT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS elevation (_ID INTEGER PRIMARY KEY AUTOINCREMENT, internalSessionId INTEGER, elevation real, timestamp long, speed real, distance real);");
        db.execSQL("CREATE TABLE IF NOT EXISTS speed (_ID INTEGER PRIMARY KEY AUTOINCREMENT, internalSessionId INTEGER, timestamp long, speed real, distance real);");
        db.execSQL("CREATE TABLE IF NOT EXISTS gps (_ID INTEGER PRIMARY KEY AUTOINCREMENT, longitude real, latitude real, altitude real, timestamp integer, speed real, internalSessionId INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS work (_ID INTEGER PRIMARY KEY AUTOINCREMENT, workState INTEGER, unFinishedSessionID INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS channel (_ID INTEGER PRIMARY KEY AUTOINCREMENT, freq_tx TEXT, freq_rx TEXT, freq_sub_rx TEXT, area TEXT, type INTEGER default 0, freq_sub_tx TEXT);");
    }
}
