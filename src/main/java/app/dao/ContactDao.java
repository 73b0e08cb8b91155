/*
 * Reads and writes the emergency_list table of emergency contacts on the SQLiteDatabase the caller
 * passes in. No method opens a transaction; each is one insert, delete, query or update call,
 * serialized by synchronized on the instance. Rows are reached in two ways: el_user_id ties
 * contacts to their owner for bulk delete and lookup, and el_contact_id picks out a single contact
 * for delete and update.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util3.CursorUtils;

import com.zaltarix.data.ContactData;

import java.util.ArrayList;
import java.util.List;

/*
* 紧急联系人表的操作
* */
class ContactDao {

    //插入一条紧急联系人
    synchronized long insertContact(SQLiteDatabase db, ContactData contact) {
        // All six columns, including the owner id and contact id, are written; the result is the
        // new row id or -1 when the insert is rejected.
        ContentValues cv = new ContentValues();
        cv.put("el_user_id", contact.getUserId());
        cv.put("el_phone_num", contact.getMobile());
        cv.put("el_contact_name", contact.getName());
        cv.put("el_contact_zone", contact.getZone());
        cv.put("el_contact_id", contact.getEc_id());
        cv.put("el_contact_email", contact.getEmail());
        return db.insert("emergency_list", null, cv);
    }

    //根据用户ID删除紧急联系人
    synchronized int deleteByUserId(SQLiteDatabase db, String userId) {
        // Removes every contact of that user and returns how many rows were deleted, 0 when the
        // user has none.
        return db.delete("emergency_list",
                "el_user_id = ? ",
                new String[]{userId});
    }

    //根据联系人ID(ec_id)删除紧急联系人
    synchronized int deleteByContactId(SQLiteDatabase db, String ec_id) {
        // Every row carrying this el_contact_id is removed, so if an id were stored twice both
        // rows go.
        return db.delete("emergency_list",
                "el_contact_id = ? ",
                new String[]{ec_id})

                ;
    }

    //根据用户ID查询紧急联系人
    synchronized List<ContactData> queryByUserId(SQLiteDatabase db, String userId) {
        // el_user_id is not selected, because each result's owner is set from the userId argument
        // instead.
        Cursor cursor = db.query("emergency_list",
                new String[]{"el_phone_num", "el_contact_name",
                        "el_contact_zone", "el_contact_id", "el_contact_email"},
                "el_user_id = ?",
                new String[]{userId}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // No columns or no rows gives null rather than an empty list; the finally below still
            // closes the cursor.
            if (cursor.getColumnCount() <= 0 || cursor.getCount() == 0) {
                return null;
            }
            List<ContactData> list = new ArrayList<ContactData>();
            while (cursor.moveToNext()) {
                ContactData cd = new ContactData();
                cd.setEc_id(cursor.getString(cursor.getColumnIndex("el_contact_id")));
                cd.setZone(cursor.getString(cursor.getColumnIndex("el_contact_zone")));
                cd.setName(cursor.getString(cursor.getColumnIndex("el_contact_name")));
                cd.setMobile(cursor.getString(cursor.getColumnIndex("el_phone_num")));
                cd.setUserId(userId);
                cd.setEmail(cursor.getString(cursor.getColumnIndex("el_contact_email")));
                list.add(cd);
            }
            return list;
        } finally {
            CursorUtils.closeCursor(cursor);
        }
    }

    //更新紧急联系人
    synchronized int updateContact(SQLiteDatabase db, ContactData contact) {
        // Only phone, name, zone and email are changed; owner and contact id stay, and the contact
        // id chooses the rows, so an unknown id returns 0.
        ContentValues cv = new ContentValues();
        cv.put("el_phone_num", contact.getMobile());
        cv.put("el_contact_name", contact.getName());
        cv.put("el_contact_zone", contact.getZone());
        cv.put("el_contact_email", contact.getEmail());
        return db.update("emergency_list", cv,
                "el_contact_id = ? ",
                new String[]{contact.getEc_id()});
    }

}
