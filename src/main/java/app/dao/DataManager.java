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
    private DataStore helper;

    /**
     * Returns WorkoutDao.queryUnfinishedSessionId.
     */
    public long getWorkoutCount(Context ctx) {
        return helper.getWorkoutCount(ctx);
    }

    public SQLiteDatabase getDatabase() {
        return helper.getDatabase();
    }

    /**
     * Returns the result of RecordDao.resetRecordStates, through DataStore.getRecordCount.
     */
    public int getCurrentUserId(Context ctx) {
        return helper.getRecordCount(ctx);
    }

    /**
     * Returns UserDao.queryUserId, through DataStore.getCurrentUserId.
     */
    public String getLatestWorkout(Context ctx) {
        return helper.getCurrentUserId(ctx);
    }

    /**
     * Returns WorkoutDao.queryWorkout, through DataStore.getLatestWorkout.
     */
    public WorkoutData getSessionCount(Context ctx) {
        return helper.getLatestWorkout(ctx);
    }

    /**
     * Returns RecordDao.getWorkState, through DataStore.getSessionCount.
     */
    public int getSessionCount2(Context ctx) {
        return helper.getSessionCount(ctx);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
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

    /**
     * The DataStore exists from construction. openDatabase only supplies its helper with a
     * context.
     */
    private DataManager() {
        initHelper();
    }

    /**
     * Not required before use, because the database also opens lazily on the first call that needs
     * it.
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

    public long insertRecord(Context ctx, Record record) {
        return helper.insertRecord(ctx, record);
    }

    public long insertRecordRow(Context ctx, Record record) {
        return helper.insertRecordRow(ctx, record);
    }

    /**
     * Returns RecordDao.hasServerId for the user. It does not delete anything itself.
     */
    public boolean deleteRecords(String user_id) {
        return helper.deleteRecords(user_id);
    }

    public int updateSessions(Context ctx, String user_id, String is_uploaded) {
        return helper.updateSessions(ctx, user_id, is_uploaded);
    }

    /**
     * Writes the birth date via UserDao.updateBirth.
     */
    public int updateUser(String user_id, String birthDate) {
        return helper.updateUser(user_id, birthDate);
    }

    public int updateContact(ContactData contact) {
        return helper.updateContact(contact);
    }

    /**
     * Writes the gender via UserDao.updateGender.
     */
    public int updateUserCount(String user_id, int gender) {
        return helper.updateUserCount(user_id, gender);
    }

    /**
     * Writes the height via UserDao.updateHeight.
     */
    public int updateUserLevel(String user_id, int height) {
        return helper.updateUserLevel(user_id, height);
    }

    /**
     * Writes the nickname via UserDao.updateNick.
     */
    public int updateUserText(String user_id, String nickname) {
        return helper.updateUserText(user_id, nickname);
    }

    public int updateRecordSession(Context ctx, Record record, String column) {
        return helper.updateRecordSession(ctx, record, column);
    }

    /**
     * Ends in RecordDao.updateEndTime, with id and column passed in swapped order.
     */
    public int updateWorkoutStatus(Context ctx, String column, int id) {
        return helper.updateWorkoutStatus(ctx, column, id);
    }

    /**
     * Ends in RecordDao.updateFeelings.
     */
    public int updateWorkoutTitle(Context ctx, String column, String mcStr) {
        return helper.updateWorkoutTitle(ctx, column, mcStr);
    }

    /**
     * Ends in RecordDao.updateGpsValid.
     */
    public int updateWorkoutName(Context ctx, int id, String freqCh) {
        return helper.updateWorkoutName(ctx, id, freqCh);
    }

    /**
     * Ends in RecordDao.updateRecordStats for the record's session id. Nothing is deleted here.
     */
    public void deleteRecordsBySession(Context ctx, Record record1) {
        helper.deleteRecordsBySession(ctx, record1);
    }

    public int updateRecordFields(Context ctx, String CL_LAST_UPLOAD_TIME, String freq_ch_name, int CL_WEATHER_CODE, String CL_TEMPERATURE, String sessionId) {
        return helper.updateRecordFields(ctx, CL_LAST_UPLOAD_TIME, freq_ch_name, CL_WEATHER_CODE, CL_TEMPERATURE, sessionId);
    }

    public long insertChannels(List<Channel> list) {
        return helper.insertChannels(list);
    }

    /**
     * Ends in UserDao.updateAvatar with the given string.
     */
    public int updateUserEmail(String user_id, String email) {
        return helper.updateUserEmail(user_id, email);
    }

    /**
     * Writes the weight via UserDao.updateWeight.
     */
    public int updateUserFlag(String user_id, int weight) {
        return helper.updateUserFlag(user_id, weight);
    }

    //插入一条紧急联系人
    public long insertContact(ContactData contact) {
        return helper.insertContact(contact);
    }

    public long insertElevation(Context ctx, ElevationSession session) {
        return helper.insertElevation(ctx, session);
    }

    /**
     * Ends in WorkoutDao.updateWorkState with the status.
     */
    public int deleteWorkouts(Context ctx, int status) {
        return helper.deleteWorkouts(ctx, status);
    }

    public long insertGps(Context ctx, GpsSession session) {
        return helper.insertGps(ctx, session);
    }

    //保存三种记录到数据库
    public void saveSessions(List<GpsSession> list1, List<SpeedSession> list2, List<ElevationSession> list3) {
        helper.saveSessions(list1, list2, list3);
    }

    public long insertSpeed(Context ctx, SpeedSession session) {
        return helper.insertSpeed(ctx, session);
    }

    public long insertUser(UserData user) {
        return helper.insertUser(user);
    }

    public long insertWorkout(Context ctx, String TABLE_NAME, int type) {
        return helper.insertWorkout(ctx, TABLE_NAME, type);
    }

    //根据userID删除紧急联系人
    public int deleteContact(String user_id) {
        return helper.deleteContact(user_id);
    }

    //根据联系人ID(ec_id)删除紧急联系人
    public int deleteContactById(String ec_id) {
        return helper.deleteContactById(ec_id);
    }

    /**
     * Ends in RecordDao.deleteRecord.
     */
    public int deleteSessions(Context ctx, String column) {
        return helper.deleteSessions(ctx, column);
    }

    /**
     * Ends in RecordDao.deleteSessions on the shared database.
     */
    public int deleteRecordsOf(String column) {
        return helper.deleteRecordsOf(column);
    }

    public int deleteUser(String user_id) {
        return helper.deleteUser(user_id);
    }

    /**
     * Returns the result of WorkoutDao.deleteWork.
     */
    public int getWorkoutTotal(Context ctx) {
        return helper.getWorkoutTotal(ctx);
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
        return helper.queryChannels(type);
    }

    //根据用户ID查找紧急联系人
    public List<ContactData> queryContacts(String user_id) {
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

    public List<Record> queryRecords(int day_os, int number, long calender, String user_id) {
        return helper.queryRecords(day_os, number, calender, user_id);
    }

    public List<SpeedSession> querySpeedSessions(Context ctx, String session_id) {
        return helper.querySpeedSessions(ctx, session_id);
    }

    public List<Record> queryRecordsSince(Context ctx, long calender, String user_id) {
        return helper.queryRecordsSince(ctx, calender, user_id);
    }

    /**
     * The argument is passed on as the user id that UserDao.queryUser matches.
     */
    public UserData queryUser(String mEmail) {
        return helper.queryUser(mEmail);
    }

}
