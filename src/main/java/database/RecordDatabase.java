package database;

import android.content.Context;

import app.dao.DataManager;

import com.zaltarix.data.ElevationSession;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.data.SpeedSession;

/**
 * The recorder's store: every call goes through DataManager to the content provider, so it works
 * from the workout service as well.
 */
public class RecordDatabase {
    private final Context context;

    public RecordDatabase(Context context) {
        this.context = context;
    }

    /** RecordDao.insertRecord: a new local session row. */
    public long insertRecord(Record record) {
        return DataManager.getInstance().insertRecord(context, record);
    }

    /** RecordDao.updateRecordStats for record.getSessionId(). */
    public void updateRecord(Record record) {
        DataManager.getInstance().updateRecordStats(context, record);
    }

    public void saveSpeedSession(SpeedSession session) {
        DataManager.getInstance().insertSpeed(context, session);
    }

    public void saveElevationSession(ElevationSession session) {
        DataManager.getInstance().insertElevation(context, session);
    }

    public void saveGpsSession(GpsSession session) {
        DataManager.getInstance().insertGps(context, session);
    }

    /** RecordDao.deleteRecord: the session row with its GPS, speed and elevation rows. */
    public void deleteRecord(String sessionId) {
        DataManager.getInstance().deleteRecord(context, sessionId);
    }

    /** RecordDao.updateEndTime. */
    public void finishRecord(long sessionId, long endSeconds) {
        DataManager.getInstance().updateEndTime(context, String.valueOf(sessionId), (int) endSeconds);
    }

    /** UserDao.queryUserId: the latest user row, "00000" when there is none. */
    public String getUserId() {
        return DataManager.getInstance().queryUserId(context);
    }

    /** The provider's prefers update, which answers the skiing mode setting. */
    public int getSkateboardType() {
        return DataManager.getInstance().querySkiingMode(context);
    }

    /** WorkoutDao.queryUnfinishedSessionId, -1 when there is none. */
    public long getUnfinishedSessionId() {
        return DataManager.getInstance().queryUnfinishedSessionId(context);
    }

    public Record getRecord(long sessionId) {
        return DataManager.getInstance().queryRecord(context, String.valueOf(sessionId));
    }

    /** RecordDao.getWorkState: the work table's state, -1 when it has no row. */
    public int getRecordingState() {
        return DataManager.getInstance().getWorkState(context);
    }
}
