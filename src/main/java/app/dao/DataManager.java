/*
 * Gives the app one process-wide entry point to local data: a lazily created singleton that hands
 * each call to a single DataStore, which hands it to the matching DAO. Methods without a Context
 * end up on DataStore's shared cached connection. Methods with a Context pass it on to the record
 * and workout DAOs. openDatabase lets a caller supply the Context the database helper is built
 * from; if it is never called, the first access to the shared connection builds the helper from
 * the application instance.
 */
package app.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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

/**
 * 数据操作类
 * 包含联系人、设备、记录、频道、用户
 */
public class DataManager {
    /**
     * Set once in the constructor and never replaced, so every caller shares one DataStore and
     * therefore one cached connection.
     */
    private DataStore helper;

    public long queryUnfinishedSessionId(Context ctx) {
        return helper.queryUnfinishedSessionId(ctx);
    }

    /**
     * The first call opens the writable database; later calls return that same connection.
     */
    public SQLiteDatabase getDatabase() {
        return helper.getDatabase();
    }

    /**
     * Returns the result of RecordDao.querySkiingMode, through DataStore.querySkiingMode.
     */
    public int querySkiingMode(Context ctx) {
        return helper.querySkiingMode(ctx);
    }

    /**
     * Returns UserDao.queryUserId, through DataStore.queryUserId.
     */
    public String queryUserId(Context ctx) {
        return helper.queryUserId(ctx);
    }

    /**
     * Returns WorkoutDao.queryWorkout, through DataStore.queryWorkout.
     */
    public WorkoutData queryWorkout(Context ctx) {
        return helper.queryWorkout(ctx);
    }

    /**
     * Returns RecordDao.getWorkState, through DataStore.getWorkState.
     */
    public int getWorkState(Context ctx) {
        return helper.getWorkState(ctx);
    }

    /**
     * Holder idiom: the JVM creates instance once, thread-safely, the first time getInstance
     * touches Holder, without any explicit lock.
     */
    private static final class Holder {
        static final DataManager instance = new DataManager();
    }

    public static DataManager getInstance() {
        return Holder.instance;
    }

    private void initHelper() {
        helper = new DataStore();
    }

    private DataManager() {
        initHelper();
    }

    /**
     * Only builds the helper if none exists yet; the connection itself is opened later, by the
     * first call that needs it.
     */
    public void openDatabase(Context ctx) {
        helper.openDatabase(ctx);
    }

    //插入单条频道号
    public long insertChannel(Channel channel) {
        return helper.insertChannel(channel);
    }

    public long insertDevice(DeviceModel device) {
        return helper.insertDevice(device);
    }

    public long insertServerRecord(Context ctx, Record record) {
        return helper.insertServerRecord(ctx, record);
    }

    public long insertRecord(Context ctx, Record record) {
        return helper.insertRecord(ctx, record);
    }

    /**
     * Answered by RecordDao.hasServerId on the shared connection.
     */
    public boolean hasServerId(String user_id) {
        return helper.hasServerId(user_id);
    }

    /**
     * new_id and old_id keep this order down to RecordDao.updateRecordUser.
     */
    public int updateRecordUser(Context ctx, String new_id, String old_id) {
        return helper.updateRecordUser(ctx, new_id, old_id);
    }

    public int updateBirth(String user_id, String birthDate) {
        return helper.updateBirth(user_id, birthDate);
    }

    public int updateContact(ContactData contact) {
        return helper.updateContact(contact);
    }

    public int updateGender(String user_id, int gender) {
        return helper.updateGender(user_id, gender);
    }

    public int updateHeight(String user_id, int height) {
        return helper.updateHeight(user_id, height);
    }

    public int updateNick(String user_id, String nickname) {
        return helper.updateNick(user_id, nickname);
    }

    /**
     * Reaches RecordDao.updateRecordDetails, whose name differs from this one.
     */
    public int updateRecordSession(Context ctx, Record record, String sessionId) {
        return helper.updateRecordSession(ctx, record, sessionId);
    }

    /**
     * Ends in RecordDao.updateEndTime, with sessionId and endTime passed in swapped order.
     */
    public int updateEndTime(Context ctx, String sessionId, int endTime) {
        return helper.updateEndTime(ctx, sessionId, endTime);
    }

    /**
     * sessionId and feelings are swapped in DataStore before RecordDao.updateFeelings, as for
     * updateEndTime.
     */
    public int updateFeelings(Context ctx, String sessionId, String feelings) {
        return helper.updateFeelings(ctx, sessionId, feelings);
    }

    /**
     * Argument order is kept unchanged down to RecordDao.updateGpsValid.
     */
    public int updateGpsValid(Context ctx, int gpsValid, String sessionId) {
        return helper.updateGpsValid(ctx, gpsValid, sessionId);
    }

    /**
     * The session id used for the update is read from record itself and turned into text by
     * DataStore.
     */
    public void updateRecordStats(Context ctx, Record record) {
        helper.updateRecordStats(ctx, record);
    }

    /**
     * Forwards to RecordDao.updateRecordInfo with the arguments in the same order.
     */
    public int updateRecordFields(Context ctx, String serverId, String thumbURL, int upload, String sessionId, String city) {
        return helper.updateRecordFields(ctx, serverId, thumbURL, upload, sessionId, city);
    }

    /**
     * Returns how many channels were inserted, not a row id, as ChannelDao.insertChannels counts
     * successful rows.
     */
    public long insertChannels(List<Channel> list) {
        return helper.insertChannels(list);
    }

    public int updateAvatar(String user_id, String avatarUrl) {
        return helper.updateAvatar(user_id, avatarUrl);
    }

    public int updateWeight(String user_id, int weight) {
        return helper.updateWeight(user_id, weight);
    }

    //插入一条紧急联系人
    public long insertContact(ContactData contact) {
        return helper.insertContact(contact);
    }

    public long insertElevation(Context ctx, ElevationSession session) {
        return helper.insertElevation(ctx, session);
    }

    public int updateWorkState(Context ctx, int status) {
        return helper.updateWorkState(ctx, status);
    }

    public long insertGps(Context ctx, GpsSession session) {
        return helper.insertGps(ctx, session);
    }

    //保存三种记录到数据库
    public void saveSessions(List<GpsSession> list1, List<SpeedSession> list2, List<ElevationSession> list3) {
        // The three lists are handed together to RecordDao.insertAllSessions on the shared
        // connection.
        helper.saveSessions(list1, list2, list3);
    }

    public long insertSpeed(Context ctx, SpeedSession session) {
        return helper.insertSpeed(ctx, session);
    }

    public long insertUser(UserData user) {
        return helper.insertUser(user);
    }

    /**
     * Ends in WorkoutDao.insertWorkState.
     */
    public long insertWorkout(Context ctx, String unFinishedSessionId, int state) {
        return helper.insertWorkout(ctx, unFinishedSessionId, state);
    }

    //根据userID删除紧急联系人
    public int deleteContact(String user_id) {
        return helper.deleteContact(user_id);
    }

    //根据联系人ID(ec_id)删除紧急联系人
    public int deleteContactById(String ec_id) {
        return helper.deleteContactById(ec_id);
    }

    public int deleteRecord(Context ctx, String sessionId) {
        return helper.deleteRecord(ctx, sessionId);
    }

    public int deleteSessions(String sessionId) {
        return helper.deleteSessions(sessionId);
    }

    public int deleteUser(String user_id) {
        return helper.deleteUser(user_id);
    }

    public int deleteWork(Context ctx) {
        return helper.deleteWork(ctx);
    }

    //根据Type删除是频道号表的记录
    public int deleteChannelsByType(int type) {
        return helper.deleteChannelsByType(type);
    }

    //根据ID删除频道号表的记录
    public int deleteChannel(String cl_id) {
        return helper.deleteChannel(cl_id);
    }

    //根据类型查找频道号表的记录
    public List<Channel> queryChannels(int type) {
        // May return null rather than an empty list when no channel has this type.
        return helper.queryChannels(type);
    }

    //根据用户ID查找紧急联系人
    public List<ContactData> queryContacts(String user_id) {
        // May return null rather than an empty list when the user has no contacts.
        return helper.queryContacts(user_id);
    }

    public List<DeviceModel> queryDevices() {
        return helper.queryDevices();
    }

    public List<ElevationSession> queryElevationSessions(Context ctx, String session_id) {
        return helper.queryElevationSessions(ctx, session_id);
    }

    public List<GpsSession> queryGpsSessions(Context ctx, String session_id) {
        return helper.queryGpsSessions(ctx, session_id);
    }

    public Record queryRecord(Context ctx, String session_id) {
        return helper.queryRecord(ctx, session_id);
    }

    /**
     * Forwards all four arguments unchanged to RecordDao.getOtherRecords on the shared connection.
     */
    public List<Record> queryRecords(int day_os, int number, long calender, String user_id) {
        return helper.queryRecords(day_os, number, calender, user_id);
    }

    public List<SpeedSession> querySpeedSessions(Context ctx, String session_id) {
        return helper.querySpeedSessions(ctx, session_id);
    }

    /**
     * Ends in RecordDao.getUnuploadedRecords.
     */
    public List<Record> queryRecordsSince(Context ctx, long calender, String user_id) {
        return helper.queryRecordsSince(ctx, calender, user_id);
    }

    public UserData queryUser(String mEmail) {
        // mEmail is passed on as DataStore.queryUser's user_id and from there to
        // UserDao.queryUser.
        return helper.queryUser(mEmail);
    }

}
