/*
 * Reads and writes workout state through the content resolver at SkiContentProvide.workUri rather
 * than a direct database handle. Inserts add a row holding an unfinished session id and a state.
 * Updates and deletes pass no selection, so they apply to every row, while the queries read only
 * the row with the highest _ID.
 */
package app.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.util3.CursorUtils;

import com.zaltarix.data.WorkoutData;
import com.zaltarix.database.contentprovide.SkiContentProvide;

class WorkoutDao {

    int updateWorkState(Context ctx, int state) {
        ContentValues values=new ContentValues();
        values.put("workState", state);
        // A null selection sets workState on every row; returns how many rows changed.
        return ctx.getContentResolver().update(SkiContentProvide.workUri, values, null, null);
    }

    /**
     * Returns -1 when there is no cursor or no row, otherwise the unFinishedSessionID of the row
     * with the highest _ID.
     */
    long queryUnfinishedSessionId(Context ctx) {
        long unfinishID = -1;
        String[] projection=new String[]{
            "unFinishedSessionID"
        };
        Cursor cursor=ctx.getContentResolver().query(SkiContentProvide.workUri,
            projection, null, null, "_ID DESC");
        if(cursor == null){
            return -1;
        }
        try{
            if(cursor.getColumnCount() > 0 && cursor.getCount() != 0){
                boolean next = cursor.moveToFirst();
                if(next){
                    unfinishID = cursor.getInt(cursor.getColumnIndex("unFinishedSessionID"));
                }
            }
        }finally {
            CursorUtils.closeCursor(cursor);
        }
        return unfinishID;
    }

    long insertWorkState(Context ctx, String unFinishedSessionId, int state) {
        ContentValues ce=new ContentValues();
        ce.put("unFinishedSessionID", unFinishedSessionId);
        ce.put("workState", state);
        Uri identifiedUri = ctx.getContentResolver().insert(SkiContentProvide.workUri, ce);
        // parseId reads the trailing numeric segment of the Uri the provider returns, which is the
        // new row id.
        return ContentUris.parseId(identifiedUri);
    }

    /**
     * A null selection removes all workout rows; returns the count.
     */
    int deleteWork(Context ctx){
        return  ctx.getContentResolver().delete(SkiContentProvide.workUri, null, null);
    }

    /**
     * Always returns a WorkoutData, even when nothing is found; in that case its fields keep the
     * defaults the class gives them.
     */
    WorkoutData queryWorkout(Context ctx) {
        WorkoutData d = new WorkoutData();
        String[] projection=new String[]{
            "unFinishedSessionID, workState"
        };
        Cursor cursor=ctx.getContentResolver().query(SkiContentProvide.workUri,
            projection, null, null, "_ID DESC");
        if(cursor == null){
            return d;
        }
        try{
            if(cursor.getColumnCount() > 0 && cursor.getCount() != 0){
                boolean next = cursor.moveToFirst();
                if(next){
                    d.workState = cursor.getInt(cursor.getColumnIndex("workState"));
                    d.sessionId = cursor.getLong(cursor.getColumnIndex("unFinishedSessionID"));
                }
            }
        }finally {
            CursorUtils.closeCursor(cursor);
        }
        return d;
    }

}
