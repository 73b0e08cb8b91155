package recordlist;

import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;

import java.util.List;

/**
 * The record screen's presenter. For now only its event, which the map also uses to draw the
 * running ride's track.
 */
public class RecordPresenter {

    /**
     * One record with its GPS rows.
     */
    public static class TrackEvent {
        public Record record;
        public List<GpsSession> gpsSessions;
    }
}
