/*
 * Shows the user's account area: avatar and nickname or a login prompt, the connected helmet's
 * name, and a marker on the emergency entry. Clicks route to the settings, chat, record, device
 * and emergency screens. Login state comes from UserProfileManager and is refreshed through
 * UserStatusListener callbacks. Whether an emergency setup exists comes from a CursorLoader over
 * the emergency table and from RxBus EmergencyEvents; both feed setEmergencyVisible, which also
 * records emergencyDisabled so the emergency click knows which extras to pass. The views found in
 * initViews must exist before initData or any callback touches them.
 */
package com.zaltarix.ui;

import app.rx3.DisposableGroup;
import io.reactivex.disposables.Disposable;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

import app.account.EmergencyManager;
import app.account.UserProfileManager;
import app.ble.BleManager;
import app.channel.DeviceManager;
import app.util3.AndroidUtils;
import app.util3.DialogUtils;
import app.util3.PrivacySettings;
import app.util3.TagLogger;

import com.zaltarix.R;
import com.zaltarix.business.user.UserStatusListener;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.data.UserInfo;
import com.zaltarix.database.contentprovide.SkiContentProvide;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.EmergencyEvent;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.ui.device.DeviceActivity;
import com.zaltarix.ui.device.ScanDeviceActivity;
import com.zaltarix.ui.emergency.EmergencyActivity;
import com.zaltarix.ui.login.LoginActivity;
import com.zaltarix.ui.record.RecordListActivity;
import com.zaltarix.ui.setting.SettingActivity;
import com.zaltarix.ui.team.ChatRoomNewActivity;
import com.zaltarix.ui.team.TeamActivity;
import com.zaltarix.view.CircleImageView;
import com.netease.chatroom.ChatRoomUtils;

import io.reactivex.functions.Consumer;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.bumptech.glide.request.RequestListener;

/**
 * Description：个人中心
 */

public class ProfileActivity extends BaseActivity implements UserStatusListener.UserStateListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private CircleImageView avatarView;

    private TextView nicknameText, loginPromptText, deviceNameText;

    private TextView emergencyText;
    private ImageView emergencyIcon;

    /**
     * True while the emergency marker is hidden, meaning an emergency record exists or no user is
     * logged in; only setEmergencyVisible sets it.
     */
    private boolean emergencyDisabled;

    private TagLogger logger = new TagLogger("ProfileActivity");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usercenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFullScreen is true from API 23, the level where the light status bar flag exists, so
        // the header is pushed down and the status bar icons turn dark only there.
        if (isFullScreen()) {
            applyHeaderMargin();
            // dark status bar icons on the light header
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void initData() {
        refreshUserUi();

        // Without a token there is no user id to query, so the loader is skipped and the marker is
        // hidden; loader id 1000 is reused by restartLoader in onLogin.
        if (UserProfileManager.getInstance().hasNetToken()) {
            getSupportLoaderManager().initLoader(1000, null, this);
        } else {
            setEmergencyVisible(false);
        }
    }

    @Override
    public void initListeners() {
        // The group may already be set up elsewhere; it is created here only if it is absent, and
        // then holds the RxBus subscription.
        if (disposables == null) {
            disposables = new DisposableGroup();
        }

        // This registration is paired with UserStatusListener.getInstance().removeListener(this) in onDestroy.
        UserStatusListener.getInstance().addListener(this);

        Disposable disposable = RxBus.get().doSubscribe(EmergencyEvent.class, new Consumer<EmergencyEvent>() {
            @Override
            public void accept(EmergencyEvent event) throws Exception {
                if (event.code == EmergencyEvent.UPDATE_EMERGENCY_EVENT) {
                    logger.errorIfDebug("EmergencyEvent ==" + event.isSetupEmergency);
                    // isSetupEmergency true hides the marker, matching onLoadFinished, where
                    // existing rows hide it.
                    setEmergencyVisible(!event.isSetupEmergency);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logger.errorIfDebug("EmergencyEvent ==" + throwable.getMessage());
            }
        });
        // Added to disposables so the subscription's lifetime follows that group.
        disposables.add(disposable);
    }

    @Override
    public void initViews() {
        View bledata = findView(R.id.rl_bledata);
        View chatlayout = findView(R.id.rl_chat);
        View recordlayout = findView(R.id.rl_sports_record);
        View  emergencyLayout = findView(R.id.rl_emergency_emergency);
        View settingLayout = findView(R.id.rl_setting);

        // The five rows and the settings image all route to this activity's onClick, which
        // switches on the view id.
        bledata.setOnClickListener(this);
        chatlayout.setOnClickListener(this);
        recordlayout.setOnClickListener(this);
        emergencyLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        nicknameText = findView(R.id.tx_username);

        ImageView settingImg = findView(R.id.tv_setting);
        settingImg.setOnClickListener(this);

        avatarView = findView(R.id.img_head);
        loginPromptText = findView(R.id.tv_loginandregister);
        loginPromptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            }
        });

        deviceNameText = findView(R.id.deviceName);

        emergencyText = findView(R.id.tx_emergency);
        emergencyIcon = findView(R.id.ic_emergency);

        // The toolbar is made transparent so the header behind it shows through.
        setToolbarBackground(ContextCompat.getColor(getApplicationContext(),R.color.transparent));
        setIconResource(R.drawable.shape_rectange_off_bg);
        setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    public void logout() {
        logger.errorIfDebug("logout====");
        // On logout the marker is hidden rather than reloaded, because the loader query needs a
        // logged-in user id.
        refreshUserUi();

        setEmergencyVisible(false);
    }

    @Override
    public void onLogin() {
        logger.errorIfDebug("login====");
        refreshUserUi();

        // restartLoader is used instead of initLoader so the query runs again with the new user's
        // id even when a loader with id 1000 already exists.
        getSupportLoaderManager().restartLoader(1000, null, this);
    }

    /**
     * Switches between the logged-in views (avatar and nickname) and the login prompt. With a
     * token but no cached UserInfo, the views become visible but keep their previous contents.
     */
    private void refreshUserUi() {
        if (UserProfileManager.getInstance().hasNetToken()) {
            avatarView.setVisibility(View.VISIBLE);
            nicknameText.setVisibility(View.VISIBLE);
            loginPromptText.setVisibility(View.GONE);

            UserInfo userInfo = UserProfileManager.getInstance().getUserInfo();
            if (userInfo != null) {
                nicknameText.setText(userInfo.nickName);
                loadAvatar(userInfo);
            }
        } else {
            avatarView.setVisibility(View.GONE);
            nicknameText.setVisibility(View.GONE);
            loginPromptText.setVisibility(View.VISIBLE);

            // Clears the old nickname and avatar so a later login starts from empty views.
            nicknameText.setText("");
            avatarView.setImageDrawable(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        logger.errorIfDebug("onCreateLoader====");

        String userId = UserProfileManager.getInstance().getUserId();

        // Selects the emergency rows whose el_user_id equals the current user id, with all columns
        // and no sort order.
        return new CursorLoader(getApplicationContext(), SkiContentProvide.emergencyUri,
                null,
                "el_user_id = ?",
                new String[]{userId},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        logger.errorIfDebug("onLoadFinished====" + Thread.currentThread().getName());

        // A null cursor and an empty one are treated alike: the marker is shown, meaning no
        // emergency record is set up. For example, a count of 2 hides it and a count of 0 shows
        // it.
        if (data != null) {
            int count = data.getCount();
            if (count > 0){
                logger.errorIfDebug("count ==" + count);
                setEmergencyVisible(false);
                return;
            }
        }

        setEmergencyVisible(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        logger.errorIfDebug("onLoaderReset====");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting:
                Intent settingIntent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.rl_chat:
                // Opens the chat room directly when ChatRoomUtils reports that the user is already
                // in a room; otherwise it opens the team screen.
                Intent chatIntent = new Intent(getApplicationContext(), ChatRoomUtils.getInstance().isEnterRoom() ?
                        ChatRoomNewActivity.class : TeamActivity.class);
                startActivity(chatIntent);
                break;
            case R.id.tv_setting:
                Intent i = new Intent(getApplicationContext(), UserInfoActivity.class);
                // Request code 1000 is matched in onActivityResult to refresh the nickname or
                // avatar after editing.
                startActivityForResult(i, 1000);
                break;
            case R.id.rl_bledata:
                String[] permissions;
                // From API 31 the Bluetooth connect permission is needed in addition to both
                // location permissions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    permissions = new String[] {
                            Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };
                }else{
                    permissions = new String[] {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };
                }
                // When any permission is missing, the request is made and the click ends; the user
                // has to tap again after granting.
                if (!checkPermissions(permissions)) {
                    requestPermissionsIfNeeded(permissions);
                    return;
                }

                // A known helmet with a live BLE connection goes straight to the device page.
                // Otherwise the checks below run in order: Bluetooth on, location on, then
                // scanning.
                if (DeviceManager.getInstance().getHelmetDevice() != null &&
                        BleManager.getInstance().isConnected()) {
                    Intent intent = new Intent(getApplicationContext(), DeviceActivity.class);
                    startActivity(intent);
                } else {
                    if (!AndroidUtils.isBluetoothEnabled(getApplicationContext())){
                        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // If no activity can handle the enable request, Bluetooth is switched on
                        // through AndroidUtils instead. Either way the click ends, and scanning
                        // waits for another tap.
                        if (enabler.resolveActivity(getPackageManager()) != null){
                            startActivityForResult(enabler, 856);
                        }else{
                            AndroidUtils.enableBluetooth(getApplicationContext());
                        }
                        return;
                    }

                    // The scanning screen opens only once location services are on; otherwise the
                    // system location settings screen is shown.
                    if (!isLocationEnabled()){
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                    }else{
                        Intent it = new Intent(getApplicationContext(), ScanDeviceActivity.class);
                        startActivity(it);
                    }

                }
                break;
            case R.id.rl_sports_record:
                Intent intent = new Intent(getApplicationContext(), RecordListActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_emergency_emergency:
                // The privacy tip is shown at most once: the flag is cleared before the dialog
                // appears, so the next tap continues past this step.
                if (PrivacySettings.getInstance().shouldShowEmergencyTip()) {
                    PrivacySettings.getInstance().setShouldShowEmergencyTip(false);
                    DialogUtils.showMessageDialog(this, getString(R.string.health_emergency_privacy_flag_tip), getString(R.string.continue_setup), false);
                    return;
                }

                //1、判断弹窗
                if (EmergencyManager.getInstance().showSosStatement(this))
                    return;

                //2、判断登录
                if (!UserProfileManager.getInstance().hasNetToken()) {
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(loginIntent);
                    return;
                }

                // 3、判断权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && !hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // From API 29 background location must be granted separately; the snackbar
                    // explains why before the request, and the click ends.
                    setSnackbarMessage(getString(R.string.scan_ble_permission_locating_tips));
                    requestPermissionsIfNeeded(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
                    return;
                }

                //4、进入相应页面
                Intent emergencyIntent = new Intent(getApplicationContext(), EmergencyActivity.class);
                // These extras are added only while the marker is visible, that is, when no
                // emergency record was found; when one exists the page opens without them.
                if (!emergencyDisabled) {
                    emergencyIntent.putExtra("KEY_ACTION", 2);
                    emergencyIntent.putExtra("KEY_FROM_EMERGENCY_PAGE", false);
                }
                startActivity(emergencyIntent);
                break;
        }
    }

    private boolean isLocationEnabled(){
        // Defaults to true, so the location check passes below API 23 or when LOCATION_MODE cannot
        // be read.
        boolean enabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                // LOCATION_MODE_OFF means location services are switched off; any other mode
                // counts as enabled.
                enabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return enabled;
    }

    private void loadAvatar(UserInfo userInfo) {
        String path = userInfo.avatar;
        // A null or empty avatar path shows the logo without any network request.
        if (TextUtils.isEmpty(path)) {
            avatarView.setImageResource(R.drawable.logo);
        } else {
            // Relative avatar paths are turned into full URLs before loading; the logo serves as
            // both the placeholder and the error image.
            path = AndroidUtils.withBaseUrl(path);
            logger.errorIfDebug("path ==" + path);
            Glide.with(getApplicationContext())
                    .load(path)
                    .placeholder(R.drawable.logo)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            logger.errorIfDebug("onException ==" + e.getMessage());
                            // Returning false lets Glide go on to apply the error image.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            logger.errorIfDebug("onResourceReady ==");
                            // The drawable is also set directly here; returning false still lets
                            // Glide deliver it to the target.
                            avatarView.setImageDrawable(resource);
                            return false;
                        }
                    })
                    .error(R.drawable.logo)
                    .into(avatarView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume, since the helmet may connect or disconnect while another
        // screen is in front.
        DeviceModel deviceModel = DeviceManager.getInstance().getHelmetDevice();
        if (deviceModel != null && BleManager.getInstance().isConnected()){
            deviceNameText.setText(deviceModel.deviceName);
        } else {
            deviceNameText.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000
                && Activity.RESULT_OK == resultCode
                && data != null) {
            // Type 1 updates only the nickname. Type 2 reloads the avatar and marks this
            // activity's own result OK for its caller. A value of -1 (no extra) or any other value
            // changes nothing.
            int type = data.getIntExtra("UPDATE_USER_INFO_KEY", -1);
            UserInfo userInfo = UserProfileManager.getInstance().getUserInfo();
            if (userInfo != null) {
                switch (type) {
                    case 1:
                        nicknameText.setText(userInfo.nickName);
                        break;
                    case 2:
                        setResult(Activity.RESULT_OK);
                        loadAvatar(userInfo);
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the avatar drawable and unregisters the login listener added in initListeners, so
        // no login callback reaches this destroyed screen.
        avatarView.setImageDrawable(null);

        UserStatusListener.getInstance().removeListener(this);
    }

    private void setEmergencyVisible(boolean enabled) {
        if (!enabled) {
            emergencyDisabled = true;
            emergencyText.setVisibility(View.GONE);
            emergencyIcon.setVisibility(View.GONE);
        } else {
            emergencyDisabled = false;
            emergencyText.setVisibility(View.VISIBLE);
            emergencyIcon.setVisibility(View.VISIBLE);
        }
    }
}
