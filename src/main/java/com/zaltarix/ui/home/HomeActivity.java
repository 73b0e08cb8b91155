/*
 * Runs the home screen: it hosts a map fragment, sets up a toolbar with SOS and profile buttons,
 * and reacts to callbacks from HomePresenter about user info, app updates, team invites and helmet
 * events. initData fetches a view model from the application's store, asks the presenter to load
 * user info and check for updates. The presenter then calls onUserInfoLoaded, which loads the
 * avatar and starts a cursor loader whose result sets hasLocalRecords; onSosClick reads that flag
 * later. Most dialogs are shown on the topmost activity in ActivityStack, so they appear over
 * whatever screen is in front. onDestroy leaves the call room, stops FunService and releases the
 * headset on a pool thread.
 */
package com.zaltarix.ui.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.snackbar.Snackbar;
import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.business.user.UserStatusListener;
import com.zaltarix.data.CallRespData;
import com.zaltarix.data.Channel;
import com.zaltarix.data.CommHttpResult;
import com.zaltarix.data.InviteMember;
import com.zaltarix.data.UserInfo;
import com.zaltarix.database.contentprovide.SkiContentProvide;
import com.zaltarix.livedatabus.LiveDataBus;
import com.zaltarix.rxbus.event.SosEvent;
import com.zaltarix.service.DownloadApkService;
import com.zaltarix.service.FunService;
import com.zaltarix.ui.ProfileActivity;
import com.zaltarix.ui.base.BasePresentActivity;
import com.zaltarix.ui.device.HelmetLossActivity;
import com.zaltarix.ui.device.SosNewActivity;
import com.zaltarix.ui.emergency.EmergencyActivity;
import com.zaltarix.ui.login.LoginActivity;
import com.zaltarix.ui.team.ChatRoomNewActivity;
import com.zaltarix.ui.team.JoinTeamActivity;
import com.zaltarix.ui.team.TeamActivity;
import com.zaltarix.view.CircleImageView;
import com.netease.chatroom.ChatRoomUtils;

import app.util3.ActivityStack;
import app.util3.AppInfoUtils;
import app.util3.ChannelCodec;
import app.util3.ClickThrottle;
import app.util3.DialogUtils;
import app.util3.AndroidUtils;
import app.util3.NetworkUtils;
import app.util3.PrivacySettings;
import app.util3.ProcessUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import app.account.EmergencyManager;
import app.account.UserProfileManager;

import app.dialog.ConfirmDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog2;
import app.dialog.UpdateAppDialog;

import app.main.HomePresenter;
import app.main.HomeView;

import app.channel.SosKit;

import app.call.CallManager;

import app.ble.BleManager;

import app.cache.ClipDataManager;

import app.location.LocationService;

import app.thread.ExecutorManager;

import app.weather.WeatherManager;

import app.prefs.AppSettings;
import app.prefs.PrefsHelper;

import app.map.GaodeMapFragment;
import app.map.GoogleMapFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import dalveza.DalveZaViewModel;

import workout3.WorkoutManager;

import app.channel.DeviceManager;

import altitude.config.AppConfig;

import java.util.Stack;

/**
 * The activity is the presenter's view, a user-state listener, the content listener of
 * MessageDialog2 and the callback target of the emergency-record cursor loader; the presenter
 * field it fills in initPresenter comes from BasePresentActivity.
 */
public class HomeActivity extends BasePresentActivity<HomePresenter, HomeView> implements
        UserStatusListener.UserStateListener, HomeView, MessageDialog2.ContentListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private TagLogger logger = new TagLogger("HomeActivity");
    private DalveZaViewModel viewModel;
    private CircleImageView avatarView;
    private View fragmentContainer;
    /**
     * Time of the last back press that showed the quit toast; starting at 0 makes the first press
     * always fall outside the 2000 ms window.
     */
    private long lastBackPressTime = 0;
    /**
     * Set on the first onResume and cleared in onDestroy; it decides whether onResume starts
     * FunService or only refreshes location.
     */
    private boolean funServiceStarted;
    /**
     * Held so a new dialog replaces an old one and so both dialog buttons can dismiss it and null
     * the field.
     */
    private ConfirmDialog updateChannelDialog;
    /**
     * True from onResume until onStop; gates the bluetooth snackbar.
     */
    private boolean resumed;
    /**
     * When non-empty on a RESULT_OK for request 100, this path is sent to the media scanner and
     * then cleared.
     */
    private String pendingApkPath;
    /**
     * Written both by the loader result and by onEmergencyStateChanged, so whichever runs last
     * wins; onSosClick uses it to choose the EmergencyActivity extras.
     */
    private boolean hasLocalRecords;
    /**
     * The loading dialog from joinRoom; dismissProgress closes it and nulls the field.
     */
    private LoadingDialog progressDialog;

    /**
     * Nulls the field after dismissing, so later calls do nothing.
     */
    private void dismissUpdateChannelDialog() {
        if (updateChannelDialog != null) {
            updateChannelDialog.dismiss();
            updateChannelDialog = null;
        }
    }

    /**
     * Shows a loading dialog on the top activity, falling back to this one, then observes the
     * room-token request with that activity as lifecycle owner, so the observer is removed when
     * that activity is destroyed. On success it joins the room through the view model, closes the
     * dialog and calls onMembersUpdated to open the chat room; on failure it only closes the
     * dialog.
     */
    private void joinRoom(String roomId) {
        FragmentActivity host = getTopActivity();
        if (host == null) {
            host = this;
        }
        progressDialog = LoadingDialog.newInstance(null);
        progressDialog.show(host.getSupportFragmentManager(), "LoadingDialogFragment");
        viewModel.requestRoomToken(roomId).observe(host, new Observer<CommHttpResult<CallRespData>>() {
            @Override
            public void onChanged(CommHttpResult<CallRespData> commHttpResult) {
                if (commHttpResult.success) {
                    viewModel.joinRoom(commHttpResult.data);
                    dismissProgress();
                    onMembersUpdated();
                } else dismissProgress();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initData() {
        // A ViewModelProvider built on the application's store hands back the same
        // DalveZaViewModel to every caller using that owner, so the instance is shared beyond this
        // activity; the cast fails unless SkiApplication implements ViewModelStoreOwner.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) SkiApplication.instance).get(DalveZaViewModel.class);
        EmergencyManager.getInstance().requestSosStatement();
        // Only asks the presenter to load user info; the result arrives through onUserInfoLoaded.
        refreshNetworkState();
        presenter.checkAppUpdate();
    }

    @Override
    public void initListeners() {
        // Removed again in onDestroy; the LiveData observer below is tied to this activity's
        // lifecycle and needs no manual removal.
        UserStatusListener.getInstance().addListener(this);
        LiveDataBus.getInstance()
                .<SosEvent>getChannel("sos_trigger_event")
                .observe(this, new Observer<SosEvent>() {
                          @Override
                          public void onChanged(SosEvent event) {
                              handleSosEvent(event);
                          }
                      }
                );
    }

    @Override
    protected void initToolbar() {
        Toolbar mToolbar = findView(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        ImageView logo = findView(R.id.home_toolbar_img_logo);
        logo.setImageResource(R.drawable.image_home_logo);

        ImageView menu = findView(R.id.home_toolbar_img_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.home_sos);
        menu.setOnClickListener(this::onSosClick);

        avatarView = findView(R.id.home_toolbar_profile);
        avatarView.setVisibility(View.VISIBLE);
        avatarView.setImageResource(R.drawable.image_main_icon);
        avatarView.setOnClickListener(this::onProfileClick);
    }

    @Override
    public void initViews() {
        super.initViews();
        fragmentContainer = findView(R.id.fragment_container);
        // Stored map type 1 picks the GaodeMapFragment, 2 picks the GoogleMapFragment, and any
        // other value follows AppConfig.debugMode; for example, a stored 0 in a build where
        // debugMode is false gives the Gaode map.
        boolean isGMap = true;
        int mapType = AppSettings.getInstance()
                .getMapType(getApplicationContext());
        switch (mapType) {
            case 1:
                isGMap = false;
                break;
            case 2:
                isGMap = true;
                break;
            default:
                isGMap = AppConfig.debugMode;
                break;
        }
        // replace with the tag "map" keeps a single map fragment in the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container,
                        isGMap ? GoogleMapFragment.newInstance(null) : GaodeMapFragment.newInstance(null), "map")
                .commit();
    }

    /**
     * Returns false, so permissions here are asked for explicitly: through
     * requestRequiredPermissions from the update dialog and requestPermissionsIfNeeded from the
     * SOS button.
     */
    @Override
    public boolean shouldRequestPermission() {
        return false;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    protected void onPermissionResult(boolean allGranted) {
        // Location starts only when every requested permission was granted; a partial grant starts
        // nothing.
        if (allGranted) {
            LocationService.getInstance(getApplicationContext()).startLocating();
        }
    }

    @Override
    protected void requestRequiredPermissions() {
        super.requestRequiredPermissions();
        // Stored after the base request, recording false under REQUEST_FIRST_PERMISSION.
        PrefsHelper.putBooleanPref(this, "REQUEST_FIRST_PERMISSION", Boolean.FALSE);
    }

    @Override
    protected int getPrimaryColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    protected View getRootView() {
        // Before initViews sets fragmentContainer, the base root view is used; the bluetooth
        // snackbar anchors to whichever is returned.
        if (fragmentContainer == null) {
            return super.getRootView();
        }
        return fragmentContainer;
    }

    /**
     * Two back presses within 2000 ms close every activity in ActivityStack. For example, a press
     * at t=10000 is far from 0, so it shows the toast and stores the time; a press at 11500
     * differs by 1500 and finishes all, while one at 12500 would show the toast again.
     */
    private void handleBackPress() {
        long tmpTime = System.currentTimeMillis();
        if ((tmpTime - lastBackPressTime) > 2000) {
            ToastUtils.showToast(this, R.string.app_quit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityStack.getInstance().finishAll();
        }
    }

    /**
     * The last element of the stack is the most recent activity; returns null when the stack is
     * missing or empty.
     */
    private FragmentActivity getTopActivity() {
        Stack<FragmentActivity> stack = ActivityStack.getInstance().getStack();
        if (stack != null && stack.size() > 0) {
            return stack.get(stack.size() - 1);
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_home_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves any call room before the flags reset, so no room outlives the home screen.
        CallManager.acquire().leaveRoom();
        PrivacySettings.getInstance().setExitFlag(true);
        // Set back to true so the disclaimer shows again on the first SOS tap in the next
        // instance.
        PrivacySettings.getInstance().setDisclaimerPending(true);
        UserStatusListener.getInstance().removeListener(this);
        stopService(new Intent(getApplicationContext(), FunService.class));
        funServiceStarted = false;
        // Because releaseDevice is static, the queued task does not keep a reference to this
        // destroyed activity.
        ExecutorManager.getInstance().getPoolExecutor().execute(() -> {
            releaseDevice();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the default finish, so only the double-press rule in
        // handleBackPress can close the app.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshNetworkState() {
        presenter.loadUserInfo();
    }

    private void openBluetoothSettings(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    /**
     * The snackbar stays until dismissed; its action opens the system bluetooth settings screen.
     */
    private void showBluetoothSnackbar() {
        Snackbar.make(getRootView(), R.string.bluetooth_not_working,
                Snackbar.LENGTH_INDEFINITE).setAction(R.string.yes_str,
                view -> openBluetoothSettings(view))
                .setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.theme_color))
                .show();
    }

    private void handleSosEvent(SosEvent event) {
        // Ignores null events and those whose isOpenPage is false; the screen is launched with the
        // application context.
        if (event != null && event.isOpenPage) {
            SosNewActivity.launch(getApplicationContext(), event.isManualTrigger);
        }
    }

    /**
     * Each gate returns early, so one tap runs at most one step. The first tap in an instance
     * clears the disclaimer flag and only shows the disclaimer, making the next tap move on; a
     * statement shown by EmergencyManager also consumes the tap; without a network token the login
     * screen opens. On Android Q and later, missing background location triggers a request and the
     * user must tap again.
     */
    private void onSosClick(View view) {
        if (PrivacySettings.getInstance().isDisclaimerPending()) {
            PrivacySettings.getInstance().setDisclaimerPending(false);
            DialogUtils.showMessageDialog(this,
                    getString(R.string.disclaimer), getString(R.string.confirm), false);
            return;
        }
        if (EmergencyManager.getInstance().showSosStatement(this)) {
            return;
        }
        if (!UserProfileManager.getInstance().hasNetToken()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    setSnackbarMessage(getString(R.string.backgroud_location_access));
                    requestPermissionsIfNeeded(new String[]{
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    });
                    return;
                }
            }
            Intent emergencyIntent = new Intent(this, EmergencyActivity.class);
            // Without local emergency records, action 2 and a false KEY_FROM_EMERGENCY_PAGE are
            // passed; with records, the intent has no extras.
            if (!hasLocalRecords) {
                emergencyIntent.putExtra("KEY_ACTION", 2);
                emergencyIntent.putExtra("KEY_FROM_EMERGENCY_PAGE", false);
            }
            startActivity(emergencyIntent);
        }
    }

    private void onProfileClick(View view) {
        // Fast repeated taps are dropped; request code 1200 is matched in onActivityResult to
        // reload the avatar.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivityForResult(intent, 1200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Runs on every resume, but FunService itself is started only once per instance.
        startFunServiceIfNeeded();
        Window localWindow = getWindow();
        if (localWindow != null) {
            View decorView = localWindow.getDecorView();
            if (decorView != null) {
                // Posting to the decor view defers the clipboard check until the window is
                // attached; recent Android versions let an app read the clipboard only when it has
                // focus.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ClipDataManager.getInstance().hasClipChanged()) {
                            ClipDataManager.getInstance().checkClipboard();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared in onStop, not onPause, so the bluetooth snackbar can still show while a partly
        // covering screen sits on top.
        resumed = false;
    }

    @Override
    public void logout() {
        // Logging out only resets the avatar to the default icon.
        resetAvatar();
    }

    private static void releaseDevice() {
        // The headset stays connected while a workout is running.
        if (!WorkoutManager.getInstance().isWorking()) {
            DeviceManager.getInstance().disconnectHeadset();
        }
    }

    @Override
    protected void initPresenter() {
        // The application context keeps the presenter from holding a reference to this activity.
        presenter = new HomePresenter(getApplicationContext());
        presenter.attachView(this);
    }

    private void resetAvatar() {
        if (avatarView != null) {
            // Clearing the drawable first removes any avatar Glide set before the default icon
            // goes in.
            avatarView.setImageDrawable(null);
            avatarView.setImageResource(R.drawable.image_main_icon);
        }
    }

    @Override
    public void onLogin() {
        refreshNetworkState();
    }

    @Override
    public void onUserInfoLoaded() {
        UserInfo info = UserProfileManager.getInstance().getUserInfo();
        // Both the avatar and the record query need user info and the toolbar avatar; initLoader
        // reuses an existing loader with id 66666, so repeated calls do not start a second query.
        if (info != null && avatarView != null) {
            loadAvatar(info, avatarView);
            // Query the current user's emergency records
            LoaderManager.getInstance(this).initLoader(66666, null, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled: request 100 sends the pending path to the media scanner as a
        // file URI, and 1200, from the profile screen, reloads the avatar; super runs in every
        // case so fragments still get their results.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (!TextUtils.isEmpty(pendingApkPath)) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + pendingApkPath)));
                        pendingApkPath = null;
                    }
                    break;
                case 1200:
                    UserInfo info = UserProfileManager.getInstance().getUserInfo();
                    if (info != null && avatarView != null) {
                        loadAvatar(info, avatarView);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty avatar shows the default icon without a request; otherwise the path is resolved
     * with withBaseUrl, and the default icon serves as both placeholder and error image. The
     * listener returns false, so Glide still does its normal target handling after onResourceReady
     * also sets the drawable.
     */
    private void loadAvatar(UserInfo info, ImageView view) {
        final String avatar = info.avatar;
        if (TextUtils.isEmpty(avatar)) {
            view.setImageResource(R.drawable.image_main_icon);
            return;
        }
        String url = AndroidUtils.withBaseUrl(avatar);
        Glide
                .with(getApplicationContext())
                .load(url)
                .placeholder(R.drawable.image_main_icon)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s,
                                     Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                     Target<GlideDrawable> target, boolean isFromMemoryCache,
                                     boolean isFirstResource) {
                        view.setImageDrawable(resource);
                        return false;
                    }
                })
                .error(R.drawable.image_main_icon)
                .into(view);
    }

    /**
     * May be called from any thread; the snackbar is posted to the UI thread and only while the
     * activity is resumed.
     */
    public void showBluetoothSnackbarIfResumed() {
        if (resumed) {
            runOnUiThread(this::showBluetoothSnackbar);
        }
    }

    @Override
    public void showUpdateChannelDialog() {
        // Needs a connected BLE device and a top activity; otherwise only a debug log is written.
        // Any earlier dialog is dismissed first so only one is ever open, and it cannot be
        // cancelled with back, so one of the two buttons must be pressed.
        if (BleManager.getInstance().isConnected()) {
            FragmentActivity activity = getTopActivity();
            if (activity != null) {
                logger.errorIfDebug("showUpdateChannelDialog pop==" + activity.getClass().getName());
                dismissUpdateChannelDialog();
                updateChannelDialog = ConfirmDialog
                        .newInstance(null);
                updateChannelDialog.setMessage(getString(R.string.communication_discover_firmware_update));
                updateChannelDialog.setOkColor(R.color.theme_color);
                updateChannelDialog.setCancelColor(R.color.text_hint);
                updateChannelDialog.setCancelable(false);
                updateChannelDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        dismissUpdateChannelDialog();
                    }

                    @Override
                    public void onOk() {
                        dismissUpdateChannelDialog();
                        // Confirming sends the current channel frequency to the device.
                        sendChannelFrequency();
                    }
                });
                updateChannelDialog.show(activity.getSupportFragmentManager(), "CommAlertDialog");
            } else {
                logger.errorIfDebug("showUpdateChannelDialog none");
            }
        } else {
            logger.errorIfDebug("showUpdateChannelDialog 当前没有连接头盔");
        }
    }

    @Override
    public void onVersionInfo(boolean isNewVersion, long version, String downloadUrl) {
        // Version info is only logged.
        logger.errorIfDebug("lastAppVersion isNewVersion=" + isNewVersion + "; version==" + version + "; downloadUrl==" + downloadUrl);
    }

    @Override
    public void onMembersUpdated() {
        // Only the topmost activity is checked: a team or join-team screen on top is closed before
        // the chat room opens.
        Activity activity = getTopActivity();
        if (activity != null) {
            if (activity instanceof TeamActivity
                    || activity instanceof JoinTeamActivity) {
                activity.finish();
            }
        }
        startActivity(new Intent(this, ChatRoomNewActivity.class));
    }

    @Override
    public void onFallDetected() {
        // destroyed comes from the base activity; callbacks arriving after destruction are
        // ignored.
        if (destroyed) {
            return;
        }
        SosKit.getInstance().startSos(false);
    }

    @Override
    public void onDeviceOffline() {
        if (destroyed) {
            return;
        }
        startActivity(new Intent(HomeActivity.this, HelmetLossActivity.class));
        // Fades the helmet-loss screen in with alpha_in and no exit animation.
        overridePendingTransition(R.anim.alpha_in, 0);
    }

    private void showForceUpdateDialog(String content) {
        MessageDialog2 dialog2 = MessageDialog2.newInstance(content);
        // Cannot be cancelled, so the force-update message stays on screen.
        dialog2.setCancelable(false);
        dialog2.show(getSupportFragmentManager(), "ForceUpdateDialogFragment");
    }

    @Override
    public void showForceUpdateDialog(String content, String downloadUrl) {
        showForceUpdateDialog(content);
    }

    @Override
    public void showNewVersionDialog(String downloadUrl, String desc, long version) {
        UpdateAppDialog updateDialog = UpdateAppDialog.newInstance(null);
        // Each "//" in the description becomes a line break, so "Fixes//Faster" shows on two
        // lines; desc must not be null.
        updateDialog.setMessage(desc.replaceAll("//", "\n"));
        updateDialog.setCancelable(false);
        updateDialog.setVersion(version);
        updateDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                updateDialog.dismiss();
            }

            @Override
            public void onOk() {
                // In debug mode the store page for this package opens through onContentSelected,
                // which also finishes this activity.
                if (AppConfig.debugMode) {
                    updateDialog.dismiss();
                    String gUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    onContentSelected(gUrl);
                    return;
                }
                // With storage permission the download service gets the URL and the dialog closes;
                // without it the permissions are requested and the dialog stays open for another
                // tap.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent downloadService = new Intent(getApplicationContext(), DownloadApkService.class);
                    downloadService.putExtra("KEY_DOWNLOAD_APP_URL", downloadUrl);
                    startService(downloadService);
                    updateDialog.dismiss();
                } else {
                    requestRequiredPermissions();
                }
            }
        });
        updateDialog.show(getSupportFragmentManager(), "UpdateAppDialogFragment");
    }

    @Override
    public void onContentSelected(String url) {
        // An empty URL is ignored; otherwise the URL opens with a VIEW intent in a new task and
        // this activity finishes.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void showKickOutDialog() {
        //隐藏之前那个
        Fragment fragmentById = getSupportFragmentManager().findFragmentByTag("KicoutDialog");
        if (fragmentById != null) {
            // commitAllowingStateLoss lets the old dialog be removed even after state has been
            // saved.
            getSupportFragmentManager().beginTransaction().remove(fragmentById).commitAllowingStateLoss();
        }
        final ConfirmDialog dialog = ConfirmDialog
                .newInstance(null);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.logout_account));
        dialog.setOkColor(R.color.theme_color);
        dialog.setCancelColor(R.color.text_hint);
        dialog.setOkText(getString(R.string.logout));
        // Both buttons log out and restart the app, so the dialog only delays the logout.
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                AppInfoUtils.logoutAndRestart(getApplicationContext());
            }

            @Override
            public void onOk() {
                dialog.dismiss();
                AppInfoUtils.logoutAndRestart(getApplicationContext());
            }
        });
        dialog.show(getSupportFragmentManager(), "KicoutDialog");
    }

    @Override
    public void showInvite(boolean isDualScreen, final InviteMember inviteMember) {
        FragmentActivity activity = getTopActivity();
        if (activity != null) {
            SpannableStringBuilder builder = null;
            final ConfirmDialog dialog = ConfirmDialog.newInstance(null);
            dialog.setShowIcon(false);
            dialog.setCancelable(false);
            // In dual-screen mode the invite text is replaced by the quit-dual-screen prompt.
            // Otherwise the text before the first space turns red; for example, "X invites you"
            // has its space at index 1, so only "X" is colored. A leading space or no space at all
            // leaves plain text.
            String message = String.format(getString(R.string.team_invite), inviteMember.inviteName);
            String okText = getString(R.string.join);
            if (isDualScreen) {
                message = getString(R.string.quit_duoscreen_to_join);
            } else {
                int i = message.indexOf(" ");
                logger.errorIfDebug("i ==" + i);
                if (i > 0) {
                    builder = new SpannableStringBuilder(message);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                    builder.setSpan(span, 0, i, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            if (builder != null) {
                dialog.setMessage(builder);
            } else {
                dialog.setMessage(message);
            }
            dialog.setCancelText(getString(R.string.cancel));
            dialog.setOkText(okText);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel() {
                    // Both buttons clear the clipboard data before the dialog closes.
                    ClipDataManager.getInstance().clearClip();
                    dialog.dismiss();
                }

                @Override
                public void onOk() {
                    ClipDataManager.getInstance().clearClip();
                    dialog.dismiss();
                    // Without network only a toast shows; in dual-screen mode the current room is
                    // left before joining the invited one.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        if (isDualScreen) {
                            CallManager.acquire().leaveRoom();
                        }
                        joinRoom(inviteMember.roomNum);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), R.string.no_net_avaliable);
                    }
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "CommAlertDialog");
        } else {
            logger.errorIfDebug("none act----------");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the kick-out action is handled: it clears the clipboard data and shows the logout
        // dialog, which removes any earlier copy.
        if (intent != null) {
            String action = intent.getAction();
            logger.errorIfDebug("onNewIntent ====" + action);
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "livall.skiing.action.yunxin_kictout":
                        //被踢
                        ClipDataManager.getInstance().clearClip();
                        showKickOutDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onEmergencyStateChanged(boolean b) {
        // Overrides whatever the loader set last.
        hasLocalRecords = b;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        logger.errorIfDebug("onCreateLoader====");
        // Selects every column of the emergency rows whose el_user_id is the current user id.
        String userId = UserProfileManager.getInstance().getUserId();
        return new CursorLoader(getApplicationContext(),
                SkiContentProvide.emergencyUri,
                null,
                "el_user_id = ?",
                new String[]{userId},
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        logger.errorIfDebug("onLoadFinished====" + Thread.currentThread().getName());
        int count;
        // A null or empty cursor sets false and any row sets true; the loader owns the cursor, so
        // it is not closed here.
        if (data != null && (count = data.getCount()) > 0) {
            logger.errorIfDebug("count ==" + count);
            hasLocalRecords = true;
        } else {
            hasLocalRecords = false;
        }
    }

    /**
     * Nothing here keeps the cursor, so a reset needs no cleanup.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The first call sets the flag and starts FunService only if it is not already running, using
     * a foreground start on Android O and later. Later calls skip the service and start locating
     * only when the network is up and no weather data is cached. For example, a second resume
     * while offline does nothing.
     */
    private void startFunServiceIfNeeded() {
        if (!funServiceStarted) {
            funServiceStarted = true;
            if (!ProcessUtils.isServiceRunning(getApplicationContext(), "com.zaltarix.service.FunService")) {
                if (AppInfoUtils.isAndroidOAndAbove()) {
                    startForegroundService(new Intent(getApplicationContext(), FunService.class));
                } else {
                    startService(new Intent(getApplicationContext(), FunService.class));
                }
            }
        } else {
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }
            WeatherManager wm = WeatherManager.getInstance();
            if (wm.getWeatherData() == null) {
                LocationService.getInstance(getApplicationContext()).startLocating();
            }
        }
    }

    private void sendChannelFrequency() {
        Channel channel = ChatRoomUtils.getInstance().getFreq();
        // With no channel from ChatRoomUtils, no command is sent.
        if (channel != null) {
            BleManager.getInstance().sendCommand(ChannelCodec.buildChannelCommand(channel));
        }
    }

    private void dismissProgress() {
        // Safe to call twice, since the field is nulled after the first dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
