/*
 * Wraps reads and writes of the "user" table over a caller-supplied SQLiteDatabase, plus one
 * lookup of the session user id through a content provider. insertUser replaces any row with the
 * same al_user_id by deleting it first. queryUser builds a cursor and hands it to readUser, which
 * maps the first row into a UserData and closes the cursor. Each field updater changes one column
 * on rows matching al_user_id and returns the affected-row count. Most methods are synchronized on
 * the DAO instance, so those calls on one instance don't interleave.
 */
package app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util3.CursorUtils;

import com.zaltarix.data.UserData;
import com.zaltarix.database.contentprovide.SkiContentProvide;

class UserDao {

    /**
     * Works as an upsert by delete-then-insert: userExists and deleteUser run first so the new row
     * doesn't sit beside an older one with the same id. Returns the row ID from
     * SQLiteDatabase.insert, which is -1 on failure.
     */
    synchronized long insertUser(SQLiteDatabase db, UserData user){
        if(userExists(db, String.valueOf(user.getUser_id()))){
            deleteUser(db, String.valueOf(user.getUser_id()));
        }
        ContentValues values=new ContentValues();
        values.put("al_user_id", user.getUser_id());
        values.put("al_user_nick", user.getNick());
        values.put("al_reg_time", user.getReg_time());
        values.put("al_login_time", user.getLast_logintime());
        values.put("al_user_birth", user.getBirth());
        values.put("al_user_height", user.getHeight());
        values.put("al_user_weight", user.getWeight());
        values.put("al_user_avatar_url", user.getAvatar());
        values.put("al_user_gender", user.getGender());
        return db.insert("user", null, values);
    }

    /**
     * An empty or null custom_id clears the whole table through a null where clause; otherwise
     * only rows whose al_user_id equals it are removed. Returns the number of rows deleted.
     */
    synchronized int deleteUser(SQLiteDatabase db, String custom_id) {
        if (TextUtils.isEmpty(custom_id)) {
            return db.delete("user", null, null);
        } else {
            return db.delete("user", "al_user_id=?", new String[]{custom_id});
        }
    }

    /**
     * With an empty or null id, rows are sorted by _ID descending so readUser takes the row with
     * the highest _ID; with an id, rows are filtered on al_user_id. Returns null when no row
     * matches.
     */
    synchronized UserData queryUser(SQLiteDatabase db, String custom_id) {
        UserData user;
        String[] projection=new String[]{
            "al_user_id", "al_user_nick", "al_reg_time", "al_login_time", "al_user_birth",
            "al_user_height", "al_user_weight", "al_user_avatar_url", "al_user_gender"
        };
        Cursor cursor;
        if(TextUtils.isEmpty(custom_id)){
            cursor=db.query("user", projection, null,
                null, null, null, "_ID DESC");
        }else{
            cursor=db.query("user", projection, "al_user_id=?",
                new String[]{custom_id}, null, null, null);
        }
        // readUser closes the cursor, so it must not be touched after this call.
        user=readUser(cursor);
        return user;
    }

    /**
     * Returns the number of rows updated, so 0 means no row has this user_id. The other update
     * methods follow the same pattern for their own column.
     */
    synchronized int updateNick(SQLiteDatabase db, String user_id, String nick) {
        ContentValues values = new ContentValues();
        values.put("al_user_nick", nick);
        return db.update("user", values, "al_user_id=?", new String[]{user_id});
    }

    synchronized int updateBirth(SQLiteDatabase db, String user_id, String birth) {
        ContentValues values = new ContentValues();
        values.put("al_user_birth", birth);
        return db.update("user", values, "al_user_id=?", new String[]{user_id});
    }

    synchronized int updateGender(SQLiteDatabase db, String user_id, int gender) {
        ContentValues values = new ContentValues();
        values.put("al_user_gender", gender);
        return db.update("user", values, "al_user_id=?", new String[]{user_id});
    }

    synchronized int updateHeight(SQLiteDatabase db, String user_id, int height) {
        ContentValues values = new ContentValues();
        values.put("al_user_height", height);
        return db.update("user", values, "al_user_id=?", new String[]{user_id});
    }

    synchronized int updateWeight(SQLiteDatabase db, String user_id, float weight) {
        ContentValues values = new ContentValues();
        values.put("al_user_weight", weight);
        return db.update("user", values, "al_user_id=?", new String[]{user_id});
    }

    synchronized int updateAvatar(SQLiteDatabase db, String user_id, String avatarUrl) {
        ContentValues values = new ContentValues();
        values.put("al_user_avatar_url", avatarUrl);
        return db.update("user", values, "al_user_id=?", new String[]{user_id});
    }

    /**
     * Fetches all columns of matching rows only to count them; the finally block closes the cursor
     * even on the early return of true.
     */
    private boolean userExists(SQLiteDatabase db, String userId){
        Cursor cursor = db.query("user", null, "al_user_id=?",
            new String[]{userId}, null, null, null);
        try{
            if(cursor!=null && cursor.getCount()>0){
                return true;
            }
        }finally{
            CursorUtils.closeCursor(cursor);
        }
        return false;
    }

    /**
     * Reads only the first row; a cursor with no columns or no rows yields null. Height and weight
     * are read as strings and ids as ints, so SQLite's type conversion applies to whatever was
     * stored. The cursor is closed in every case, including an exception.
     */
    private UserData readUser(Cursor c) {
        UserData user=null;
        if(c == null){
            return null;
        }
        try{
            if (c.getColumnCount() > 0 && c.getCount() != 0) {
                boolean next = c.moveToFirst();
                if (next) {
                    user = new UserData();
                    user.setAvatar(c.getString(c.getColumnIndex("al_user_avatar_url")));
                    user.setBirth(c.getString(c.getColumnIndex("al_user_birth")));
                    user.setLast_logintime(c.getLong(c.getColumnIndex("al_login_time")));
                    user.setReg_time(c.getLong(c.getColumnIndex("al_reg_time")));
                    user.setGender(c.getInt(c.getColumnIndex("al_user_gender")));
                    user.setNick(c.getString(c.getColumnIndex("al_user_nick")));
                    user.setHeight(c.getString(c.getColumnIndex("al_user_height")));
                    user.setWeight(c.getString(c.getColumnIndex("al_user_weight")));
                    user.setUser_id(c.getInt(c.getColumnIndex("al_user_id")));
                }
            }
        }finally{
            CursorUtils.closeCursor(c);
        }
        return user;
    }

    /**
     * Reads al_user_id from the session user provider, highest _ID first. Returns "00000" when
     * there is no cursor, no column or no row, and an empty string if moveToFirst fails on a
     * non-empty cursor.
     */
    String queryUserId(Context ctx) {
        String userId = "";
        String[] projection=new String[]{"al_user_id"};
        Cursor c=ctx.getContentResolver().query(SkiContentProvide.sessionUserUri,
            projection, null, null, "_ID DESC");
        if(c == null){
            return "00000";
        }
        try{
            if(c.getColumnCount() <= 0 || c.getCount() == 0){
                return "00000";
            }
            boolean next = c.moveToFirst();
            if(next){
                userId = c.getString(c.getColumnIndex("al_user_id"));
            }
        } finally {
            CursorUtils.closeCursor(c);
        }
        return userId;
    }
}
