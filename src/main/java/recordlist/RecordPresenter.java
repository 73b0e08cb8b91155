/*
 * Loads a stored ride with its sample lists, and renames a ride on the server and in the local
 * database. Each job runs its database and network calls on an io thread and hands the result to
 * the view on the main thread, skipping it if the view has gone. All jobs go into one disposable
 * group, which detachView disposes, so work still running then delivers nothing.
 */
package recordlist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltarix.data.ElevationSession;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.Record;
import com.zaltarix.data.SpeedSession;

import api.ApiClient;
import app.account.UserProfileManager;
import app.dao.DataManager;
import app.prefs.AppSettings;
import app.presenter.WeakPresenter;
import app.rx3.DisposableGroup;
import app.util3.AndroidUtils;
import app.util3.TagLogger;
import callback.ErrorCallback;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import recordrequest.RecordUploadBuilder;
import t4.RecordRestFactory;

import java.util.List;

/**
 * The record screen's presenter: reads a saved ride with its samples from the database and
 * renames it (on the server first when the ride was uploaded). Its event also carries the running
 * ride's track to the map.
 */
public class RecordPresenter extends WeakPresenter<RecordView> {
    private final TagLogger logger = new TagLogger("RecordPresenter");
    private final Context context;
    private final DisposableGroup disposables = new DisposableGroup();

    public RecordPresenter(Context context) {
        this.context = context;
    }

    /**
     * One record with its GPS, speed and elevation rows.
     */
    public static class TrackEvent {
        public Record record;
        public List<GpsSession> gpsSessions;
        public List<SpeedSession> speedSessions;
        public List<ElevationSession> elevationSessions;
    }

    public void fetchRecord(long recordId) {
        // Database rows are keyed by the id as a string.
        final String sessionId = String.valueOf(recordId);
        // The four queries run in one callable on the io thread, so the view gets a single event
        // with everything for the ride; a failed read is only logged and the view is not told.
        disposables.add(Observable.fromCallable(() -> {
            DataManager dm = DataManager.getInstance();
            TrackEvent event = new TrackEvent();
            event.record = dm.queryRecord(context, sessionId);
            event.gpsSessions = dm.queryGpsSessions(context, sessionId);
            event.speedSessions = dm.querySpeedSessions(context, sessionId);
            event.elevationSessions = dm.queryElevationSessions(context, sessionId);
            return event;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (isViewAttached()) {
                        getView().showRecordData(event);
                    }
                }, t -> logger.errorIfDebug("fetchRecord ==" + t.getMessage())));
    }

    /**
     * An uploaded ride is renamed on the server (skiing/record/renameFeelings) and then in the
     * database; a ride that never went up only in the database.
     */
    public void updateRecordName(final String feelings, long recordId) throws PackageManager.NameNotFoundException {
        final String sessionId = String.valueOf(recordId);
        // The request is built and filled up front; only the activity id waits for the stored
        // record.
        RecordUploadBuilder request = new RecordRestFactory(ApiClient.getInstance()).createRequest();
        request.setFeelings(feelings)
                .setAppVersion(AndroidUtils.getAppVersionName(context))
                .setChannel(AppSettings.getInstance().getChannel(context))
                .setNetToken(UserProfileManager.getInstance().getNetToken());
        disposables.add(Observable.fromCallable(() -> DataManager.getInstance().queryRecord(context, sessionId))
                .flatMap(record -> {
                    // Not uploaded (upload other than 1) or without a server id: no server call,
                    // and the flow goes on as if the rename succeeded.
                    if (record.getUpload() != 1 || TextUtils.isEmpty(record.getActivity_id())) {
                        return Observable.just(true);
                    }
                    // Reply code 0 counts as renamed; a false result skips the database update
                    // through the short-circuit and, so the local name changes only after the
                    // server accepted it, and the result is true only if at least one row changed.
                    return request.setActivityId(record.getActivity_id()).renameFeelings()
                            .map(response -> response.getCode() == 0);
                })
                .map(renamed -> renamed
                        && DataManager.getInstance().updateFeelings(context, sessionId, feelings) > 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if (isViewAttached()) {
                        getView().showNameUpdate(success, feelings);
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(String message) throws Exception {
                        // Failures from the query, the network or the update end here, and the
                        // view hears false with the name that was tried.
                        logger.errorIfDebug("updateRecordName ==" + message);
                        if (isViewAttached()) {
                            getView().showNameUpdate(false, feelings);
                        }
                    }
                }));
    }

    @Override
    public void detachView() {
        // Disposing cancels pending reads and renames, so no result arrives after the view is
        // gone.
        super.detachView();
        disposables.dispose();
    }
}
