/*
 * Runs a full-screen SOS countdown and, when it reaches zero, reports the user's position through
 * an emergency-contacts request. onResume starts a main-thread Handler that ticks once a second
 * and decrements remainingSeconds. When the count passes zero, the screen switches to its result
 * layout and sendLocation is called with the stored coordinates, or locating is restarted if none
 * are stored yet. onLocation converts each usable fix to WGS-84 and stores it, and it sends the
 * fix itself only once countdownFinished is set. Cancelling by slide, by tapping the result label,
 * or by a CANCEL_SOS_EVENT device event turns off the helmet SOS and finishes the activity.
 */
package com.zaltarix.ui.device;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.account.UserProfileManager;
import api.ApiClient;
import app.ble.BleManager;
import io.reactivex.disposables.Disposable;
import app.rx3.DisposableGroup;
import io.reactivex.functions.Consumer;
import app.ble3.HexUtils;
import app.location.LocationCallback;
import app.location.LocationService;
import app.prefs.PrefsHelper;
import app.sos.EmergencyContactsManager;
import app.sos2.EmergencyContactsRequest;
import app.helmet.spp.BaseSppManager;
import app.helmet.spp.HelmetSppManager;
import app.util3.AndroidUtils;
import app.util3.GeoUtils;
import app.util3.LocaleUtils;
import app.util3.TagLogger;

import com.zaltarix.R;
import com.zaltarix.data.AppLocationBean;
import com.zaltarix.data.Gps;
import com.zaltarix.database.contentprovide.SkiContentProvide;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.DeviceEvent;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.view.CircleSosView;
import com.zaltarix.view.CustomFontTextView;
import com.zaltarix.view.SlideLayout;

import response.ApiResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SosActivity extends BaseActivity implements LocationCallback, LoaderManager.LoaderCallbacks<Cursor> {
    private TagLogger logger = new TagLogger("SosActivity");
    private TextView smsLabelView, line1View, line2View;
    private CircleSosView sosCircleView;
    private LocationService locationService;
    /**
     * countdownFinished is set by the handler when the count passes zero, and onLocation reads it
     * to decide whether to send a fix at once; countdownStarted keeps onResume from starting a
     * second tick chain.
     */
    private boolean countdownFinished, countdownStarted;
    private SlideLayout slideLayout;
    private CustomFontTextView timeView;
    private TextView countdownView;
    /**
     * Last stored WGS-84 fix; 0 means no fix yet, and the handler treats either coordinate being 0
     * as missing.
     */
    private double latitude, longitude;

    // 开始计数的秒
    private int remainingSeconds = 60;
    /**
     * Each message shows the current value and then decrements it: 60 is shown at start and 0 at
     * the 60th delayed tick, which then drops the value to -1 and takes the finish branch about 60
     * seconds after start.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Returning here without rescheduling ends the tick chain once the activity is marked
            // destroyed, so no views are touched after teardown.
            if (destroyed) return;
            timeView.setText(remainingSeconds + " s");
            remainingSeconds--;
            if (remainingSeconds < 0) {
                sosCircleView.setVisibility(View.GONE);
                line1View.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                countdownView.setVisibility(View.GONE);
                line2View.setVisibility(View.VISIBLE);
                slideLayout.setVisibility(View.INVISIBLE);
                smsLabelView.setVisibility(View.VISIBLE);
                smsLabelView.setText(getString(R.string.sos_contact_reminder));

                // Without a stored fix, locating restarts, and because countdownFinished is set
                // just below, the next accepted fix in onLocation is sent directly.
                if (latitude != 0 && longitude != 0) {
                    sendLocation(latitude, longitude);
                } else {
                    locationService.startLocating();
                }

                countdownFinished = true;
            } else {
                // The 100 matches the message sent from onResume; handleMessage does not check
                // what.
                sendEmptyMessageDelayed(100, 1000);
            }
        }
    };

    private void closeSos() {
        // The helmet is switched off before finish so the device command still goes out as the
        // screen closes.
        turnOffHelmetSos();
        finish();
        overridePendingTransition(0, R.anim.normal_exit_anim);
    }

    private void handleNoContacts() {

    }

    /**
     * 关闭sos时关闭头盔灯
     */
    private void turnOffHelmetSos() {
        // Takes exactly one path: the SPP channel if it is ready; otherwise a BLE command for
        // headset model 2, or an SPP reset for model 1. For any other model nothing is sent.
        if (HelmetSppManager.getInstance().isChannelReady()) {
            BaseSppManager helmetSppManager = HelmetSppManager.getInstance();
            // Only the SPP path wraps the command with buildLengthPrefixedHex; the BLE path sends
            // the same string unwrapped.
            String command = HexUtils.buildLengthPrefixedHex("88AA100201000002");
            logger.verbose("灯光关闭sos指令=" + command);
            helmetSppManager.sendText(command, true);
        } else if (BleManager.getInstance().getHeadsetModel() == 2) {
            logger.debug("showSelfFallDownDialog changeHelmetLight");
            BleManager.getInstance().sendCommands(new String[]{"88AA100201000002"});
        } else if (BleManager.getInstance().getHeadsetModel() == 1) {
            logger.debug("showSelfFallDownDialog stopHelmetSos");
            BleManager.getInstance().resetSpp();
        }
    }

    private void sendLocation(double latitude, double longitude) {
        try {
            // The token falls back to an empty string when none is saved, and the request is still
            // sent.
            String appToken = PrefsHelper.getStringPref(getApplicationContext(), "app_net_token", "");
            String versionName = AndroidUtils.getAppVersionName(getApplicationContext());
            String language = LocaleUtils.getCurrentLanguage(getApplicationContext());
            EmergencyContactsManager emergencyContactsManager = new EmergencyContactsManager(ApiClient.getInstance());
            EmergencyContactsRequest request = emergencyContactsManager.getEmergencyContacts();
            request.setLatitude(String.valueOf(latitude)).setLongitude(String.valueOf(longitude)).setVersionName(versionName).setLanguage(language).setToken(appToken);
            // Enqueued asynchronously by Retrofit, so the UI thread is not blocked; success
            // changes nothing on screen.
            request.requestFall().enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A missing body and a body that is not successful both go to the same path as
                    // a network failure, so every failed outcome shows the retry text.
                    if (response.body() == null || !response.body().isSuccess()) {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    smsLabelView.setText(getString(R.string.request_failure_please_try_later));
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // If this exception is thrown, no request is enqueued and the screen keeps the
            // reminder text.
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sos;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor means the current user has no stored emergency contacts.
        if (cursor == null || cursor.getCount() <= 0) {
            handleNoContacts();
        }
    }

    @Override
    public void initData() {
        // 初始化定位服务
        locationService = LocationService.getInstance(getApplicationContext());
        // The callback is registered before locating starts, so the first fix reaches onLocation;
        // starting now gives the fix the full countdown to arrive.
        locationService.addCallback(this);
        locationService.startLocating();
        // 初始化接收
        disposables = new DisposableGroup();
        // Only CANCEL_SOS_EVENT acts; other device events are ignored, and the subscription is
        // kept in disposables with the activity's other subscriptions.
        Disposable disposable = RxBus.get().doSubscribe(DeviceEvent.class, new Consumer<DeviceEvent>() {
            @Override
            public void accept(DeviceEvent deviceEvent) throws Exception {
                if (deviceEvent.code == DeviceEvent.CANCEL_SOS_EVENT) {
                    closeSos();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logger.debug("DeviceEvent ==" + throwable.getMessage());
            }
        });
        disposables.add(disposable);

        // The label is only visible after the countdown ends, so this tap closes the result
        // screen.
        smsLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSos();
            }
        });

        // The contacts query needs a network token; loader id 200 identifies it to onCreateLoader.
        if (UserProfileManager.getInstance().hasNetToken()) {
            // 查询紧急联系人
            getSupportLoaderManager().initLoader(200, null, this);
        } else {
            handleNoContacts();
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String userId = UserProfileManager.getInstance().getUserId();
        // Selects rows of the emergency table whose el_user_id equals the current user id.
        return new CursorLoader(getApplicationContext(), SkiContentProvide.emergencyUri, null, "el_user_id = ?", new String[]{userId}, null);
    }

    @Override
    public void initViews() {
        smsLabelView = findView(R.id.tv_label_sms);
        smsLabelView.setVisibility(View.GONE);
        line1View = findView(R.id.tv_line1);
        line2View = findView(R.id.tv_line2);
        sosCircleView = findView(R.id.sos_circle);
        slideLayout = findViewById(R.id.sl);
        slideLayout.setOnCancelListener(new SlideLayout.CancelListener() {
            @Override
            public void cancel() {
                closeSos();
            }
        });

        timeView = findView(R.id.tv_time);
        countdownView = findViewById(R.id.tv_countdown);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onLocation(AppLocationBean amapLocation) {
        logger.debug("onReceiveLocation ===" + amapLocation.getLatitude() + "; ==" + amapLocation.getLongitude());
        if (destroyed) return;
        // A fix is dropped only when both coordinates are 0 or both are Double.MIN_VALUE; a fix
        // with just one zero passes here, but the handler later treats it as missing.
        if ((amapLocation.getLatitude() == 0 && amapLocation.getLongitude() == 0) || (amapLocation.getLatitude() == Double.MIN_VALUE && amapLocation.getLongitude() == Double.MIN_VALUE))
            return;
        logger.debug("onReceiveLocation ==" + amapLocation.getLatitude() + "; lon ==" + amapLocation.getLongitude());

        // 将gcj-02坐标转换为wgs84
        Gps gps = GeoUtils.gcjToWgs(amapLocation.getLatitude(), amapLocation.getLongitude());
        latitude = gps.getWgLat();
        longitude = gps.getWgLon();
        logger.debug("lon ===" + longitude + "============lat====" + latitude);
        // Before the countdown ends the fix is only stored, and the handler sends it at zero.
        if (countdownFinished) {
            sendLocation(latitude, longitude);
        }

        // Locating stops after the first accepted fix, so the stored coordinates stay fixed unless
        // the handler restarts locating.
        locationService.stopLocating();
    }

    /**
     * Left empty so the back button cannot dismiss the SOS screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and stopping location, then clearing queued ticks, keeps callbacks and the
        // countdown from running against a destroyed activity.
        locationService.removeCallback(this);
        locationService.stopLocating();
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true without reaching super; every other key keeps its default handling.
        return KeyEvent.KEYCODE_BACK == keyCode || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on each return to the foreground, and without this flag each resume would
        // add another chain of messages and speed up the countdown.
        if (!countdownStarted) {
            countdownStarted = true;
            countdownHandler.sendEmptyMessage(100);
        }
    }
}
