/*
 * Holds the one SQLite connection and one instance of each of the six DAOs, and routes every
 * request to the matching DAO method. getDatabase opens the writable database lazily under the
 * instance lock and caches it. It builds the DatabaseHelper from SkiApplication.instance when
 * openDatabase has not supplied one first. Methods without a Context pass that cached connection
 * to the channel, contact, user and device DAOs and to some record methods. Methods taking a
 * Context pass the Context on instead, to RecordDao and WorkoutDao.
 */
package app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.Channel;
import com.zaltarix.data.ContactData;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.data.ElevationSession;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.data.SpeedSession;
import com.zaltarix.data.UserData;
import com.zaltarix.data.WorkoutData;

import java.util.List;

class DataStore {

    /**
     * Filled by the first getDatabase call and kept from then on; nothing here closes or clears
     * it.
     */
    private SQLiteDatabase database;
    /**
     * Built once, either by openDatabase from the caller's Context or by getDatabase from the
     * application instance, whichever runs first.
     */
    private DatabaseHelper dbHelper;

    /**
     * One shared instance per DAO; since DAO methods synchronize on their instance, calls to the
     * same DAO run one at a time.
     */
    private ContactDao contactDao;
    private UserDao userDao;
    private WorkoutDao workoutDao;
    private RecordDao recordDao;
    private ChannelDao channelDao;
    private DeviceDao deviceDao;

    DataStore() {
        initDaos();
    }

    /**
     * The DAOs are created eagerly, while the database is not touched until a method first needs
     * it.
     */
    private void initDaos() {
        contactDao = new ContactDao();
        userDao = new UserDao();
        workoutDao = new WorkoutDao();
        recordDao = new RecordDao();
        channelDao = new ChannelDao();
        deviceDao = new DeviceDao();
    }

    long queryUnfinishedSessionId(Context ctx) {
        return workoutDao.queryUnfinishedSessionId(ctx);
    }

    /**
     * synchronized so two threads cannot both create a helper or both open the database; every
     * later call returns the cached connection.
     */
    synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(SkiApplication.instance);
            }
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    int querySkiingMode(Context ctx) {
        return recordDao.querySkiingMode(ctx);
    }

    String queryUserId(Context ctx) {
        return userDao.queryUserId(ctx);
    }

    WorkoutData queryWorkout(Context ctx) {
        return workoutDao.queryWorkout(ctx);
    }

    int getWorkState(Context ctx) {
        return recordDao.getWorkState(ctx);
    }

    // 初始化数据库
    void openDatabase(Context ctx) {
        // Does nothing when a helper already exists, so a Context passed later is ignored; unlike
        // getDatabase this is not synchronized.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
        }
    }

    //插入单条频道号
    long insertChannel(Channel channel) {
        return channelDao.insertChannel(getDatabase(), channel);
    }

    long insertDevice(DeviceModel device) {
        return deviceDao.insertDevice(getDatabase(), device);
    }

    long insertServerRecord(Context ctx, Record record) {
        return recordDao.insertServerRecord(ctx, record);
    }

    long insertRecord(Context ctx, Record record) {
        return recordDao.insertRecord(ctx, record);
    }

    boolean hasServerId(String user_id) {
        return recordDao.hasServerId(getDatabase(), user_id);
    }

    int updateRecordUser(Context ctx, String new_id, String old_id) {
        return recordDao.updateRecordUser(ctx, new_id, old_id);
    }

    int updateBirth(String id, String birthDate) {
        return userDao.updateBirth(getDatabase(), id, birthDate);
    }

    int updateContact(ContactData contact) {
        return contactDao.updateContact(getDatabase(), contact);
    }

    int updateGender(String id, int gender) {
        return userDao.updateGender(getDatabase(), id, gender);
    }

    int updateHeight(String id, int height) {
        return userDao.updateHeight(getDatabase(), id, height);
    }

    int updateNick(String id, String nickname) {
        return userDao.updateNick(getDatabase(), id, nickname);
    }

    int updateRecordSession(Context ctx, Record record, String sessionId) {
        // Maps to RecordDao.updateRecordDetails, passing arguments in the same order.
        return recordDao.updateRecordDetails(ctx, record, sessionId);
    }

    int updateEndTime(Context ctx, String sessionId, int endTime) {
        // updateEndTime takes endTime before sessionId, the reverse of this method's order.
        return recordDao.updateEndTime(ctx, endTime, sessionId);
    }

    int updateFeelings(Context ctx, String sessionId, String feelings) {
        // updateFeelings takes feelings before sessionId.
        return recordDao.updateFeelings(ctx, feelings, sessionId);
    }

    int updateGpsValid(Context ctx, int gpsValid, String sessionId) {
        return recordDao.updateGpsValid(ctx, gpsValid, sessionId);
    }

    void updateRecordStats(Context ctx, Record record) {
        // The session id is taken from record and turned into text with String.valueOf for the
        // DAO's sessionId parameter.
        recordDao.updateRecordStats(ctx, record, String.valueOf(record.getSessionId()));
    }

    int updateRecordFields(Context ctx, String serverId, String thumbURL, int upload, String sessionId, String city) {
        return recordDao.updateRecordInfo(ctx, serverId, thumbURL, upload, sessionId, city);
    }

    int updateAvatar(String id, String avatarUrl) {
        return userDao.updateAvatar(getDatabase(), id, avatarUrl);
    }

    long insertChannels(List<Channel> list) {
        // The result is the count of successful inserts returned by ChannelDao.insertChannels.
        return channelDao.insertChannels(getDatabase(), list);
    }

    int updateWeight(String id, int weight) {
        return userDao.updateWeight(getDatabase(), id, weight);
    }

    //插入一条紧急联系人
    long insertContact(ContactData contact) {
        return contactDao.insertContact(getDatabase(), contact);
    }

    int updateWorkState(Context ctx, int status) {
        return workoutDao.updateWorkState(ctx, status);
    }

    long insertElevation(Context ctx, ElevationSession session) {
        return recordDao.insertElevationSession(ctx, session);
    }

    long insertGps(Context ctx, GpsSession session) {
        return recordDao.insertGpsSession(ctx, session);
    }

    //保存三种记录到数据库
    void saveSessions(List<GpsSession> list1, List<SpeedSession> list2, List<ElevationSession> list3) {
        // All three lists go to the DAO in one call on the shared connection.
        recordDao.insertAllSessions(getDatabase(), list1, list2, list3);
    }

    long insertSpeed(Context ctx, SpeedSession session) {
        return recordDao.insertSpeedSession(ctx, session);
    }

    long insertUser(UserData user) {
        return userDao.insertUser(getDatabase(), user);
    }

    long insertWorkout(Context ctx, String unFinishedSessionId, int state) {
        return workoutDao.insertWorkState(ctx, unFinishedSessionId, state);
    }

    //根据userID删除紧急联系人
    public int deleteContact(String user_id) {
        // Declared public, but the class is package-private, so only code in this package can
        // reach it.
        return contactDao.deleteByUserId(getDatabase(), user_id);
    }

    //根据联系人ID(ec_id)删除紧急联系人
    int deleteContactById(String ec_id) {
        return contactDao.deleteByContactId(getDatabase(), ec_id);
    }

    int deleteRecord(Context ctx, String sessionId) {
        return recordDao.deleteRecord(ctx, sessionId);
    }

    int deleteSessions(String sessionId) {
        // Runs against the shared connection, unlike deleteRecord, which passes a Context.
        return recordDao.deleteSessions(getDatabase(), sessionId);
    }

    int deleteUser(String user_id) {
        return userDao.deleteUser(getDatabase(), user_id);
    }

    int deleteWork(Context ctx) {
        return workoutDao.deleteWork(ctx);
    }

    //根据Type删除是频道号表的记录
    int deleteChannelsByType(int type) {
        return channelDao.deleteByType(getDatabase(), type);
    }

    //根据ID删除频道号表的记录
    int deleteChannel(String cl_id) {
        return channelDao.deleteById(getDatabase(), cl_id);
    }

    //根据类型查找频道号表的记录
    List<Channel> queryChannels(int type) {
        return channelDao.queryByType(getDatabase(), type);
    }

    //根据用户ID查找紧急联系人
    List<ContactData> queryContacts(String user_id) {
        return contactDao.queryByUserId(getDatabase(), user_id);
    }

    List<DeviceModel> queryDevices() {
        return deviceDao.getDevices(getDatabase());
    }

    List<ElevationSession> queryElevationSessions(Context ctx, String session_id) {
        return recordDao.getElevationSessions(ctx, session_id);
    }

    List<GpsSession> queryGpsSessions(Context ctx, String session_id) {
        return recordDao.getGpsSessions(ctx, session_id);
    }

    Record queryRecord(Context ctx, String session_id) {
        return recordDao.getRecord(ctx, session_id);
    }

    List<Record> queryRecords(int day_os, int number, long calender, String user_id) {
        // The shared connection plus day_os, number, calender and user_id are passed unchanged to
        // RecordDao.getOtherRecords.
        return recordDao.getOtherRecords(getDatabase(), day_os, number, calender, user_id);
    }

    List<SpeedSession> querySpeedSessions(Context ctx, String session_id) {
        return recordDao.getSpeedSessions(ctx, session_id);
    }

    List<Record> queryRecordsSince(Context ctx, long calender, String user_id) {
        // Maps to RecordDao.getUnuploadedRecords; the Context is passed on instead of a
        // connection.
        return recordDao.getUnuploadedRecords(ctx, calender, user_id);
    }

    UserData queryUser(String user_id) {
        // user_id is whatever DataManager.queryUser passes in, there under the name mEmail.
        return userDao.queryUser(getDatabase(), user_id);
    }
}
