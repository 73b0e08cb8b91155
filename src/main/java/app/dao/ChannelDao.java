/*
 * Stores and reads rows of the channel table on whatever SQLiteDatabase the caller passes in. The
 * private insertRow maps a Channel's fields onto columns and is shared by the single and bulk
 * inserts. Every write method wraps its work in its own transaction. Every non-private method is
 * synchronized on the instance, so callers sharing one ChannelDao run one at a time. queryByType
 * maps rows back into Channel objects, and the _ID it exposes as cl_id is the value deleteById
 * expects.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util3.CursorUtils;

import com.zaltarix.data.Channel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
    频道表的操作
* */
class ChannelDao {

    /**
     * Puts six fields into six columns and returns SQLiteDatabase.insert's result, the new row id
     * or -1 when the row is rejected; cl_id is not written, and no transaction is opened here, so
     * callers provide one.
     */
    private long insertRow(SQLiteDatabase db, Channel cl) {
        ContentValues cv = new ContentValues();
        cv.put("freq_tx", cl.channel_tx);
        cv.put("freq_rx", cl.channel_rx);
        cv.put("freq_sub_tx", cl.sub_audio_tx);
        cv.put("freq_sub_rx", cl.sub_audio_rx);
        cv.put("type", cl.type);
        cv.put("area", cl.area);
        return db.insert("channel", null, cv);
    }

    //插入一条
    synchronized long insertChannel(SQLiteDatabase db, Channel cl) {
        // endTransaction in the finally commits only if setTransactionSuccessful was reached,
        // otherwise everything since beginTransaction rolls back.
        db.beginTransaction();
        try {
            long id = insertRow(db, cl);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    //插入多条
    synchronized long insertChannels(SQLiteDatabase db, List<Channel> list) {
        // num counts only rows whose insert gave a row id, so a list of 5 with one rejected row
        // returns 4 while the other 4 still commit together; an empty list returns 0.
        long num = 0;
        db.beginTransaction();
        try {
            for (Channel cl : list)
                if (insertRow(db, cl) != -1)
                    num++;
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return num;
    }

    //根据类型删除
    synchronized int deleteByType(SQLiteDatabase db, int type) {
        db.beginTransaction();
        try {
            // type is bound as a text argument; the result is the number of rows removed, 0 when
            // no channel has that type.
            int rows = db.delete("channel", "type = ?",
                    new String[]{String.valueOf(type)});
            db.setTransactionSuccessful();
            return rows;
        } finally {
            db.endTransaction();
        }
    }

    //根据ID删除
    synchronized int deleteById(SQLiteDatabase db, String id) {
        db.beginTransaction();
        try {
            // id is compared with the _ID column, the same value queryByType stores in cl_id as
            // text.
            int rows = db.delete("channel", "_ID = ?",
                    new String[]{id});
            db.setTransactionSuccessful();
            return rows;
        } finally {
            db.endTransaction();
        }
    }

    //根据类型查找
    synchronized List<Channel> queryByType(SQLiteDatabase db, int type) {
        // Null columns selects every column, and with no ORDER BY the rows come in the order
        // SQLite returns them.
        Cursor cursor = db.query("channel", null,
                "type = ?",
                new String[]{String.valueOf(type)}, null, null, null);
        if (cursor == null) {
            return null;
        } else if (cursor.getCount() == 0 || cursor.getColumnCount() <= 0) {
            CursorUtils.closeCursor(cursor);
            return null;
        }
        try {
            List<Channel> list = new ArrayList<Channel>();
            while (cursor.moveToNext()) {
                Channel cl = new Channel();
                // The four frequency strings are trimmed, so whitespace stored around them does
                // not reach the Channel.
                cl.channel_tx = cursor.getString(cursor.getColumnIndex("freq_tx")).trim();
                cl.channel_rx = cursor.getString(cursor.getColumnIndex("freq_rx")).trim();
                cl.sub_audio_tx = cursor.getString(cursor.getColumnIndex("freq_sub_tx")).trim();
                cl.sub_audio_rx = cursor.getString(cursor.getColumnIndex("freq_sub_rx")).trim();
                // _ID is read as an int and turned into text, the form deleteById takes.
                cl.cl_id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_ID")));
                cl.type = cursor.getInt(cursor.getColumnIndex("type"));
                cl.area = cursor.getString(cursor.getColumnIndex("area"));
                list.add(cl);
            }
            return list;
        } finally {
            // Runs even when mapping a row throws, so the cursor is closed on every path past the
            // empty check.
            CursorUtils.closeCursor(cursor);
        }
    }
}
