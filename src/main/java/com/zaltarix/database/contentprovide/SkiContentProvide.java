/*
 * Exposes the app's SQLite tables through Android's ContentProvider interface under a single
 * authority. onCreate opens the shared database held by DataManager and registers each path with a
 * numeric code in a static UriMatcher. Every query, insert, update and delete call matches the
 * incoming Uri to one of those codes and runs the operation on the table for that code. The set of
 * supported paths differs per method: unsupported ones throw IllegalArgumentException, except in
 * query and getType, which return null instead. Only the work path notifies observers after a
 * change.
 */
package com.zaltarix.database.contentprovide;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.dao.DataManager;
import app.prefs.AppSettings;
import app.util3.TagLogger;

public class SkiContentProvide extends ContentProvider {
    /**
     * Static and filled only in onCreate, so match returns NO_MATCH (-1) for every Uri until the
     * provider has been created. The codes added there are the case labels used in all the methods
     * below.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Clients address the provider through these constants. Their authority and paths must stay
     * equal to the strings registered in onCreate, or match falls through to the unknown-uri
     * branch.
     */
    public static final Uri sessionUserUri = Uri.parse("content://com.zaltarix.contentProvider.SQLite/sessionUser");
    public static final Uri sessionGpsUri =Uri.parse("content://com.zaltarix.contentProvider.SQLite/sessionGps");
    public static final Uri sessionSpeedUri =Uri.parse("content://com.zaltarix.contentProvider.SQLite/sessionSpeed");
    public static final Uri sessionElevationUri = Uri.parse("content://com.zaltarix.contentProvider.SQLite/sessionElevation");

    public static final Uri sessionUri = Uri.parse("content://com.zaltarix.contentProvider.SQLite/session");
    public static final Uri workUri = Uri.parse("content://com.zaltarix.contentProvider.SQLite/work");
    /**
     * prefersUri is handled only by update, and emergencyUri only by query.
     */
    public static final Uri prefersUri = Uri.parse("content://com.zaltarix.contentProvider.SQLite/prefers");
    public static final Uri emergencyUri = Uri.parse("content://com.zaltarix.contentProvider.SQLite/emergency");
    private TagLogger logger = new TagLogger("SkiContentProvide");

    /**
     * Fetched from the DataManager singleton on every call rather than cached in a field; onCreate
     * opens it first.
     */
    private SQLiteDatabase getDatabase() {
        return DataManager.getInstance().getDatabase();
    }

    /**
     * Posts a change for uri so that registered observers can re-query; the null observer argument
     * means no observer is left out. A missing context or resolver skips the notification
     * silently. Only the work cases call this.
     */
    private void notifyChange(Uri uri){
        Context context = getContext();
        if(null != context){
            ContentResolver resolver = context.getContentResolver();
            if(null != resolver){
                resolver.notifyChange(uri ,null);
            }
        }
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int delCount = 0;
        SQLiteDatabase database = getDatabase();
        switch (uriMatcher.match(uri)) {
            case 100: // sessionUser
                delCount = database.delete("user",
                        selection, selectionArgs);
                logger.errorIfDebug("delete account ==" + delCount +";=="+ Thread.currentThread().getName());
                break;
            case 109: // session
                delCount = database.delete("session",selection,selectionArgs);
                logger.errorIfDebug("delete session ==" + delCount+";=="+ Thread.currentThread().getName());
                break;
            // The row id comes from the last path segment, e.g. .../session/7 gives 7, and
            // selection and selectionArgs are ignored. The deletion is handed to
            // DataManager.deleteSessions with the id as a string, and its return value becomes the
            // count.
            case 110: // session/#
                logger.errorIfDebug("delete session SESSION_ITEM ==" + uri +";=="+Thread.currentThread().getName());
                long sessionId = ContentUris.parseId(uri);
                logger.errorIfDebug("delete session sessionId ==" + sessionId);
                delCount = DataManager.getInstance().deleteSessions(String.valueOf(sessionId));
                break;
            case 111: // work
                delCount = database.delete("work",selection,selectionArgs);
                logger.errorIfDebug("delete work ==" + delCount+";=="+ Thread.currentThread().getName());
                notifyChange(uri);
                break;
            // Registered paths without a delete case, such as sessionGps or sessionUser/#, also
            // end here and throw.
            default:
                throw new IllegalArgumentException("unknown uri ==" + uri);
        }
		return delCount;
	}

	@Override
	public String getType(Uri uri) {
		// Only the two user paths have MIME types; every other path, registered or not, gets null.
		switch (uriMatcher.match(uri)) {
		case 100: // sessionUser
            return "vnd.android.cursor.dir/com.zaltarix.contentProvider.SQLite.user";
		case 101: // sessionUser/#
            return "vnd.android.cursor.item/com.zaltarix.contentProvider.SQLite.user";
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
	    logger.verbose("insert  ==" + uri+"; "+ Thread.currentThread().getName());
		long id = -1;
		int type = uriMatcher.match(uri);
		SQLiteDatabase sqliteDatabase = getDatabase();
		switch (type) {
		case 100: // sessionUser
			id = sqliteDatabase.insert("user", null, values);
			break;
        case 103: // sessionGps
            id = sqliteDatabase.insert("gps",null,values);
            break;
        case 105: // sessionSpeed
            id = sqliteDatabase.insert("speed",null,values);
            break;
        case 107: // sessionElevation
            id = sqliteDatabase.insert("elevation",null,values);
            break;
        case 109: // session
            id = sqliteDatabase.insert("session",null,values);
            break;
            case 111: // work
                id = sqliteDatabase.insert("work",null,values);
                // Only work notifies observers; inserts into the other tables raise no change.
                notifyChange(uri);
                break;
        default:
            throw new IllegalArgumentException("unknown uri ==" + uri);
		}
		return ContentUris.withAppendedId(uri, id);// 返回一个Uri地址
	}

	@Override
	public boolean onCreate() {
	    logger.errorIfDebug("onCreate ===== ");
	    // The shared database is opened here, before any Uri is matched.
	    DataManager.getInstance().openDatabase(getContext());
		// A '#' matches one numeric trailing segment. Codes 101 and 110 are the only item paths,
		// and 101 is used only by getType.
		uriMatcher.addURI("com.zaltarix.contentProvider.SQLite", "sessionUser", 100);
		uriMatcher.addURI("com.zaltarix.contentProvider.SQLite", "sessionUser/#",101);
        uriMatcher.addURI("com.zaltarix.contentProvider.SQLite","sessionGps",103);
        uriMatcher.addURI("com.zaltarix.contentProvider.SQLite","sessionSpeed",105);
        uriMatcher.addURI("com.zaltarix.contentProvider.SQLite","sessionElevation",107);
        uriMatcher.addURI("com.zaltarix.contentProvider.SQLite","session",109);
        uriMatcher.addURI("com.zaltarix.contentProvider.SQLite","session/#",110);
        uriMatcher.addURI("com.zaltarix.contentProvider.SQLite","work",111);
        uriMatcher.addURI("com.zaltarix.contentProvider.SQLite","prefers",112);
        uriMatcher.addURI("com.zaltarix.contentProvider.SQLite","emergency",113);

		return true;// 返回true表示方法执行成功
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
	    logger.verbose("query  ==" + uri+"; "+ Thread.currentThread().getName());
		Cursor cursor = null;
		int type = uriMatcher.match(uri);
		SQLiteDatabase sqliteDatabase = getDatabase();
		switch (type) {
		case 100: // sessionUser
			// 通过SQLiteQueryBuilder执行查询
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("user");
			cursor = builder.query(sqliteDatabase, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
        case 103: // sessionGps
            cursor = sqliteDatabase.query("gps",projection,selection,selectionArgs,null,null,sortOrder);
            break;
        case 105: // sessionSpeed
            cursor = sqliteDatabase.query("speed",projection,selection,selectionArgs,null,null,sortOrder);
            break;
        case 107: // sessionElevation
            cursor = sqliteDatabase.query("elevation",projection,selection,selectionArgs,null,null,sortOrder);
            break;
        case 109: // session
            cursor = sqliteDatabase.query("session",projection,selection,selectionArgs,null,null,sortOrder);
            break;
        // The emergency path reads the table emergency_list, not a table named after the path.
        case 113: // emergency
            cursor = sqliteDatabase.query("emergency_list",projection,selection,selectionArgs,null,null,sortOrder);
            break;
            case 111: // work
                cursor = sqliteDatabase.query("work",projection,selection,selectionArgs,null,null,sortOrder);
                break;
		}
		// There is no default branch, so unmatched paths, and registered ones such as session/# or
		// prefers, return a null cursor instead of throwing.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        logger.verbose("update  ==" + uri+"; "+ Thread.currentThread().getName());
		int updateNum = 0;
		int type = uriMatcher.match(uri);
		SQLiteDatabase sqliteDatabase = getDatabase();
		switch (type) {
		case 100: // sessionUser
			updateNum = sqliteDatabase.update("user",
					values, selection, selectionArgs);
            logger.errorIfDebug("update account ==" + updateNum);
            break;
        case 109: // session
            updateNum = sqliteDatabase.update("session",values,selection,selectionArgs);
            break;
            case 111: // work
                updateNum = sqliteDatabase.update("work",values,selection,selectionArgs);
                notifyChange(uri);
                break;
            case 112: // prefers
                // No row is written for prefers. The returned number is whatever getSkiingMode
                // gives for this context and the argument 2, and values, selection and
                // selectionArgs are not used.
                updateNum = AppSettings.getInstance().getSkiingMode(getContext(),2);
                break;
            default:
                throw new IllegalArgumentException("unknown uri ==" + uri);
		}
		return updateNum;
	}

}
