/*
 * Drives a workout screen by linking a workout service, headset device status, one-shot location,
 * weather, chat room members and session live data to a WorkoutView, and forwards tracking calls
 * to EventTracker. Callers wire it up through registerRoomObservers, registerLocationListeners,
 * registerGpsCallback and registerRecordCallback, and detachView removes each of these again.
 * Starting tracking, checking room state and loading or deleting a record run on the io scheduler
 * and deliver on the main thread. Binder callbacks hold the presenter weakly and post to the UI
 * through the activity in activityRef. Each view call is made only when isViewAttached() is true.
 */
package workout2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.os.RemoteException;

import androidx.lifecycle.Observer;

import app.analytics.EventTracker;
import app.analytics.TrackerSink;
import app.ble.BleManager;
import app.call.CallManager;
import app.channel.DeviceManager;
import app.channel.DeviceStatusListener;
import app.dao.DataManager;
import app.location.LocationCallback;
import app.location.LocationService;
import app.presenter.WeakPresenter;
import app.prefs.AppSettings;
import app.session.UserSessionManager;
import app.util3.GeoUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;
import app.weather.WeatherManager;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.aidl.IGpsLevelCallback;
import com.zaltarix.aidl.IRecordMetaCallback;
import com.zaltarix.aidl.RecordMetaBean;
import com.zaltarix.data.AppLocationBean;
import com.zaltarix.data.Channel;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.data.Gps;
import com.zaltarix.data.GpsSession;
import com.zaltarix.data.MemberLocation;
import com.zaltarix.data.Record;
import com.zaltarix.data.WeatherData;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.MemberLocationEvent;
import com.netease.chatroom.ChatRoomUtils;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.functions.Consumer;

import recordlist.RecordPresenter;

import workout.WorkoutManager;

public class WorkoutPresenter extends WeakPresenter<WorkoutView>
        implements LocationCallback, WeatherManager.WeatherListener, ChatRoomUtils.ChatRoomCallback,
        ChatRoomUtils.RoomMemberChangedObserver, TrackerSink {
    private final LocationService locationService;
    private final DeviceStatusListener.DeviceStatusAdapter deviceListener;
    /**
     * True when AppSettings holds a saved device model; refreshed on registerRoomObservers and on
     * a type 1 disconnect, and read in onConnected.
     */
    private boolean hasDevice;
    private TagLogger log = new TagLogger("WorkoutPresenter");
    /**
     * Kept as fields so detachView can pass the same instances to removeObserver; a fresh method
     * reference there would be a different object and would not be found.
     */
    private final Observer<Boolean> enterRoomObserver = this::dispatchEnterRoomState;
    private final Observer<Boolean> exitRoomObserver = this::dispatchExitRoomState;
    /**
     * The last position sent to the chat room; both start at 0.0, so the first distance check
     * measures from (0, 0).
     */
    private double lastLatitude;
    private double lastLongitude;
    /**
     * -1 until a callback is registered; the id returned by WorkoutManager is what unregistering
     * needs.
     */
    private int gpsCallbackId = -1;
    private int recordCallbackId = -1;
    private GpsLevelCallback gpsLevelCallback;
    private RecordMetaCallback recordMetaCallback;
    /**
     * Weak, so this presenter does not keep the activity alive; every use checks for null before
     * posting to the UI thread.
     */
    private WeakReference<Activity> activityRef;
    private Disposable locationSubscription;

    public WorkoutPresenter(Activity context) {
        deviceListener = new DeviceStatusListener.DeviceStatusAdapter() {
            @Override
            public void onHeadsetNotFound() {
                log.errorIfDebug("headsetConnectFail===");
                if (isViewAttached()) {
                    getView().onHeadsetConnectFailed();
                }
            }

            @Override
            public void onTalkInfo(String deviceId, Channel channel) {
                log.errorIfDebug("onTalkInfoReceived===");
                // Appends the unit to the channel value, so a channel_tx of 462.5 becomes "462.5
                // MHz".
                String frequency = channel.channel_tx + " MHz";
                if (isViewAttached()) {
                    getView().onChannelChanged(frequency);
                }
            }

            @Override
            public void onDisconnected(int deviceType) {
                // Only device type 1 is handled; any other type is ignored.
                if (1 == deviceType) {
                    log.errorIfDebug("onDeviceDisconnected===");
                    if (isViewAttached()) {
                        getView().onDeviceDisconnected(deviceType);
                        // hasDevice is refreshed only while a view is attached.
                        updateHasDevice();
                    }
                }
            }

            @Override
            public void onConnected(int deviceType) {
                if (1 == deviceType) {
                    log.errorIfDebug("onDeviceConnected===");
                    final DeviceModel deviceModel = DeviceManager.getInstance().
                            getHelmetDevice();
                    // When the connected helmet model has no freq and a device was saved, a reset
                    // command is sent.
                    if (deviceModel != null && deviceModel.freq == null) {
                        if (hasDevice) reconnectDevice();
                    }
                    if (isViewAttached()) {
                        getView().onDeviceConnected(deviceModel);
                    }
                }
            }
        };
        activityRef = new WeakReference<>(context);
        // Given the application context, not the activity, so the service never holds the screen.
        locationService = LocationService
                .getInstance(context.getApplicationContext());
    }

    /**
     * Units come from AppSettings: miles and feet, and Fahrenheit, when set.
     */
    public void loadUnitSettings() {
        // Reads preferences with the application context rather than the activity reference.
        AppSettings.getInstance().loadPreferences(SkiApplication.appContext);
    }

    public boolean isImperialUnit() {
        return AppSettings.getInstance().getMileUnit();
    }

    public boolean isFahrenheitUnit() {
        return AppSettings.getInstance().getTemperatureUnit();
    }

    public void reconnectDevice() {
        BleManager.getInstance().sendResetCommand();
    }

    /**
     * onLocation stops locating and removes this callback after the first usable fix, so each call
     * gives at most one location update.
     */
    public void registerLocationListeners() {
        locationService.addCallback(this);
        locationService.startLocating();
    }

    /**
     * Gives the subscription an error handler, so a failure to start tracking is dropped rather
     * than sent to RxJava's global error handler.
     */
    private void ignoreError(final Throwable throwable) throws Exception {
        //do nothing ...
    }

    public void startTracking() {
        // beginTracking runs on an io thread; the id it emits is handled on the main thread by
        // onTrackingStarted.
        Observable.create(this::beginTracking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTrackingStarted,
                        this::ignoreError);
    }

    private void registerMemberLocationObserver() {
        // Stored so exit and detachView can dispose it; event code 100 maps to
        // onMemberLocationStart, code 200 to onMemberLocationEnd, and other codes do nothing.
        locationSubscription = RxBus.get().doSubscribe(MemberLocationEvent.class,
                new Consumer<MemberLocationEvent>() {
                    @Override
                    public void accept(MemberLocationEvent memberLocationEvent)
                            throws Exception {
                        log.errorIfDebug("registerMemberLocationObserver ==" + memberLocationEvent.code);
                        if (!isViewAttached()) {
                            return;
                        }
                        switch (memberLocationEvent.code) {
                            case 100:
                                getView().onMemberLocationStart();
                                break;
                            case 200:
                                getView().onMemberLocationEnd();
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        log.errorIfDebug("registerMemberLocationObserver ==" + throwable.getMessage());
                    }
                });
    }

    /**
     * Called from a binder thread; the attached check is repeated inside the Runnable because the
     * view may detach between posting and running.
     */
    private void notifyGpsLevel(final int level) {
        if (isViewAttached()) {
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().onGpsLevelChanged(level);
                        }
                    }
                });
            }
        }
    }

    private void notifyRecordMeta(final RecordMetaBean meta) {
        if (isViewAttached()) {
            // Runs before the UI post and on the calling thread, so the chat room position is
            // updated even when the activity is already gone.
            sendLocation(meta.lat, meta.lon);
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().onRecordMetaUpdated(meta);
                        }
                    }
                });
            }

        }
    }

    /**
     * Nulling after dispose lets exit and detachView both call this without harm.
     */
    private void disposeLocationSubscription() {
        if (locationSubscription != null && !locationSubscription.isDisposed())
            locationSubscription.dispose();
        locationSubscription = null;
    }

    private void updateHasDevice() {
        hasDevice = AppSettings.getInstance().getDeviceModel(SkiApplication.appContext) != null;
    }

    /**
     * Refreshes the manager in the workout3 package, then emits whether the workout package's
     * service is running, one value then completion.
     */
    private static void emitRoomState(ObservableEmitter<Boolean> e) throws Exception {
        workout3.WorkoutManager.getInstance().refreshData();
        e.onNext(WorkoutManager.getInstance().isServiceRunning());
        e.onComplete();
    }

    private void handleEnterResult(final Boolean value) throws Exception {
        if (isViewAttached())
            getView().onEnterRoomResult(value);
    }

    /**
     * Any failure is shown to the view as a false result.
     */
    private void handleEnterError(final Throwable error) throws Exception {
        log.errorIfDebug("throwable=========");
        if (isViewAttached())
            getView().onEnterRoomResult(false);
    }

    private void dispatchEnterRoomState(final Boolean state) {
        // A null LiveData value counts as false.
        boolean check = state != null && state;
        if (isViewAttached())
            getView().onRoomEntered(check);
    }

    private void dispatchExitRoomState(final Boolean state) {
        boolean check = state != null && state;
        if (isViewAttached())
            getView().onExitRoomStatus(check);
    }

    private void notifyLocation(final AppLocationBean location) {
        if (this.isViewAttached()) {
            this.getView().onLocationUpdated(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Only calls onNext, so the stream from startTracking stays open after the first id.
     */
    private void emitStartComplete(ObservableEmitter<Long> e, long id) {
        log.errorIfDebug("startComplete ==" + id);
        e.onNext(id);
    }

    private void beginTracking(ObservableEmitter<Long> e) throws Exception {
        workout3.WorkoutManager.getInstance().registerObserver();
        WorkoutManager.getInstance().startWorkout((id) -> emitStartComplete(e, id));
    }

    /**
     * An id of -1 means the workout did not start; for example 42 calls onStartSuccess and -1 does
     * nothing.
     */
    private void onTrackingStarted(Long aLong) throws Exception {
        if (aLong != -1 && isViewAttached()) {
            getView().onStartSuccess();
        }
    }

    @Override
    public void trackStart(long sessionId, boolean isInDebugMode) {
        EventTracker.logFlag(this, sessionId, isInDebugMode);
    }

    /**
     * Action 0 deletes and action 1 loads the GPS track; on the io thread, a missing activity or
     * record still emits an empty event. For action 0, a record with distance 0.15 has its
     * sessions deleted and then deleteWork runs, while 0.5 only runs deleteWork. Only action 1
     * with at least one GPS session reaches onTrackLoaded; action 0 never calls the view.
     */
    public void processRecord(final long sessionID, final int action) {
        Observable.create(new ObservableOnSubscribe<RecordPresenter.TrackEvent>() {

            @Override
            public void subscribe(ObservableEmitter<RecordPresenter.TrackEvent> e) throws Exception {
                RecordPresenter.TrackEvent event = new RecordPresenter.TrackEvent();
                Activity activity = activityRef.get();
                log.errorIfDebug("delWork =action=" + action + ": sessionID=" + sessionID);
                if (activity != null) {
                    Record mRecord = DataManager.getInstance().queryRecord(activity, String.valueOf(sessionID));
                    if (mRecord != null) {
                        event.record = mRecord;
                        if (action == 0) {
                            if (mRecord.getDistance() < 0.2) {
                                int i = DataManager.getInstance()
                                        .deleteSessions(String.valueOf(sessionID));
                                log.errorIfDebug("delRecordWithId =i=" + i + ": sessionID=" + sessionID);
                            }
                            int i = DataManager.getInstance()
                                    .deleteWork(activity);
                            log.errorIfDebug("delWork =i=" + i);
                        } else if (action == 1) {
                            List<GpsSession> gpsSessions = DataManager.getInstance()
                                    .queryGpsSessions(activity, String.valueOf(sessionID));
                            if (gpsSessions != null && gpsSessions.size() > 0) {
                                event.gpsSessions = gpsSessions;
                            }
                        }
                    }
                }
                e.onNext(event);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecordPresenter.TrackEvent>() {
                    @Override
                    public void accept(RecordPresenter.TrackEvent trackEvent)
                            throws Exception {
                        if (trackEvent.record != null) {
                            log.errorIfDebug("===" + trackEvent.record);
                            if (action == 1) {
                                List<GpsSession> gpsSessions = trackEvent.gpsSessions;
                                if (gpsSessions != null && gpsSessions.size() > 0) {
                                    log.errorIfDebug("draw pre track===");
                                    if (isViewAttached()) {
                                        getView().onTrackLoaded(trackEvent);
                                    }
                                } else {
                                    log.errorIfDebug("没有gps 坐标点====");
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception {
                        log.errorIfDebug("loadRecord ===error =" + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });

    }


    @Override
    public void trackEvent(boolean isPause, String event) {
        if (isViewAttached()) {
            getView().onRoomMembersChanged(ChatRoomUtils.getInstance().getCallUserCount(), isPause, event);
        }
    }

    public void registerGpsCallback() {
        // Registers at most once while a callback object exists; unregisterGpsCallback clears it
        // so this can run again.
        if (this.gpsLevelCallback == null) {
            this.gpsLevelCallback = new GpsLevelCallback(this);
            this.gpsCallbackId = WorkoutManager.getInstance().registerGpsLevelCallback(gpsLevelCallback);
            log.errorIfDebug("registerGpsSignalCallback =" + gpsCallbackId);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        EventTracker.setDebug(this, enabled);
    }

    public void registerRecordCallback() {
        // Same register-once guard as the GPS callback, keyed on recordMetaCallback.
        if (this.recordMetaCallback == null) {
            this.recordMetaCallback = new RecordMetaCallback(this);
            this.recordCallbackId = WorkoutManager.getInstance().registerMetaCallback(recordMetaCallback);
            log.errorIfDebug("registerRecordDataCallback =" + recordCallbackId);
        }
    }

    public void sendLocation(double lat, double lon) {
        // Not forced, so the position is sent only after moving more than the 0.1 threshold.
        this.sendLocationIfMoved(false, lat, lon);
    }

    @Override
    public void setUserId(String userId) {
        EventTracker.setTag(this, userId);
    }

    public void sendLocationIfMoved(boolean forced, double latitude, double
            longitude) {
        // Sends only while inside a chat room, and only when forced or the haversine distance from
        // the last sent point exceeds 0.1. Inside China the GCJ coordinates are converted to WGS
        // before sending; elsewhere they go as given.
        if (ChatRoomUtils.getInstance().isEnterRoom() &&
                (GeoUtils.haversineDistance(lastLatitude, lastLongitude,
                        latitude, longitude) > 0.1 || forced)) {
            if (!GeoUtils.isOutOfChina(latitude, longitude)) {
                Gps gps = GeoUtils.gcjToWgs(latitude, longitude);
                ChatRoomUtils.getInstance().sendCurrLocation(gps.getWgLat(), gps.getWgLon());
            } else {
                ChatRoomUtils.getInstance().sendCurrLocation(latitude,
                        longitude);
            }
            // Stores the unconverted input, so the next distance check compares GCJ with GCJ.
            lastLatitude = latitude;
            lastLongitude = longitude;
        }
    }


    public void unregisterGpsCallback() {
        if (this.gpsLevelCallback != null) {
            log.errorIfDebug("unregisterGpsCallback =" + gpsCallbackId);
            // The stored id is not reset after unregistering; the next registration overwrites it.
            WorkoutManager.getInstance().unregisterGpsLevelCallback(gpsCallbackId);
            this.gpsLevelCallback = null;
        }
    }

    public void unregisterRecordCallback() {
        if (this.recordMetaCallback != null) {
            log.errorIfDebug("unregisterRecordDataCallback =" + recordCallbackId);
            WorkoutManager.getInstance().unregisterMetaCallback(recordCallbackId);
            this.recordMetaCallback = null;
        }
    }

    @Override
    public void flush() {
        EventTracker.startTracking(this);
    }

    @Override
    public void trackDuration(long duration, int latency, int radioType) {
        EventTracker.logSession(this, duration, latency, radioType);
    }

    @Override
    public void create() {
        registerMemberLocationObserver();
        ChatRoomUtils.getInstance().registerRoomMemberChangedObserver(this);
        if (isViewAttached()) {
            getView().onLoadingChanged(true);
            int chatRoomMembers = ChatRoomUtils.getInstance().getCallUserCount();
            log.errorIfDebug("create ==" + chatRoomMembers);
            getView().onRoomMembersChanged(chatRoomMembers, false, null);
        }
    }

    @Override
    public void onLocation(final AppLocationBean location) {
        // Rejects a fix only when both coordinates are 0.0 or both are Double.MIN_VALUE; a fix of
        // 0.0 latitude and 12.5 longitude passes.
        if ((location.getLatitude() != 0.0 || location.getLongitude() != 0.0)
                && (location.getLatitude() != Double.MIN_VALUE || location
                .getLongitude() != Double.MIN_VALUE)) {
            log.errorIfDebug("onReceiveLocation ==" + location.getLatitude() +
                    "; lon ==" + location.getLongitude() + ": Thread==" + Thread
                    .currentThread().getName());
            // Stops after the first usable fix, which makes each registerLocationListeners call
            // one-shot.
            locationService.stopLocating();
            locationService.removeCallback(this);
            if (isViewAttached()) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(() -> notifyLocation(location));
                }
            }
        }
    }

    @Override
    public void onWeatherUpdated(final WeatherData weatherData) {
        if (this.isViewAttached()) {
            Activity activity = this.activityRef.get();
            if (null != activity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (isViewAttached())
                            getView().onWeatherUpdated(weatherData);
                    }
                });
            }
        }
    }

    @Override
    public void trackPage(String s, boolean b) {
        EventTracker.setTagWithFlag(this, s, b);
    }

    @Override
    public void exit(boolean retry) {
        disposeLocationSubscription();
        ChatRoomUtils.getInstance().unregisterRoomMemberChangedObserver(this);
        if (isViewAttached()) {
            if (retry) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    ToastUtils.show(activity, R.string.workout_tips_map_no_network);
                }
            }
            getView().onLoadingChanged(false);
        }
    }

    @Override
    public void trackCount(long sessionId, int keys) {
        EventTracker.logCount(this, sessionId, keys);
    }

    @Override
    public void trackTime(long time) {
        EventTracker.logDelay(this, time);
    }

    @Override
    public void detachView() {
        // Removes every listener and observer that registerRoomObservers, create,
        // registerLocationListeners and the callback registrations added, then clears the activity
        // reference.
        super.detachView();
        CallManager.acquire().removeListener(this);
        disposeLocationSubscription();
        UserSessionManager.getInstance()
                .getNotificationLiveData().removeObserver(enterRoomObserver);
        UserSessionManager.getInstance()
                .getLoginLiveData().removeObserver(exitRoomObserver);
        ChatRoomUtils.getInstance().unregisterChatRoomCallback(this);
        ChatRoomUtils.getInstance().unregisterRoomMemberChangedObserver(this);
        DeviceManager.getInstance().removeStatusListener(deviceListener);
        WeatherManager.getInstance().removeListener(this);
        locationService.removeCallback(this);
        unregisterGpsCallback();
        unregisterRecordCallback();
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    public List<ChatRoomMember> getRoomMembers() {
        return ChatRoomUtils.getInstance().getMembers();
    }

    public ConcurrentHashMap<String, MemberLocation> getMemberLocations2() {
        return ChatRoomUtils.getInstance().getMemberLocations();
    }

    /**
     * observeForever is not bound to a lifecycle, so these observers stay active until detachView
     * removes them. Cached weather is pushed straight away, without waiting for the next update.
     */
    public void registerRoomObservers() {
        CallManager.acquire().addListener(this);
        WeatherManager.getInstance().addListener(this);
        DeviceManager.getInstance().addStatusListener(deviceListener);
        WeatherData weatherData = WeatherManager.getInstance().getWeatherData();
        if (weatherData != null) {
            this.onWeatherUpdated(weatherData);
        }
        ChatRoomUtils.getInstance().registerChatRoomCallback(this);
        UserSessionManager.getInstance()
                .getNotificationLiveData().observeForever(enterRoomObserver);
        UserSessionManager.getInstance()
                .getLoginLiveData().observeForever(exitRoomObserver);
        updateHasDevice();
    }

    //======checkStatus

    public void checkRoomState() {
        // Reports whether the workout service is running to onEnterRoomResult; an error reports
        // false.
        Observable.create(WorkoutPresenter::emitRoomState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleEnterResult, this::handleEnterError);
    }

    public boolean isRecording() {
        return UserSessionManager.getInstance().isLoggedIn();
    }

    @Override
    public void onRoomMemberExit(ChatRoomMember chatRoomMember) {
        int chatRoomMembers = ChatRoomUtils.getInstance().getCallUserCount();
        log.errorIfDebug("onRoomMemberExit ==" + chatRoomMembers);
        if (isViewAttached()) {
            // Passes true as the second argument, while onRoomMemberIn passes false.
            getView().onRoomMembersChanged(chatRoomMembers, true, chatRoomMember.getAccount());
        }
    }

    @Override
    public void onRoomMemberIn(ChatRoomMember chatRoomMember) {
        int chatRoomMembers = ChatRoomUtils.getInstance().getCallUserCount();
        log.errorIfDebug("onRoomMemberIn ==" + chatRoomMembers);
        if (isViewAttached()) {
            getView().onRoomMembersChanged(chatRoomMembers, false, chatRoomMember.getAccount());
        }
    }

    public boolean isPaused() {
        return UserSessionManager.getInstance().isNotificationEnabled();
    }

    @Override
    public void trackStop() {
        EventTracker.stopTracking(this);
    }

    /**
     * Binder stub holding the presenter weakly, so a service keeping the stub does not keep the
     * presenter alive; a null presenter leaves the reference null and updates are ignored.
     */
    private static final class RecordMetaCallback extends IRecordMetaCallback.Stub {
        private WeakReference<WorkoutPresenter> presenterRef;

        RecordMetaCallback(WorkoutPresenter presenter) {
            if (presenter != null) {
                presenterRef = new WeakReference<>(presenter);
            }
        }

        @Override
        public void onRecordMetaUpdate(RecordMetaBean meta) throws RemoteException {
            if (presenterRef == null) return;
            WorkoutPresenter presenter = presenterRef.get();
            if (presenter == null) return;
            presenter.notifyRecordMeta(meta);
        }
    }

    /**
     * Same weak-reference pattern for GPS level updates, handed to notifyGpsLevel for posting to
     * the UI.
     */
    private static class GpsLevelCallback extends IGpsLevelCallback.Stub {
        private WeakReference<WorkoutPresenter> presenterRef;

        GpsLevelCallback(WorkoutPresenter presenter) {
            if (presenter != null) {
                presenterRef = new WeakReference<>(presenter);
            }
        }

        @Override
        public void onGpsUpdate(int gpsLevel) {
            if (presenterRef == null) return;
            WorkoutPresenter presenter = presenterRef.get();
            if (presenter == null) return;
            presenter.notifyGpsLevel(gpsLevel);
        }
    }
}
