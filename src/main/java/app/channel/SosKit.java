/*
 * Runs one SOS sequence at a time from a singleton. startSos loads the user's contacts off the
 * caller's path; a non-empty list starts location tracking, subscribes to device events on RxBus
 * and to send results on the "sos_send_event" channel, and then either sends at once (manual
 * trigger) or counts down from 60. immediateRequest sends at once if a non-zero location is
 * stored; otherwise it sets isSendingSos, and the next valid fix from either location callback
 * sends. A send enqueues a unique SosWorker carrying lat and lng, and failed results are re-sent
 * up to a limit before onSosFailed. cancelSos undoes all of this and sends a command to the
 * helmet.
 */
package app.channel;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;

import app.location.LocationCallback;
import app.location.LocationService;

import com.zaltarix.SkiApplication;
import com.zaltarix.business.workers.SosWorker;
import com.zaltarix.data.AppLocationBean;
import com.zaltarix.data.ContactData;
import com.zaltarix.data.Gps;
import com.zaltarix.livedatabus.LiveDataBus;
import com.zaltarix.rxbus.GenericSchedulersSingleTransformer;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.DeviceEvent;
import com.zaltarix.rxbus.event.RxEvent;
import com.zaltarix.rxbus.event.SosEvent;

import app.util3.AlertHelper;
import app.util3.AndroidUtils;
import app.util3.GeoUtils;
import app.util3.MotionHelper;

import app.account.UserProfileManager;

import io.reactivex.Single;

import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.dao.DataManager;

import androidx.work.WorkManager;

import app.thread.ExecutorManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.helmet.spp.HelmetSppManager;

import app.ble.BleManager;

import app.ble3.HexUtils;

/**
 * SOS controller. Responsible for coordinating countdown UI, requesting GPS, sending commands to the helmet, and enqueuing WorkManager tasks.
 */
public final class SosKit implements LocationCallback, LocationTracker.LocationCallback, LocationService.TimeoutListener {
    /** State */
    private int state = 0;
    /** Debug mode */
    private boolean debug = false;

    // ===================== Location / data =====================
    private LocationTracker locationTracker;
    /**
     * The shared LocationService; it delivers AppLocationBean fixes, which are converted with
     * GeoUtils.gcjToWgs before they are stored.
     */
    private LocationService gpsManager;
    /**
     * The last accepted fix; 0 in either value means no fix yet for immediateRequest.
     */
    private double lon, lat;
    /** Whether the SOS should be sent as soon as a location arrives */
    private boolean isSendingSos;

    /**
     * Created on first need and kept so that cancelSos can release it.
     */
    private PowerManager.WakeLock wakeLock;

    // Retry counter
    private AtomicInteger retryCount;

    /**
     * Set while contacts load and while a run is active, so a second startSos is ignored; cleared
     * by cancelSos or by a contact-load error.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);

    private MotionHelper motionHelper;
    private AlertHelper alertHelper;

    // ===================== Countdown =====================
    /** Countdown timer */
    private Timer countdownTimer;

    /**
     * Seconds left: set to 60 in fetchContactsAndStart and lowered on the Timer thread.
     */
    private int countdown;

    /**
     * Written on the Timer thread and read on the main executor by notifyTick.
     */
    private float progress;
    private int remaining;

    private Disposable timerSubscription;
    private ValueAnimator animator;

    // ===================== UI control =====================
    private SosListener listener;

    // ===================== RxBus subscription =====================
    private Disposable rxSubscription;

    /**
     * Read and written only inside the main-executor runnables, so the observer is added at most
     * once.
     */
    private boolean isRegistered;

    // ===================== LiveDataBus =====================
    private final Observer<SosEvent> sosResponseObserver = new Observer<SosEvent>() {
        @Override
        public void onChanged(SosEvent event) {
            if (event == null) return;
            if (event.sendSuccess) {
                if(debug){
                    Log.e("HelmetSosKit", "onResponseSuccess== ");
                }
                // A successful result sets state 3 and reports onSosSent to the listener.
                setState(3);
                if (listener != null) listener.onSosSent();

            } else {
                // getAndIncrement returns the old count, so values 0 through 15 re-send: 16
                // re-sends after the first failure, and the 17th failure reports onSosFailed. A
                // null count, as after cancelSos, fails at once.
                if (retryCount != null && retryCount.getAndIncrement() <= 15) {
                    // Re-sends the stored coordinates; the REPLACE policy in enqueueSosWork swaps
                    // out any unfinished job.
                    sendSosMessage(lat, lon);
                } else {
                    if(debug){
                        Log.e("HelmetSosKit", "onResponseError errorCode== ");
                    }

                    setState(2);
                    if (listener != null) listener.onSosFailed();
                }

            }

        }
    };

    private boolean manualTrigger;
    private DecimalFormat decimalFormat;

    private void cancelSosWork() {
        // Uses the same unique name as enqueueSosWork, so it cancels a pending or running send.
        WorkManager.getInstance(SkiApplication.instance).cancelUniqueWork("sos_unique_work_name");
    }

    private SosKit() {
    }

    public static SosKit getInstance() {
        // Created the first time getInstance runs; class initialization makes that thread-safe.
        return InstanceHolder.instance;
    }

    // ===================== Utilities =====================

    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    private void startSosWithContacts(List<ContactData> contacts) {
        // Only a non-empty list starts tracking and sending; the trigger event at the end is
        // posted either way.
        if (contacts.size() > 0) {
            lat = 0d;
            lon = 0d;
            isSendingSos = false;
            // Each run starts with fresh coordinates, pending flag and retry count.
            retryCount = new AtomicInteger();
            motionHelper = new MotionHelper(SkiApplication.instance);
            alertHelper = new AlertHelper(SkiApplication.instance);
            alertHelper.setEnabled(true);
            motionHelper.setEnabled(true);
            motionHelper.setActive(true);
            gpsManager = LocationService.getInstance(SkiApplication.instance);
            gpsManager.addCallback(this);
            gpsManager.setTimeoutListener(this);
            locationTracker = new LocationTracker(SkiApplication.instance);
            // Drops any earlier subscription so repeated runs do not stack handlers.
            disposeRxSubscription();
            rxSubscription = RxBus.get().toObservable(RxEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onRxEvent, this::onRxError);

            // Registration is handed to the main executor because LiveData.observeForever must run
            // on the main thread.
            registerSosResponseListener();
            setState(4);
            // GPS updates if GPS is on; if system location is off, LocationService locating;
            // otherwise network updates.
            if (AndroidUtils.isGpsEnabled(SkiApplication.instance)) {
                locationTracker.startGpsTracking(this);
            } else {
                if (!isLocationEnabled(SkiApplication.instance)) {
                    requestLocation();
                } else {
                    locationTracker.startNetworkTracking(this);
                }
            }

            if (isManualTrigger()) {
                immediateRequest();
            } else {
                // Clears any earlier timer and animator and zeroes the tick values before a fresh
                // countdown.
                cancelTimers();
                remaining = 0;
                progress = 0f;
                startCountdownTimer();
            }

        }

        SosEvent event = new SosEvent();
        event.isManualTrigger = isManualTrigger();
        event.isOpenPage = true;
        LiveDataBus.getInstance().getChannel("sos_trigger_event").postValue(event);
    }

    public void setListener(SosListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    private void ensureWakeLock() {
        // A wake lock is taken only when the screen is off.
        if (AndroidUtils.isScreenOn(SkiApplication.instance)) return;
        acquireWakeLock();
    }

    private void disposeRxSubscription() {
        if (rxSubscription != null) {
            rxSubscription.dispose();
            rxSubscription = null;
        }
    }

    private void fetchContactsAndStart() {
        if (!requesting.get()) {
            setState(0);
            // The countdown is reset before contacts load, so startCountdownTimer always begins
            // from 60.
            countdown = 60;
            requesting.set(true);
            String mUid = UserProfileManager.getInstance().getUserId();
            // Success runs startSosWithContacts and an error runs onContactsError, in the
            // threading set by GenericSchedulersSingleTransformer.
            Single.fromCallable(() -> loadContacts(mUid)).compose(new GenericSchedulersSingleTransformer<>())
                    .subscribe(contacts -> startSosWithContacts(contacts), throwable -> onContactsError(throwable));

        }
    }

    private boolean isLocationEnabled(Context context) {
        boolean mLocationEnabled = true;
        try {
            // First determine whether the phone has opened the location.
            mLocationEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mLocationEnabled;
    }

    private void onRxEvent(RxEvent event) throws Exception {
        if (event instanceof DeviceEvent) {
            // Events arrive on the main thread through observeOn, so the listener is called there.
            if (event.code == 400) {
                if (listener != null) {
                    listener.onDeviceCancel();
                }
                SosEvent cancelEvent = new SosEvent();
                cancelEvent.isOpenPage = false;
                LiveDataBus.getInstance().getChannel("sos_trigger_event").postValue(cancelEvent);
                cancelSos();
            }

        }
    }

    private void onRxError(Throwable throwable) throws Exception {
        if(debug) {
            Log.e("sws", "throwable ==" + throwable.getMessage());
        }
    }

    private static List loadContacts(String uid) throws Exception {
        List<ContactData> list = DataManager.getInstance().queryContacts(uid);
        // A null result becomes an empty list, so startSosWithContacts sees size 0 instead of
        // null.
        if (list == null) {
            list = new ArrayList<>(1);
        }
        return list;
    }

    private void onContactsError(Throwable error) throws Exception {
        // Clearing the flag lets a later startSos try again.
        requesting.set(false);
        if(debug) {
            Log.e("sws", "throwable ==" + error.getMessage());
        }

    }

    private void registerSosResponseListener() {
        ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!isRegistered) {
                    isRegistered = true;
                    LiveDataBus.getInstance().<SosEvent>getChannel("sos_send_event")
                            .observeForever(sosResponseObserver);

                }
            }
        });

    }

    private void cancelTimers() {
        stopCountdown();
        if (timerSubscription != null) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
        if (animator != null) {
            // Listeners are removed first, so cancel does not call back into listeners attached by
            // this object.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Set to null even when the lock is not held, so acquireWakeLock builds a new one next
        // time.
        wakeLock = null;
    }

    private void sendHelmetCommand() {
        // Send order: SPP link if connected, else BLE headset model 2. Model 1 only disconnects;
        // any other model sends nothing.
        if (HelmetSppManager.getInstance().isChannelReady()) {
            // The SPP link gets the command in length-prefixed hex built by HexUtils, while the
            // BLE path sends the raw string.
            String command = HexUtils.buildLengthPrefixedHex("88AA100201000002");
            HelmetSppManager.getInstance().sendText(command, true);
        } else if (BleManager.getInstance().getHeadsetModel() == 2) {
            BleManager.getInstance().sendCommands(new String[]{"88AA100201000002"});
        } else if (BleManager.getInstance().getHeadsetModel() == 1) {
            BleManager.getInstance().disconnect(1);
        }
    }

    // ===================== SOS sending logic =====================

    private void sendSosMessage(double lat, double lon) {
        if (debug) {
            Log.e("HelmetSosKit", "sendSosMessage== " + lat + ": lon=" + lon);
        }
        ensureWakeLock();
        // String.valueOf keeps the full double text; for example 31.2304 becomes "31.2304" in the
        // worker's input.
        enqueueSosWork(String.valueOf(lat), String.valueOf(lon));
    }

    private void enqueueSosWork(String lat, String lon) {
        Data.Builder dataBuilder = new Data.Builder().putString("lat", lat).putString("lng", lon);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SosWorker.class).setInputData(dataBuilder.build()).build();
        // REPLACE cancels any unfinished work with this name and runs the new request, so only one
        // SOS job exists at a time.
        WorkManager.getInstance(SkiApplication.instance).beginUniqueWork("sos_unique_work_name", ExistingWorkPolicy.REPLACE, request).enqueue();

    }

    private void requestLocation() {
        if (gpsManager != null) {
            gpsManager.startLocating();
        }
    }

    private void startCountdownTimer() {
        setState(5);
        countdownTimer = new Timer();
        // Runs on the Timer's own thread, first at delay 0: the first run gives countdown 59 and
        // progress 1, and the 60th gives 0 and progress 60, then posts notifyEnd.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                countdown = countdown - 1;
                if (debug) {
                    Log.e("HelmetSosKit", "timeTask== " + countdown);
                }
                progress = 60 - countdown;
                remaining = countdown;
                // Listener calls move to the main executor, since this runs on the Timer thread.
                ExecutorManager.getInstance().getMainExecutor().execute(() -> notifyTick());
                if (countdown == 0) {
                    ExecutorManager.getInstance().getMainExecutor().execute(() -> notifyEnd());
                }
            }

            private void notifyTick() {
                if (listener != null) {
                    listener.onCountdownTick(progress, remaining);
                }

            }

            private void notifyEnd() {
                stopCountdown();
                if (listener != null) {
                    listener.onCountdownFinished();
                }
                // An expired countdown joins the same send path as a manual trigger.
                immediateRequest();

            }
        }, 0, 1000); // Execute the countdown refresh once every 1 second

    }

    private void unregisterSosResponseListener() {
        ExecutorManager.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (isRegistered) {
                    isRegistered = false;
                    LiveDataBus.getInstance().<SosEvent>getChannel("sos_send_event").removeObserver(sosResponseObserver);
                }
            }
        });

    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) SkiApplication.instance.getSystemService(Context.POWER_SERVICE);
            if (pm == null) return;
            if (wakeLock == null) {
                // Turns the screen on and keeps it bright. The lock is not reference-counted, so
                // one release undoes any number of acquires.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "KeepAwakeHandle");
                wakeLock.setReferenceCounted(false);
            }
            // Not taken again while held, so retries do not extend the 20-second timeout; the lock
            // drops by itself after that time.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire(20_000L);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getState() {
        return state;
    }

    public void immediateRequest() {
        cancelTimers();
        setState(1);
        if (debug) {
            Log.e("HelmetSosKit", "immediateRequest ");
        }

        if (listener != null) {
            listener.onRequesting();
        }
        // Both values must be non-zero: lat 0.0 with lon 12.5 counts as no fix, and the code waits
        // for a new location.
        if (lat != 0.0d && lon != 0.0d) {
            sendSosMessage(lat, lon);
        } else {
            ensureWakeLock();
            // The flag is used up by whichever location callback first reports a valid fix.
            isSendingSos = true;
            requestLocation();
        }
    }

    public void cancelSos() {
        if (debug) {
            Log.e("HelmetSosKit", "cancelSos ");
        }
        // State 6 is set before teardown, and getState shows it after cancelSos.
        setState(6);
        unregisterSosResponseListener();
        cancelSosWork();
        stopCountdown();
        // Sent on every cancel, even when no run was started.
        sendHelmetCommand();
        releaseWakeLock();
        manualTrigger = false;
        if (locationTracker != null) {
            // Quits the tracker's thread; startSosWithContacts makes a new tracker for each run.
            locationTracker.release();
        }
        if (gpsManager != null) {
            gpsManager.setTimeoutListener(null);
            gpsManager.removeCallback(this);
            gpsManager.stopLocating();

        }

        disposeRxSubscription();
        // With the count null, any failed result that arrives while the observer is still
        // registered goes straight to onSosFailed.
        retryCount = null;
        requesting.set(false);
        // Also disposes the timer subscription and the animator, which stopCountdown alone leaves
        // in place.
        cancelTimers();
        isSendingSos = false;
        if (alertHelper != null) {
            alertHelper.setEnabled(false);
            alertHelper = null;
        }
        if (motionHelper != null) {
            motionHelper.setEnabled(false);
            motionHelper = null;
        }
        decimalFormat = null;
    }

    // ====== Interface implementations ======
    public boolean isManualTrigger() {
        return manualTrigger;
    }

    public void startSos(boolean manualTrigger) {
        // Set before the fetch, because startSosWithContacts reads it to choose between sending at
        // once and counting down.
        this.manualTrigger = manualTrigger;
        fetchContactsAndStart();
    }

    @Override
    public void onTimeout() {
        // A LocationService timeout starts locating again, so attempts continue until a fix
        // arrives or cancelSos runs.
        requestLocation();
    }

    @Override
    public void onLocation(Location location) {
        // The outer check rejects only exactly (0,0), and the inner one only when both values
        // equal Double.MIN_VALUE; (0.0, 5.0) is stored, but immediateRequest still treats it as no
        // fix.
        if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0) {
            if (location.getLatitude() != Double.MIN_VALUE || location.getLongitude() != Double.MIN_VALUE) {
                if (debug) {
                    Log.e("sws", "onLocation ==" + location.getLatitude() + "; lon ==" + location.getLongitude());
                }

                lat = location.getLatitude();
                lon = location.getLongitude();
                if (debug) {
                    Log.e("sws", "lon ===" + lon + "============lat====" + lat + ":isSendSos=" + isSendingSos);
                }
                if (isSendingSos) {
                    isSendingSos = false;
                    // The tracker is stopped only when a fix is used for sending; during the
                    // countdown it keeps updating lat and lon.
                    if (locationTracker != null) {
                        locationTracker.stopTracking();
                    }
                    sendSosMessage(lat, lon);
                }

            }

        }
    }

    @Override
    public void onLocation(AppLocationBean appLocationBean) {
        if (appLocationBean.getLatitude() != 0.0 || appLocationBean.getLongitude() != 0.0) {
            if (appLocationBean.getLatitude() != Double.MIN_VALUE || appLocationBean.getLongitude() != Double.MIN_VALUE) {
                if (debug) {
                    Log.e("sws", "onReceiveBDLocation ==" + appLocationBean.getLatitude() + "; lon ==" + appLocationBean.getLongitude());
                }

                Gps gps = GeoUtils.gcjToWgs(appLocationBean.getLatitude(), appLocationBean.getLongitude());
                lat = gps.getWgLat();
                lon = gps.getWgLon();
                // Recycled once both values have been read, so the Gps object is not used after
                // this.
                gps.recycle();
                if (debug) {
                    Log.e("sws", "lon ===" + lon + "============lat====" + lat);
                }
                if (gpsManager != null) {
                    // Unlike the tracker path, LocationService stops at the first valid fix
                    // whether or not a send is pending.
                    gpsManager.stopLocating();
                }

                if (isSendingSos) {
                    isSendingSos = false;
                    sendSosMessage(lat, lon);
                }

            }

        }
    }

    private static final class InstanceHolder {
        static final SosKit instance = new SosKit();
    }

    /**
     * Countdown tick and finish calls come through the main executor; the other calls run on the
     * thread that triggers them.
     */
    public interface SosListener {
        void onRequesting();

        void onCountdownFinished();

        void onCountdownTick(float progress, int countdown);

        void onSosSent();

        void onSosFailed();

        void onDeviceCancel();
    }
}
