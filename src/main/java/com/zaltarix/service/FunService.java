/*
 * Runs background work for the app's lifetime: it reconnects a previously saved helmet device over
 * Bluetooth, watches network, login, location and app foreground state, and schedules a repeating
 * weather alarm. onCreate wires everything up, and onDestroy undoes it in roughly reverse order.
 * When the network comes back, syncAll re-runs the login, weather, record-upload and channel-fetch
 * steps. Each of those steps has its own flag, so repeated network events do not repeat the work.
 * Device callbacks and network events are turned into RxBus events. A single worker HandlerThread
 * runs the Bluetooth connect and the delayed exit from foreground.
 */
package com.zaltarix.service;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.account.UserProfileManager;
import app.ble.BleManager;
import app.call.CallManager;
import app.channel.ChannelCache;
import app.channel.DeviceManager;
import app.channel.DeviceStatusListener;
import app.location.LocationCallback;
import app.location.LocationService;
import app.prefs.AppSettings;
import workout3.RecordUploader;
import workout3.WorkoutManager;
import app.thread.ExecutorManager;
import app.util3.AppInfoUtils;
import app.util3.NetworkUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;
import app.weather.WeatherManager;

import com.zaltarix.SkiApplication;
import com.zaltarix.broadcast.NetworkBroadcastReceiver;
import com.zaltarix.broadcast.SafeBroadcastReceiver;
import com.zaltarix.broadcast.SafeLocalBroadcastReceiver;
import com.zaltarix.broadcast.UpdateWeatherBroadcastReceiver;
import com.zaltarix.business.user.UserStatusListener;
import com.zaltarix.data.AppLocationBean;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.data.WeatherData;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.DeviceEvent;
import com.zaltarix.rxbus.event.NetworkEvent;
import com.zaltarix.rxbus.event.RxEvent;
import com.zaltarix.rxbus.event.TeamEvent;
import com.netease.chatroom.ChatRoomUtils;

import com.zaltarix.R;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import dalveza.DalveZaViewModel;

/**
 * 一些预加载的服务
 */
public class FunService extends Service implements LocationCallback {
    private TagLogger logger;
    private Disposable subscription;
    private NetworkBroadcastReceiver networkReceiver;
    private BluetoothStateReceiver bluetoothReceiver;
    private NetworkStateCallback networkCallback;
    /**
     * Wall-clock time in ms of the last weather request made from onLocation; 0 makes any later
     * staleness check pass, because currentTimeMillis minus 0 is far beyond two hours.
     */
    private long lastWeatherTime;
    private DeviceCallback deviceListener;
    private HandlerThread workerThread;
    /**
     * Posts work to workerThread; it must exist before initLastDevice or onStartCommand post to
     * it, and it is null after releaseHandler.
     */
    private Handler handler;
    /**
     * True once the saved device's connect has started, or when Bluetooth was already on at
     * startup; it stops initDevice from connecting again on a repeated STATE_ON.
     */
    private boolean deviceInitialized;
    private NotificationManager notificationManager;
    /**
     * Keeps startForeground and stopForeground to one call per transition, since enterForeground
     * can be reached from onCreate, onStartCommand and the background broadcast.
     */
    private boolean inForeground;
    private AppStatusReceiver appStatusReceiver;
    private DalveZaViewModel talkViewModel;
    /**
     * One-shot guard for the channel fetch in startSync; nothing in this class clears it.
     */
    private boolean dataSynced;
    /**
     * One-shot guard for the pending-record upload in syncIfLoggedIn.
     */
    private boolean userSynced;
    private LocationService locationClient;
    /**
     * Set only when connectDevice actually ran autoLogin with a network present; while it stays
     * false, each syncAll tries again.
     */
    private boolean connectInitDone;

    public FunService() {
        logger = new TagLogger("FunService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken from the application's ViewModelStore, so this service gets the same
        // DalveZaViewModel instance as any other holder of that store.
        talkViewModel = new ViewModelProvider((ViewModelStoreOwner) SkiApplication.instance).get(DalveZaViewModel.class);

        // The worker thread comes first because initLastDevice may post the connect to handler,
        // and onStartCommand later posts to it as well.
        startWorkerThread();
        // On Android O and later this also calls enterForeground, so the service is in the
        // foreground from creation.
        createNotificationChannel();
        initLastDevice();
        registerNetworkListener();
        //注册设备接收器
        DeviceManager.getInstance().registerDeviceReceiver();

        deviceListener = new DeviceCallback();
        DeviceManager.getInstance().addStatusListener(deviceListener);

        startLocationClient();
        //观察登录状态
        UserStatusListener.getInstance().observeLoginStatus();
        // These start-up attempts all run again through syncAll when the network becomes
        // available, and their flags keep a success from being repeated.
        connectIfLoggedIn();
        scheduleWeatherUpdate();
        startSyncIfOnline();

        registerAppStatusReceiver();
    }

    /**
     * Fetches channels only when a network is up; otherwise the fetch waits for the network
     * callback or NETWORK_STATUS event to call syncAll.
     */
    private void startSyncIfOnline() {
        Context context = getApplicationContext();
        if (NetworkUtils.isNetworkAvailable(context)) {
            startSync();
        }
    }

    private void startSync() {
        // The flag is set before the fetch, so onCreate followed by a network event fetches once;
        // a failed fetch is not retried here.
        if (!dataSynced) {
            dataSynced = true;
            ChannelCache.getInstance().fetchChannels();
        }
    }

    /**
     * Sends a fixed command string over BLE; onTalkEvent calls it when the talk state 1 arrives.
     */
    private void sendDeviceCommand() {
        String cmd = "88AA23000102";
        BleManager.getInstance().sendCommand(cmd);
    }

    /**
     * Sets a repeating ELAPSED_REALTIME_WAKEUP alarm: the first broadcast comes 5 s after now, and
     * then one every 7,200,000 ms (2 h).
     */
    private void scheduleWeatherUpdate() {
        UpdateWeatherBroadcastReceiver.lastUpdateTime = 0;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 5 * 1000;
        // Names this package: since Android O an implicit broadcast no longer reaches the
        // receiver declared in the manifest.
        Intent intent = new Intent("com.zaltarix.update_weather_action").setPackage(getPackageName());
        Context context = getApplicationContext();
        PendingIntent pendingIntent;
        // cancelWeatherUpdate builds the same action, package and request code 1000, so
        // AlarmManager matches its PendingIntent to this one and cancels this alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 1000, intent, PendingIntent.FLAG_IMMUTABLE); //设置延迟执行
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT); //设置延迟执行
        }
        int time = 2 * 60 * 60 * 1000;// 2 hours
        if (alarmManager != null) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, time, pendingIntent);
        }
    }

    /**
     * Shows the ongoing notification with id 999999 on channel "ski.fun.id";
     * createNotificationChannel must have run first on Android O and later.
     */
    private void enterForeground() {
        if (!inForeground) {
            logger.errorIfDebug("开启前台服务");
            inForeground = true;
            startForeground(999999, buildNotification());
        }
    }

    /**
     * Removes every pending post (a queued connect or the delayed exitForeground) before the
     * looper is quit, so none runs after destruction.
     */
    private void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (workerThread != null) {
            workerThread.quitSafely();
        }
    }

    /**
     * Passing true to stopForeground also removes the notification.
     */
    private void exitForeground() {
        if (inForeground) {
            logger.errorIfDebug("停止前台服务");
            inForeground = false;
            stopForeground(true);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DeviceManager.getInstance().disconnectHeadset();
    }

    /**
     * Ignored unless the user is in a chat room. State 2 posts ROCK_TALK_UP_EVENT and sets talk
     * state 1. State 1 posts ROCK_TALK_DOWN_EVENT, sends the device command and may clear the talk
     * state. Any other value posts nothing.
     */
    private void onTalkEvent(int state) {
        logger.errorIfDebug("talkEvent ==" + state);
        if (!ChatRoomUtils.getInstance().isEnterRoom()) {
            return;
        }

        RxEvent event = null;
        switch (state) {
            case 2:
                event = new TeamEvent();
                event.code = TeamEvent.ROCK_TALK_UP_EVENT;
                talkViewModel.getMainExecutorHolder().setTalkState(1);
                break;
            case 1:
                event = new TeamEvent();
                event.code = TeamEvent.ROCK_TALK_DOWN_EVENT;
                sendDeviceCommand();
                CallManager callManager = CallManager.acquire();
                // The talk state goes back to 0 only if no remote party is still talking, so
                // ending local talk does not hide another speaker.
                if (!callManager.hasRemoteTalkers()) {
                    talkViewModel.getMainExecutorHolder().setTalkState(0);
                }
                break;
        }
        if (event != null) {
            RxBus.get().postObj(event);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Enters the foreground and posts exitForeground to the worker thread one second later. If
        // onCreate already entered the foreground, only the delayed exit has an effect.
        if (AppInfoUtils.needForegroundService()) {
            enterForeground();
            handler.postDelayed(FunService.this::exitForeground, 1000);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and its whole setup.
        return START_STICKY;
    }

    private void unregisterLocalReceiver() {
        if (appStatusReceiver != null) {
            appStatusReceiver.unregister(getApplicationContext());
        }
        appStatusReceiver = null;
    }

    private void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            bluetoothReceiver.unregisterBroadcastReceiver(SkiApplication.instance);
            bluetoothReceiver = null;
        }
    }

    /**
     * Reverses onCreate's registrations. releaseHandler runs before cancelWeatherUpdate and drops
     * any exitForeground still queued from onStartCommand.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver();
        exitForeground();

        logger.errorIfDebug("onDestroy ====");
        lastWeatherTime = 0;
        disposeSubscription();
        DeviceManager.getInstance().unregisterStateReceiver();
        DeviceManager.getInstance().removeStatusListener(deviceListener);

        unregisterNetworkListener();
        unregisterBluetoothReceiver();
        DeviceManager.getInstance().disconnectHeadset();
        UserStatusListener.getInstance().disposeLoginSubscription();
        UserStatusListener.getInstance().unobserveOnlineStatus();
        UserStatusListener.getInstance().resetUserCache();
        BleManager.getInstance().release();

        releaseHandler();
        cancelWeatherUpdate();
        DeviceManager.getInstance().unregisterDeviceReceiver();
        // LocationService is a shared instance, so this callback must be removed or onLocation
        // would keep reaching the destroyed service.
        locationClient.removeCallback(this);

        ChatRoomUtils.getInstance().exitChatRoom();

    }

    /**
     * 初始化之前的设备
     */
    private void initLastDevice() {
        // With no saved device, only the state receiver is registered. With one, the device is
        // marked deviceType 1 and set as the helmet, and BLE is initialised. It connects now if
        // the adapter is on, and otherwise waits for ACTION_STATE_CHANGED.
        AppSettings appSettings = AppSettings.getInstance();
        Context context = getApplicationContext();
        DeviceModel preDeviceModel = appSettings.getDeviceModel(context);
        if (preDeviceModel != null) {//曾经绑定过
            preDeviceModel.deviceType = 1;
            DeviceManager.getInstance().setHelmetDevice(preDeviceModel);
            try {
                BleManager.getInstance().init(getApplicationContext());
                final boolean isBleOn = BleManager.getInstance().isAdapterEnabled(getApplicationContext());
                logger.errorIfDebug("initPreDevice ==" + isBleOn + ";==" + preDeviceModel);
                // Mirrors the adapter state, so when Bluetooth is off, initDevice still runs the
                // connect once the adapter later reports STATE_ON.
                deviceInitialized = isBleOn;
                if (isBleOn) {
                    initPreDevice(preDeviceModel);
                } else {
                    registerBluetoothReceiver();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DeviceManager.getInstance().registerStateReceiver();
        }
    }

    /**
     * Called when the network becomes available; each step checks its own flag or staleness rule,
     * so repeated calls do little.
     */
    private void syncAll() {
        connectIfLoggedIn();
        refreshWeather();
        syncIfLoggedIn();
        startSync();
    }

    /**
     * Starts locating only when the app is in the foreground and either no weather is cached or
     * more than 2 h have passed; the request itself is made in onLocation. For example, with
     * cached data, a last request 1 h ago is skipped, and one 3 h ago starts locating.
     */
    private void refreshWeather() {
        if (SkiApplication.inBackground) {
            return;
        }
        WeatherData weatherData = WeatherManager.getInstance().getWeatherData();
        long duration = System.currentTimeMillis() - lastWeatherTime;
        if (weatherData == null
                || duration > 2 * 60 * 60 * 1000) {// 2 hours
            if (locationClient != null) {
                // Zeroing the timestamp makes onLocation's own two-hour check pass, so the coming
                // fix is sure to request weather.
                lastWeatherTime = 0;
                locationClient.startLocating();
            }
        }
    }

    private void syncIfLoggedIn() {
        UserProfileManager manager = UserProfileManager.getInstance();
        // Uploads pending records at most once per service instance, and only once a network token
        // exists.
        if (manager.hasNetToken() && !userSynced) {
            userSynced = true;
            RecordUploader.getInstance().uploadPendingRecords();
        }
    }

    private void registerBluetoothReceiver() {
        // Registered on the application instance and only once; initDevice removes it after the
        // adapter turns on.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            bluetoothReceiver.registerBroadcastReceiver(SkiApplication.instance, intentFilter);
        }
    }

    private void connectIfLoggedIn() {
        UserProfileManager manager = UserProfileManager.getInstance();
        if (manager.hasNetToken() && !connectInitDone) {
            connectDevice();
        }
    }

    /**
     * Despite its name, this runs autoLogin, and only when online. The flag is set before the
     * call, so a NameNotFoundException still counts as done and is not retried.
     */
    private void connectDevice() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            connectInitDone = true;
            //自动登录
            try {
                UserProfileManager.getInstance().autoLogin();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listens for local broadcasts carrying the two app-state actions handled in
     * AppStatusReceiver.
     */
    private void registerAppStatusReceiver() {
        appStatusReceiver = new AppStatusReceiver();
        IntentFilter intentFilter = new IntentFilter("APP_BACKGROUND_ACTION");
        intentFilter.addAction("APP_FOREGROUND_ACTION");
        appStatusReceiver.register(getApplicationContext(), intentFilter);
    }

    /**
     * Only STATE_ON does anything; the other states are just logged.
     */
    private void onBluetoothStateChanged(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                logger.errorIfDebug("BluetoothAdapter is off.");
                break;
            case BluetoothAdapter.STATE_ON:
                initDevice();
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                logger.errorIfDebug("BluetoothAdapter is turning off.");
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                logger.errorIfDebug("BluetoothAdapter is turning on.");
                break;
            default:
                break;
        }
    }

    /**
     * Connects the saved helmet at most once, then removes the Bluetooth receiver even when the
     * connect had already happened.
     */
    private void initDevice() {
        if (!deviceInitialized) {
            deviceInitialized = true;
            DeviceModel preDeviceModel = DeviceManager.getInstance().getHelmetDevice();
            if (preDeviceModel != null) {
                initPreDevice(preDeviceModel);
            }
        }
        unregisterBluetoothReceiver();
    }

    private void cancelWeatherUpdate() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.zaltarix.update_weather_action").setPackage(getPackageName());
        Context context = getApplicationContext();
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 1000, intent, PendingIntent.FLAG_IMMUTABLE); //设置延迟执行
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT); //设置延迟执行
        }
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private void disposeSubscription() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Registers the state receiver first. On Android 12 and later it returns without connecting if
     * BLUETOOTH_CONNECT is not granted; otherwise the SPP connect runs on the worker thread, not
     * the caller's thread.
     */
    private void initPreDevice(final DeviceModel deviceModel) {
        DeviceManager.getInstance().registerStateReceiver();
        if (AppInfoUtils.isAndroid12OrLater() && ContextCompat.checkSelfPermission(FunService.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean result = BleManager.getInstance().connectSppTo(deviceModel.macAddress, deviceModel.sppMacAddress);
                logger.errorIfDebug("initPreDevice ==" + result + ";==" + deviceModel);
            }
        });
    }

    /**
     * The content intent opens the activity for that action with NEW_TASK and SINGLE_TOP; the
     * channel id must match the one created in createNotificationChannel.
     */
    private Notification buildNotification() {
        Intent notificationIntent = new Intent("com.zaltarix.ui.home.HomeActivity");
        Context context = getApplicationContext();
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "ski.fun.id");

        builder.setSmallIcon(R.mipmap.ic_launcher);

        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentIntent(pendingIntent);

        // 1 is NotificationCompat.PRIORITY_HIGH, which only affects versions before channels.
        builder.setPriority(1);

        builder.setContentTitle(getResources().getString(R.string.app_name));

        builder.setContentText(getResources().getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("ski.fun.id");
        }

        return builder.build();
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private void startWorkerThread() {
        // Background priority keeps the connect work from competing with the UI thread.
        workerThread = new HandlerThread("FunService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
    }

    /**
     * Registers this service with the shared LocationService; onDestroy removes it.
     */
    private void startLocationClient() {
        locationClient = LocationService.getInstance(getApplicationContext());
        locationClient.addCallback(this);
    }

    /**
     * Low importance with no sound, so the ongoing notification stays quiet. Below Android O no
     * channel is made, and the service enters the foreground only through onStartCommand or the
     * background broadcast.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("ski.fun.id", name, importance);
            mChannel.setShowBadge(false);
            mChannel.shouldShowLights();
            mChannel.setSound(null, null);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(mChannel);
            enterForeground();
        }
    }

    /**
     * A fix is dropped when both coordinates are 0 or both are Double.MIN_VALUE. Any accepted fix
     * stops locating, even offline; weather is requested only online, and only if no data is
     * cached or the last request is over 2 h old. For example, a fix 3 h after the last request
     * requests weather and resets the timestamp.
     */
    @Override
    public void onLocation(AppLocationBean bean) {
        if ((bean.getLatitude() != 0 || bean.getLongitude() != 0)
                && (bean.getLatitude() != Double.MIN_VALUE || bean.getLongitude() != Double.MIN_VALUE)) {
            logger.errorIfDebug("onReceiveLocation ==" + bean.getLatitude() + "; lon ==" + bean.getLongitude() + ": ==" + lastWeatherTime);
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                WeatherData localWeather = WeatherManager.getInstance().getWeatherData();
                long duration = System.currentTimeMillis() - lastWeatherTime;
                if (duration > 2 * 60 * 60 * 1000 || localWeather == null) {// 2 hours
                    WeatherManager.getInstance().requestWeather(getApplicationContext(), bean.getLatitude(), bean.getLongitude());
                    lastWeatherTime = System.currentTimeMillis();
                }
            }
            locationClient.stopLocating();
        }

    }


    /**
     * Any earlier subscription is disposed first, so only one is live. NETWORK_STATUS with a
     * connection runs syncAll, NETWORK_ERROR shows a toast, and stream errors are only printed.
     */
    private void subscribeNetworkEvents() {
        disposeSubscription();
        subscription = RxBus.get().doSubscribe(NetworkEvent.class, new Consumer<NetworkEvent>() {
            @Override
            public void accept(NetworkEvent event) throws Exception {
                switch (event.code) {
                    case NetworkEvent.NETWORK_STATUS:
                        if (event.isConnected) {
                            //网络连接，进行网络初始化工作
                            logger.errorIfDebug("网络打开");
                            syncAll();
                        } else {
                            logger.errorIfDebug("网络断开");
                        }
                        break;
                    case NetworkEvent.NETWORK_ERROR:
                        ToastUtils.show(getApplicationContext(), R.string.network_error);
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Android N and later use a ConnectivityManager callback; older versions use the
     * CONNECTIVITY_ACTION broadcast. Each path checks for an existing listener, so it registers
     * once.
     */
    private void registerNetworkListener() {
        subscribeNetworkEvents();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (networkCallback == null) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                networkCallback = new NetworkStateCallback();
                if (manager != null) {
                    manager.registerNetworkCallback(builder.build(), networkCallback);
                }
            }
        } else {
            if (networkReceiver == null) {
                networkReceiver = new NetworkBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                networkReceiver.registerBroadcastReceiver(getApplicationContext(), filter);
            }
        }
    }

    private void unregisterNetworkListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && networkCallback != null) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                manager.unregisterNetworkCallback(networkCallback);
            }
        } else if (networkReceiver != null) {
            networkReceiver.unregisterBroadcastReceiver(getApplicationContext());
            networkReceiver = null;
        }
    }

    /**
     * Turns DeviceManager status callbacks into RxBus events: loss gives LOSS_EVENT, a fall gives
     * TRIGGER_SOS_EVENT, and cancelling the fall gives CANCEL_SOS_EVENT. Call events go to
     * onTalkEvent.
     */
    private final class DeviceCallback extends DeviceStatusListener.DeviceStatusAdapter {
        @Override
        public void onLoss() {
            RxEvent event = new DeviceEvent();
            event.code = DeviceEvent.LOSS_EVENT;
            RxBus.get().postObj(event);
        }

        @Override
        public void onFallDown() {
            RxEvent event = new DeviceEvent();
            event.code = DeviceEvent.TRIGGER_SOS_EVENT;
            RxBus.get().postObj(event);
        }

        @Override
        public void onFallDownCancel() {
            RxEvent event = new DeviceEvent();
            event.code = DeviceEvent.CANCEL_SOS_EVENT;
            RxBus.get().postObj(event);
        }

        @Override
        public void onCallEvent(int event) {
            onTalkEvent(event);
        }
    }

    private final class BluetoothStateReceiver extends SafeBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.errorIfDebug("onReceive ==" + action);
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED: {
                        // A missing extra gives -1, which onBluetoothStateChanged ignores.
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        logger.errorIfDebug("onReceive =status=" + state);
                        onBluetoothStateChanged(state);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * ConnectivityManager calls this on its own thread, so onAvailable moves syncAll onto the main
     * executor; onAvailable can fire for each network that appears.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            logger.errorIfDebug("onAvailable ===");
            ExecutorManager.getInstance().getMainExecutor().execute(() -> syncService(FunService.this));
        }

        @Override
        public void onLost(Network network) {
            logger.errorIfDebug("onLost ===");
        }

        private void syncService(FunService service) {
            service.syncAll();
        }
    }

    /**
     * On foreground, the notification is dropped. On background, the service enters the foreground
     * only when the workout state is 2 and the user is in a chat room.
     */
    private final class AppStatusReceiver extends SafeLocalBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                logger.errorIfDebug("AppStatusBroadcastReceiver ==" + action);
                switch (action) {
                    case "APP_FOREGROUND_ACTION":
                        exitForeground();
                        break;
                    case "APP_BACKGROUND_ACTION":
                        int workState = WorkoutManager.getInstance().getWorkState();
                        if (workState == 2
                                && ChatRoomUtils.getInstance().isEnterRoom()) {
                            enterForeground();
                        }
                        break;
                }
            }
        }
    }
}
