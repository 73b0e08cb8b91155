/*
 * Persists ski activity records and their per-point GPS, speed and elevation samples. Most reads
 * and writes go through the content provider URIs on SkiContentProvide, while a few methods take
 * an SQLiteDatabase and work directly on the "session", "gps", "speed" and "elevation" tables.
 * Sample rows are tied to a record through internalSessionId, which holds the record's _ID.
 * toRecord is the one mapping from a session row to a Record and is shared by every record query.
 * The list queries return null when the cursor is null or has no rows, and each cursor is closed
 * in a finally block.
 */
package app.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import app.util3.CursorUtils;

import com.zaltarix.data.ElevationSession;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.data.SpeedSession;
import com.zaltarix.database.contentprovide.SkiContentProvide;

import java.util.ArrayList;
import java.util.List;

class RecordDao{
    /**
     * Reads the current cursor row into a Record, so the caller must already have moved the cursor
     * onto a row. Each column is looked up by name, so the column order of the query does not
     * matter. _ID becomes the session id and server_id becomes the activity id.
     */
    private Record toRecord(Cursor cursor)
    {
        int _id = cursor.getColumnIndex("_ID");
        int user_id = cursor.getColumnIndex("user_id");
        int activity_name = cursor.getColumnIndex("activity_name");
        int distance = cursor.getColumnIndex("distance");
        int start_date = cursor.getColumnIndex("start_time");
        int end_date = cursor.getColumnIndex("end_time");
        int time_active = cursor.getColumnIndex("active_time");
        int active_nums = cursor.getColumnIndex("active_nums");
        int skateboard_type = cursor.getColumnIndex("skateboard_type");
        int max_drop = cursor.getColumnIndex("max_drop");
        int max_slope = cursor.getColumnIndex("max_slope");
        int upload = cursor.getColumnIndex("upload");
        int elev_gain = cursor.getColumnIndex("elevation_gain");
        int elev_loss = cursor.getColumnIndex("elevation_loss");
        int valid = cursor.getColumnIndex("valid");

        int thumb_url = cursor.getColumnIndex("thumb_url");
        int feelings = cursor.getColumnIndex("ski_feelings");
        int activity_id = cursor.getColumnIndex("server_id");
        int gps = cursor.getColumnIndex("gps");
        int city = cursor.getColumnIndex("city");
        int gpsValid = cursor.getColumnIndex("gpsValid");
        int max_speed = cursor.getColumnIndex("speed_max");
        Record session = new Record();
        session.setSessionId(cursor.getLong(_id));
        session.setUserId(cursor.getString(user_id));
        session.setActivity_name(cursor.getString(activity_name));
        session.setDistance(cursor.getDouble(distance));
        // start_time and end_time are read with getInt, while insertRecord and insertServerRecord
        // write them as Long values.
        session.setStart_date(cursor.getInt(start_date));
        session.setEnd_date(cursor.getInt(end_date));
        session.setActive_nums(cursor.getInt(active_nums));
        session.setTime_active(cursor.getInt(time_active));

        session.setSkateboard_type(cursor.getInt(skateboard_type));
        session.setMax_drop(cursor.getFloat(max_drop));
        session.setMax_slope(cursor.getFloat(max_slope));
        session.setUpload(cursor.getInt(upload));
        session.setElev_gain(cursor.getInt(elev_gain));
        session.setElev_loss(cursor.getInt(elev_loss));
        session.setValid(cursor.getInt(valid));
        session.setThumbURL(cursor.getString(thumb_url));
        session.setFeelings(cursor.getString(feelings));
        session.setActivity_id(cursor.getString(activity_id));
        session.setCity(cursor.getString(city));
        session.setGpsPointValid(cursor.getInt(gpsValid));
        session.setMax_speed(cursor.getFloat(max_speed));

        // stored as "latitude,longitude"
        String gpsstr = cursor.getString(gps);
        // The gps column holds one "latitude,longitude" string, as written by updateRecordDetails.
        // For "46.5,7.9" the split gives latitude "46.5" and longitude "7.9", both kept as
        // strings. When the column is null, empty or has no comma, both fields stay unset.
        if(!TextUtils.isEmpty(gpsstr) && gpsstr.contains(",")){
            String[] ss = gpsstr.split(",");
            session.setLatitude(ss[0]);
            session.setLongitude(ss[1]);
        }
        return session;
    }
    /**
     * Creates a new session row through the provider with the opening statistics, the activity
     * name and the owner, leaving upload, gps, city and feelings to later updates. It returns the
     * row id parsed from the last path segment of the Uri that the provider returns.
     */
    long insertRecord(Context context,Record record){
        ContentValues values = new ContentValues();
        // Doubles are boxed as Double and dates as Long to select the matching ContentValues put
        // overloads.
        values.put("distance",Double.valueOf(record.getDistance()));
        values.put("speed_max",Double.valueOf(record.getMax_speed()));
        values.put("start_time",Long.valueOf(record.getStart_date()));
        values.put("end_time",Long.valueOf(record.getEnd_date()));
        values.put("active_time",record.getTime_active());
        values.put("active_nums",record.getActive_nums());
        values.put("skateboard_type",record.getSkateboard_type());
        values.put("max_drop",Double.valueOf(record.getMax_drop()));
        values.put("max_slope",Double.valueOf(record.getMax_slope()));
        values.put("elevation_gain",record.getElev_gain());
        values.put("elevation_loss",record.getElev_loss());
        values.put("activity_name",record.getActivity_name());
        values.put("user_id",record.getUserId());
        Uri insert = context.getContentResolver().insert(SkiContentProvide.sessionUri, values);
        return ContentUris.parseId(insert);
    }
    /**
     * This method, insertGpsSession and insertSpeedSession each make one provider call per sample,
     * whereas insertAllSessions writes whole lists in one database transaction.
     */
    long insertElevationSession(Context context, ElevationSession session){
        ContentValues values = new ContentValues();
        values.put("distance", session.distance);
        values.put("timestamp", Long.valueOf(session.timestamp));
        values.put("speed", session.speed);
        values.put("elevation", session.elevation);
        values.put("internalSessionId", session.internalSessionId);
        Uri insert = context.getContentResolver().insert(SkiContentProvide.sessionElevationUri, values);
        return ContentUris.parseId(insert);
    }
    long insertGpsSession(Context context,GpsSession session){
        ContentValues values = new ContentValues();
        values.put("latitude", session.latitude);
        values.put("longitude", session.longitude);
        values.put("altitude", session.altitude);
        values.put("timestamp", session.locationTimeStamp);
        values.put("speed", session.speed);
        values.put("internalSessionId", session.internalSessionId);
        Uri insert = context.getContentResolver().insert(SkiContentProvide.sessionGpsUri, values);
        return ContentUris.parseId(insert);
    }

    /**
     * Writes all three sample lists inside one transaction and skips any list that is null or
     * empty. setTransactionSuccessful is reached only if nothing throws, so an exception rolls
     * back every row written so far. db.insert reports a rejected row by returning -1 instead of
     * throwing, and that result is not checked here, so the other rows still commit.
     */
    void insertAllSessions(SQLiteDatabase db, List<GpsSession> gpsSessions,
                           List<SpeedSession> speedSessions, List<ElevationSession> elevationSessions) {
        ContentValues values;
        try {
            db.beginTransaction();
            if (gpsSessions != null && gpsSessions.size() > 0) {
                for (GpsSession session : gpsSessions) {
                    values = new ContentValues();
                    values.put("latitude", session.latitude);
                    values.put("longitude", session.longitude);
                    values.put("altitude", session.altitude);
                    // GPS rows store locationTimeStamp in the timestamp column, which is the
                    // column getGpsSessions reads back.
                    values.put("timestamp", session.locationTimeStamp);
                    values.put("speed", session.speed);
                    values.put("internalSessionId", session.internalSessionId);
                    db.insert("gps", null, values);
                }
            }
            if (speedSessions != null && speedSessions.size() > 0) {
                for (SpeedSession session : speedSessions) {
                    values = new ContentValues();
                    values.put("distance", session.distance);
                    values.put("timestamp", session.timestamp);
                    values.put("speed", session.speed);
                    values.put("internalSessionId", session.internalSessionId);
                    db.insert("speed", null, values);
                }
            }
            if (elevationSessions != null && elevationSessions.size() > 0) {
                for (ElevationSession session : elevationSessions) {
                    values = new ContentValues();
                    values.put("distance", session.distance);
                    values.put("timestamp", Long.valueOf(session.timestamp));
                    values.put("speed", session.speed);
                    values.put("elevation", session.elevation);
                    values.put("internalSessionId", session.internalSessionId);
                    db.insert("elevation", null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // The finally block always ends the transaction, which commits only if it was marked
            // successful and rolls back otherwise.
            db.endTransaction();
        }
    }

    long insertSpeedSession(Context context,SpeedSession speedSession){
        ContentValues values = new ContentValues();
        values.put("distance", speedSession.distance);
        values.put("timestamp", speedSession.timestamp);
        values.put("speed", speedSession.speed);
        values.put("internalSessionId", speedSession.internalSessionId);
        Uri insert = context.getContentResolver().insert(SkiContentProvide.sessionSpeedUri, values);
        return ContentUris.parseId(insert);
    }
    /**
     * Removes a session row and every sample row whose internalSessionId matches it, all in one
     * transaction, so an exception leaves none of the four tables partly cleared. It returns 1
     * whatever number of rows was deleted.
     */
    int deleteSessions(SQLiteDatabase db,String sessionId){
        try {
            db.beginTransaction();
            // The session table is keyed by _ID and the sample tables by internalSessionId, so the
            // same id string selects rows in all four.
            db.delete("session", "_ID = ?", new String[]{sessionId});
            db.delete("gps", "internalSessionId = ?", new String[]{sessionId});
            db.delete("speed", "internalSessionId = ?", new String[]{sessionId});
            db.delete("elevation", "internalSessionId = ?", new String[]{sessionId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return 1;
    }
    /**
     * Deletes by appending the id to the session Uri, so "42" becomes sessionUri/42. Long.valueOf
     * throws NumberFormatException for an id that is not numeric.
     */
    int deleteRecord(Context context, String sessionId){
        Uri uri = ContentUris.withAppendedId(SkiContentProvide.sessionUri, Long.valueOf(sessionId));
        return context.getContentResolver().delete(uri, null, null);
    }
    /**
     * Looks up one session by _ID and maps the first row with toRecord. It returns null when the
     * provider gives no cursor or no row matches.
     */
    Record getRecord(Context context,String sessionId ){
        ContentResolver resolver = context.getContentResolver();
        Record session;
        Cursor cursor = resolver.query(SkiContentProvide.sessionUri, null, "_ID = ?", new String[]{sessionId}, null);
        try {
            if(cursor == null){
                return null;
            }
            if (cursor.getColumnCount() > 0 && cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    session = toRecord(cursor);
                }else{
                    return null;
                }
            } else {
                return null;
            }
        }finally {
            CursorUtils.closeCursor(cursor);
        }
        return session;
    }
    /**
     * internalSessionId is filled from the argument, not from the row. The timestamp column is
     * read as a long and narrowed to int by the cast.
     */
    List<ElevationSession> getElevationSessions(Context context,String sessionId){
        Cursor cursor = context.getContentResolver().query(SkiContentProvide.sessionElevationUri, null, "internalSessionId = ?", new String[]{sessionId}, null);
        List<ElevationSession> list;
        try {
            if (cursor == null || cursor.getColumnCount() <= 0 || cursor.getCount() == 0) {
                return null;
            }
            list = new ArrayList<ElevationSession>();
            while (cursor.moveToNext()) {
                ElevationSession detailData = new ElevationSession();
                detailData.internalSessionId = Long.valueOf(sessionId);
                detailData.distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                detailData.elevation = cursor.getFloat(cursor.getColumnIndex("elevation"));
                detailData.timestamp = (int) cursor.getLong(cursor.getColumnIndex("timestamp"));
                detailData.speed = cursor.getDouble(cursor.getColumnIndex("speed"));
                list.add(detailData);
            }
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return list;
    }
    /**
     * No sort order is passed, so samples come back in whatever order the provider yields them.
     * Coordinates, altitude and speed are read as doubles and the timestamp as an int.
     */
    List<GpsSession> getGpsSessions(Context context,String sessionId){
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor;
        List<GpsSession> list;
        cursor = resolver.query(SkiContentProvide.sessionGpsUri, null, "internalSessionId = ?", new String[]{sessionId}, null);
        try {
            if (cursor == null || cursor.getColumnCount() <= 0 || cursor.getCount() == 0) {
                return null;
            }
            list = new ArrayList<GpsSession>();
            while (cursor.moveToNext()) {
                GpsSession detailData = new GpsSession();
                detailData.internalSessionId = Long.valueOf(sessionId);
                detailData.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                detailData.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                detailData.altitude = cursor.getDouble(cursor.getColumnIndex("altitude"));
                detailData.locationTimeStamp = cursor.getInt(cursor.getColumnIndex("timestamp"));
                detailData.speed = cursor.getDouble(cursor.getColumnIndex("speed"));
                list.add(detailData);
            }
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return list;
    }
    /**
     * Pages through one user's sessions other than sessionId, newest start_time first. All four
     * values are bound as strings. SQLite reads "limit a, b" as skip a rows and return at most b,
     * so page=20 and size=10 returns rows 21 to 30 of that order; page is used as the row offset
     * itself.
     */
    synchronized List<Record> getOtherRecords(SQLiteDatabase db,int page ,int size,long sessionId,String userId){
        String sql = "SELECT * FROM session WHERE user_id = ? AND _ID != ? ORDER BY start_time DESC limit ?, ?;";
        Cursor cursor = db.rawQuery(sql,new String[]{userId,sessionId + "",page + "",size + ""});
        List<Record> list;
        try {
            if (cursor == null || cursor.getColumnCount() <= 0 || cursor.getCount() == 0) {
                return null;
            }

            list = new ArrayList<Record>();
            while (cursor.moveToNext()) {
                Record session = toRecord(cursor);
                if(session != null)
                    list.add(session);
            }

        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return list;
    }
    /**
     * Follows the same pattern as getElevationSessions, without an elevation column, reading rows
     * through the speed sample Uri.
     */
    List<SpeedSession> getSpeedSessions(Context context,String sessionId){
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor;
        List<SpeedSession> list;
        cursor = resolver.query(SkiContentProvide.sessionSpeedUri, null, "internalSessionId = ?", new String[]{sessionId}, null);
        try {
            if (cursor == null || cursor.getColumnCount() <= 0 || cursor.getCount() == 0) {
                return null;
            }

            list = new ArrayList<SpeedSession>();
            while (cursor.moveToNext()) {
                SpeedSession detailData = new SpeedSession();
                detailData.internalSessionId = Long.valueOf(sessionId);
                detailData.distance = cursor.getDouble(cursor.getColumnIndex("distance"));
                detailData.timestamp = (int) cursor.getLong(cursor.getColumnIndex("timestamp"));
                detailData.speed = cursor.getDouble(cursor.getColumnIndex("speed"));
                list.add(detailData);
            }
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return list;
    }
    /**
     * Finds this user's records still marked upload = 0, excludes the session passed in, and keeps
     * only records whose distance is above zero. The filter runs after the null check, so when
     * every matching row has zero distance the result is an empty list, while no matching rows at
     * all gives null.
     */
    List<Record> getUnuploadedRecords(Context context,long sessionId,String user_id){
        Cursor cursor = context.getContentResolver().query(SkiContentProvide.sessionUri, null,
                "upload = ? AND user_id = ? AND _ID != ?", new String[]{"0",user_id,String.valueOf(sessionId)}, null);

        List<Record> list;
        try {
            if (cursor == null || cursor.getColumnCount() <= 0 || cursor.getCount() == 0) {
                return null;
            }

            list = new ArrayList<Record>();
            while (cursor.moveToNext()) {
                Record session = toRecord(cursor);
                if(session != null && session.getDistance() > 0.0){
                    list.add(session);
                }
            }
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return list;
    }
    /**
     * Issues an update on the preferences Uri with empty values and no selection, and returns the
     * count the provider reports. What the call does is decided by the provider.
     */
    int  querySkiingMode(Context context){
       return context.getContentResolver().update(SkiContentProvide.prefersUri,new ContentValues(),null,null);
    }
    /**
     * Returns -1 when the provider gives no cursor or no rows. When several rows come back, the
     * loop leaves the workState of the last one.
     */
    int getWorkState(Context context){
       String[] projection = {"workState"};
       Cursor cursor = context.getContentResolver().query(SkiContentProvide.workUri,projection,null,null,null);
       int workState = -1;
       if(cursor != null) {
           try {
               if (cursor.getColumnCount() <= 0 || cursor.getCount() == 0) {
                   return workState;
               }
               while(cursor.moveToNext()){
                    workState = cursor.getInt(cursor.getColumnIndex("workState"));
               }
           } finally {
               cursor.close();
           }
       }
        return workState;
    }
    /**
     * Adds a session row for a record that came from the server, copying its server id, thumbnail,
     * upload flag, gps validity and summary statistics. end_time, activity_name, active_time and
     * the elevation totals are not written here.
     */
    long insertServerRecord(Context context,Record record){
        ContentValues values = new ContentValues();
        values.put("server_id",record.getActivity_id());
        values.put("start_time",Long.valueOf(record.getStart_date()));
        values.put("skateboard_type",record.getSkateboard_type());
        values.put("distance",Double.valueOf(record.getDistance()));
        values.put("max_drop",Double.valueOf(record.getMax_drop()));
        values.put("max_slope",Double.valueOf(record.getMax_slope()));
        values.put("active_nums",record.getActive_nums());
        values.put("thumb_url",record.getThumbURL());
        values.put("speed_max",Double.valueOf(record.getMax_speed()));
        values.put("gpsValid",record.getGpsPointValid());
        values.put("upload",record.getUpload());
        values.put("user_id",record.getUserId());
        Uri insert = context.getContentResolver().insert(SkiContentProvide.sessionUri, values);
        return ContentUris.parseId(insert);
    }
    /**
     * Fetches only the server_id column, because only the existence of a matching row matters. It
     * returns true as soon as the first row is found.
     */
    synchronized boolean hasServerId(SQLiteDatabase db,String server_id){
        Cursor cursor = db.query("session", new String[]{"server_id"},
                "server_id=?", new String[]{server_id}, null, null, null);
        try {
            if (cursor.moveToNext()) {
                return true;
            }
            cursor.close();
        }finally{
            cursor.close();
        }
        return false;
    }
    /**
     * Reassigns every session owned by old_id to new_id and returns the number of rows the
     * provider changed.
     */
    int updateRecordUser(Context context,String new_id,String old_id){
        ContentValues cv = new ContentValues();
        cv.put("user_id", new_id);
        return  context.getContentResolver().update(SkiContentProvide.sessionUri,cv ,"user_id = ?",new String[]{old_id});
    }
    /**
     * Writes the finishing details of a session. gps is written only when both latitude and
     * longitude are non-empty, so otherwise the stored value stays unchanged; toRecord splits the
     * same "latitude,longitude" format back apart.
     */
    int updateRecordDetails(Context context, Record record,String sessionId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("activity_name",record.getActivity_name());
        contentValues.put("end_time",Long.valueOf(record.getEnd_date()));
        contentValues.put("active_time",record.getTime_active());
        if(!TextUtils.isEmpty(record.getLatitude()) && !TextUtils.isEmpty(record.getLongitude())) {
            contentValues.put("gps", record.getLatitude() + "," + record.getLongitude());
        }
        contentValues.put("gpsValid",record.getGpsPointValid());
        contentValues.put("ski_feelings",record.getFeelings());
        contentValues.put("city",record.getCity());
        return  context.getContentResolver().update(SkiContentProvide.sessionUri,contentValues,
                "_ID = ?",new String[]{sessionId});
    }
    /**
     * This update and the next two each change a single column of the one session matched by _ID,
     * and return the provider's count of changed rows.
     */
    int updateEndTime(Context context,int endTime,String sessionId){
        ContentValues values = new ContentValues();
        values.put("end_time",endTime);
        return context.getContentResolver().update(SkiContentProvide.sessionUri,values,
                "_ID = ?",new String[]{sessionId});

    }
    int updateFeelings(Context context,String feelings,String sessionId){
        ContentValues values = new ContentValues();
        values.put("ski_feelings",feelings);
        return context.getContentResolver().update(SkiContentProvide.sessionUri,values,
                "_ID = ?",new String[]{sessionId});
    }
    int updateGpsValid(Context context,int gpsValid,String sessionId){
        ContentValues values = new ContentValues();
        values.put("gpsValid",gpsValid);
        return context.getContentResolver().update(SkiContentProvide.sessionUri,values,
                "_ID = ?",new String[]{sessionId});
    }
    /**
     * Overwrites the statistics that insertRecord wrote, except start_time, skateboard_type,
     * activity_name and user_id, which stay as first stored.
     */
    int updateRecordStats(Context context,Record record,String sessionId){
        ContentValues values = new ContentValues();
        values.put("distance",Double.valueOf(record.getDistance()));
        values.put("speed_max",Double.valueOf(record.getMax_speed()));
        values.put("end_time",Long.valueOf(record.getEnd_date()));
        values.put("active_time",record.getTime_active());
        values.put("active_nums",record.getActive_nums());
        values.put("max_drop",Double.valueOf(record.getMax_drop()));
        values.put("max_slope",Double.valueOf(record.getMax_slope()));
        values.put("elevation_gain",record.getElev_gain());
        values.put("elevation_loss",record.getElev_loss());

        return context.getContentResolver().update(SkiContentProvide.sessionUri,values,
                "_ID = ?",new String[]{sessionId});
    }
    /**
     * Adds only the values that are supplied, so a null or empty thumbURL, serverId or city leaves
     * that column untouched. upload is only ever set to 1 here, so passing 0 does not clear a flag
     * that is already set.
     */
    int updateRecordInfo(Context context, String serverId, String thumbURL ,int upload,String sessionId,String city) {
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(thumbURL))
            cv.put("thumb_url", thumbURL);
        if (upload == 1){
            cv.put("upload", 1);
        }
        if (!TextUtils.isEmpty(serverId))
            cv.put("server_id", serverId);
        if(!TextUtils.isEmpty(city)){
            cv.put("city",city);
        }
        return  context.getContentResolver().update(SkiContentProvide.sessionUri,cv ,
                        "_ID = ?",new String[]{sessionId});
    }


}
