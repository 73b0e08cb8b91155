/*
 * Shows a full-screen helmet-lost alarm: the alarm starts on the first resume, and tapping the
 * icon toggles between stopping and resuming it. The page closes itself when the device status
 * listener reports a connection, when an A2DP connection to one of two named devices is broadcast,
 * or when the slide layout reports a cancel. Back presses and the back key are swallowed, so only
 * these paths close it. The receiver and listener are registered in initData and removed, with the
 * player released, in onDestroy.
 */
package com.zaltarix.ui.device;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltarix.R;
import com.zaltarix.broadcast.SafeBroadcastReceiver;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.view.SlideLayout;

import app.channel.AlarmSoundPlayer;
import app.channel.DeviceManager;
import app.channel.DeviceStatusListener;

import app.util3.ClickThrottle;
import app.util3.TagLogger;

public class HelmetLossActivity extends BaseActivity {
    private ImageView iconImage;
    private AlarmSoundPlayer alarmPlayer;
    private TagLogger logger = new TagLogger(HelmetLossActivity.class.getSimpleName());
    /**
     * True while the alarm is stopped by the user; also drives the icon's selected state.
     */
    private boolean toggled = false;
    /**
     * Ensures the alarm is started only on the first onResume, not each time the page returns to
     * the front.
     */
    private boolean resumeStarted = false; // Resume 仅执行一次

    @Override
    protected int getLayoutId() {
        return R.layout.activity_helmet_loss;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void initViews() {
        iconImage = findView(R.id.iv_icon);
        SlideLayout slideLayout = findView(R.id.layout_slide);
        // A completed slide closes the page the same way a reconnect does.
        slideLayout.setOnCancelListener(() -> cancelExit());
        iconImage.setOnClickListener(this);
    }

    /**
     * 消除退出
     */
    private void cancelExit() {
        logger.errorIfDebug("cancel=========");
        exitPage();
    }

    @Override
    public void initData() {
        DeviceManager.getInstance().addStatusListener(deviceListener);
        registerConnectionReceiver();
        alarmPlayer = new AlarmSoundPlayer(getApplicationContext());
    }

    /**
     * Left empty so the back button cannot dismiss the alarm.
     */
    @Override
    public void onBackPressed() {
    }

    private final SafeBroadcastReceiver connectionReceiver = new SafeBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // Defaults to -1, which matches no case below, so a missing state is ignored.
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                BluetoothDevice connectedDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                handleA2dpState(connectedDevice, state);
            }
        }
    };

    private void handleA2dpState(BluetoothDevice device, int state) {
        switch (state) {
            case BluetoothA2dp.STATE_CONNECTING:
                logger.errorIfDebug("onA2dpStateChange STATE_CONNECTING");
                break;
            case BluetoothA2dp.STATE_CONNECTED:
                logger.errorIfDebug("onA2dpStateChange STATE_CONNECTED");
                if (device != null) {
                    String devName = device.getName();
                    // Only these two exact device names close the page; any other connected A2DP
                    // device is only logged.
                    if ("Helmetphone-RS".equals(devName) || "Helmet Headset-RS1".equals(devName)) {
                        exitPage();
                    }
                }
                break;
            case BluetoothA2dp.STATE_DISCONNECTED:
                logger.errorIfDebug("onA2dpStateChange STATE_DISCONNECTED");
                break;
            case BluetoothA2dp.STATE_DISCONNECTING:
                logger.errorIfDebug("onA2dpStateChange STATE_DISCONNECTING");
                break;
        }
    }

    private void registerConnectionReceiver() {
        IntentFilter intentFilter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        connectionReceiver.registerBroadcastReceiver(getApplicationContext(), intentFilter);
    }

    private void unregisterConnectionReceiver() {
        connectionReceiver.unregisterBroadcastReceiver(getApplicationContext());
    }

    private final DeviceStatusListener.DeviceStatusAdapter deviceListener = new DeviceStatusListener.DeviceStatusAdapter() {
        @Override
        public void onConnected(int connectState) {
            // Ignores callbacks that arrive after the activity is destroyed.
            if (destroyed) return;
            exitPage();
        }
    };

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so the stop/resume toggle is not flipped twice.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_icon:
                // Each accepted tap flips the state: first tap stops the alarm, next tap resumes
                // it.
                toggled = !toggled;
                if (toggled) { // 停止
                    alarmPlayer.stopAlarm();
                } else {
                    alarmPlayer.resumeAlarm();
                }
                iconImage.setSelected(toggled);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumeStarted) {
            resumeStarted = true;
            // Uses the player created in initData.
            alarmPlayer.startAlarm();
        }
    }

    @Override
    protected void onDestroy() {
        // Receiver, player and listener are released before the base class teardown.
        unregisterConnectionReceiver();
        alarmPlayer.release();
        DeviceManager.getInstance().removeStatusListener(deviceListener);
        super.onDestroy();
    }

    private void exitPage() {
        finish();
        // Zero enter animation; the closing page slides out to the bottom.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it never reaches the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
