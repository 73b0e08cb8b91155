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

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    private ContactDao contactDao;
    private UserDao userDao;
    private WorkoutDao workoutDao;
    private RecordDao recordDao;
    private ChannelDao channelDao;
    private DeviceDao deviceDao;

    DataStore() {
        // Each DAO is created once. Each DAO synchronizes on itself, so calls to different DAOs
        // can run at the same time.
        initDaos();
    }

    private void initDaos() {
        contactDao = new ContactDao();
        userDao = new UserDao();
        workoutDao = new WorkoutDao();
        recordDao = new RecordDao();
        channelDao = new ChannelDao();
        deviceDao = new DeviceDao();
    }

    long getWorkoutCount(Context ctx) {
        return workoutDao.queryUnfinishedSessionId(ctx);
    }

    synchronized SQLiteDatabase getDatabase() {
        // Opens the writable database on first use and keeps it. Synchronized so concurrent first
        // calls open it once. Without openDatabase, the helper is built from the application
        // instance.
        if (database == null) {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(SkiApplication.instance);
            }
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    int getRecordCount(Context ctx) {
        return recordDao.resetRecordStates(ctx);
    }

    String getCurrentUserId(Context ctx) {
        return userDao.queryUserId(ctx);
    }

    WorkoutData getLatestWorkout(Context ctx) {
        return workoutDao.queryWorkout(ctx);
    }

    int getSessionCount(Context ctx) {
        return recordDao.getWorkState(ctx);
    }

    // 初始化数据库
    void openDatabase(Context ctx) {
        // Only creates the helper; getDatabase opens the database. Once a helper exists, later
        // calls have no effect and their context is ignored.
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

    long insertRecord(Context ctx, Record record) {
        // Calls that take a Context leave database access to the DAO. The other calls pass the
        // shared connection from getDatabase.
        return recordDao.insertServerRecord(ctx, record);
    }

    long insertRecordRow(Context ctx, Record record) {
        return recordDao.insertRecord(ctx, record);
    }

    boolean deleteRecords(String user_id) {
        return recordDao.hasServerId(getDatabase(), user_id);
    }

    int updateSessions(Context ctx, String s1, String s2) {
        return recordDao.updateRecordUser(ctx, s1, s2);
    }

    int updateUser(String id, String birthDate) {
        return userDao.updateBirth(getDatabase(), id, birthDate);
    }

    int updateContact(ContactData contact) {
        return contactDao.updateContact(getDatabase(), contact);
    }

    int updateUserCount(String id, int gender) {
        return userDao.updateGender(getDatabase(), id, gender);
    }

    int updateUserLevel(String id, int height) {
        return userDao.updateHeight(getDatabase(), id, height);
    }

    int updateUserText(String id, String nickname) {
        return userDao.updateNick(getDatabase(), id, nickname);
    }

    int updateRecordSession(Context ctx, Record cr, String column) {
        return recordDao.updateRecordDetails(ctx, cr, column);
    }

    int updateWorkoutStatus(Context ctx, String column, int id) {
        // updateEndTime takes id before column, the reverse of this method's order.
        return recordDao.updateEndTime(ctx, id, column);
    }

    int updateWorkoutTitle(Context ctx, String column, String mcStr) {
        // updateFeelings takes mcStr before column.
        return recordDao.updateFeelings(ctx, mcStr, column);
    }

    int updateWorkoutName(Context ctx, int id, String freqCh) {
        return recordDao.updateGpsValid(ctx, id, freqCh);
    }

    void deleteRecordsBySession(Context ctx, Record cr) {
        // The session id is passed as its string form.
        recordDao.updateRecordStats(ctx, cr, String.valueOf(cr.getSessionId()));
    }

    int updateRecordFields(Context ctx, String aut, String emId, int authentication, String email, String user) {
        // The arguments pass through to updateRecordInfo in the same order.
        return recordDao.updateRecordInfo(ctx, aut, emId, authentication, email, user);
    }

    int updateUserEmail(String id, String email) {
        return userDao.updateAvatar(getDatabase(), id, email);
    }

    long insertChannels(List<Channel> list) {
        return channelDao.insertChannels(getDatabase(), list);
    }

    int updateUserFlag(String id, int weight) {
        return userDao.updateWeight(getDatabase(), id, weight);
    }

    //插入一条紧急联系人
    long insertContact(ContactData contact) {
        return contactDao.insertContact(getDatabase(), contact);
    }

    int deleteWorkouts(Context ctx, int status) {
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
        // All three lists are written through one shared connection in a single DAO call.
        recordDao.insertAllSessions(getDatabase(), list1, list2, list3);
    }

    long insertSpeed(Context ctx, SpeedSession session) {
        return recordDao.insertSpeedSession(ctx, session);
    }

    long insertUser(UserData user) {
        return userDao.insertUser(getDatabase(), user);
    }

    long insertWorkout(Context ctx, String column, int id) {
        // The column is passed through as the first argument of insertWorkState.
        return workoutDao.insertWorkState(ctx, column, id);
    }

    //根据userID删除紧急联系人
    public int deleteContact(String user_id) {
        return contactDao.deleteByUserId(getDatabase(), user_id);
    }

    //根据联系人ID(ec_id)删除紧急联系人
    int deleteContactById(String ec_id) {
        return contactDao.deleteByContactId(getDatabase(), ec_id);
    }

    int deleteSessions(Context ctx, String column) {
        return recordDao.deleteRecord(ctx, column);
    }

    int deleteRecordsOf(String column) {
        // Runs against the shared connection, unlike deleteSessions, which passes a Context.
        return recordDao.deleteSessions(getDatabase(), column);
    }

    int deleteUser(String user_id) {
        return userDao.deleteUser(getDatabase(), user_id);
    }

    int getWorkoutTotal(Context ctx) {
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
        return recordDao.getOtherRecords(getDatabase(), day_os, number, calender, user_id);
    }

    List<SpeedSession> querySpeedSessions(Context ctx, String session_id) {
        return recordDao.getSpeedSessions(ctx, session_id);
    }

    List<Record> queryRecordsSince(Context ctx, long calender, String user_id) {
        return recordDao.getUnuploadedRecords(ctx, calender, user_id);
    }

    UserData queryUser(String user_id) {
        // The argument is matched as a user id by UserDao.queryUser.
        return userDao.queryUser(getDatabase(), user_id);
    }
}
