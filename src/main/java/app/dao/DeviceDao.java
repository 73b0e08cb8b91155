/*
 * Stores paired device addresses in a "device" table of a caller-supplied SQLiteDatabase, one row
 * per main address together with its SPP address. insertDevice checks for an existing main address
 * before it inserts. Every method is synchronized on the DAO instance, so that check and the
 * insert cannot interleave with other calls on the same object.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util3.CursorUtils;

import com.zaltarix.data.DeviceModel;

import java.util.ArrayList;
import java.util.List;

class DeviceDao{

    /**
     * Returns -1 when the model or either address is null or empty, and -2 when the main address
     * already has a row. Otherwise it returns the result of db.insert, which is the new row id or
     * -1 if SQLite rejects the row.
     */
    synchronized long insertDevice(SQLiteDatabase db, DeviceModel deviceModel) {
        if (deviceModel == null || TextUtils.isEmpty(deviceModel.sppMacAddress) || TextUtils.isEmpty(deviceModel.macAddress)) {
            return -1;
        }
        if (hasMacAddress(db, deviceModel.macAddress)) {
            return -2;
        }
        ContentValues values = new ContentValues();
        values.put("mac_address", deviceModel.macAddress);
        values.put("spp_address", deviceModel.sppMacAddress);
        long rs = db.insert("device", null, values);
        return rs;
    }


    synchronized boolean hasMacAddress(SQLiteDatabase db, String macAddress) {
        Cursor cursor = null;

        try {
            String table = "device";
            String selection = "mac_address = ?";
            String[] selectionArgs = {macAddress};
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            // A count above zero means at least one row already uses this main address.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.getColumnCount() > 0) {
                    return true;
                }
            }
            return false;
        } finally {
            CursorUtils.closeCursor(cursor);
        }
    }


    /**
     * Returns null, not an empty list, when the table has no rows, so callers must check for null
     * before iterating.
     */
    synchronized List<DeviceModel> getDevices(SQLiteDatabase db) {
        Cursor cursor = null;
        List<DeviceModel> list;
        try {
            String table = "device";
            cursor = db.query(table, null, null, null, null, null, null);
            if (cursor != null && cursor.getColumnCount() > 0 && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    DeviceModel deviceModel = new DeviceModel();
                    deviceModel.macAddress = cursor.getString(cursor.getColumnIndex("mac_address"));
                    deviceModel.sppMacAddress = cursor.getString(cursor.getColumnIndex("spp_address"));
                    list.add(deviceModel);
                }
            } else {
                return null;
            }

        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return list;
    }
}
