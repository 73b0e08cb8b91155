/*
 * Entry screen for team talk with create and join actions. onClick checks audio permission and,
 * where AppInfoUtils requires it, Bluetooth permissions. Create then requests a room token without
 * a channel name through the application-scoped view model, while join opens JoinTeamActivity.
 * Talk events from that view model, together with the onRoomCreated, refreshMembers and
 * onStatusChanged callbacks, drive the loading dialog and the move to ChatRoomNewActivity. The
 * chatRoomCreated flag marks that a room was reached; without it, onDestroy logs the user out.
 */
package com.zaltarix.ui.team;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.CallRespData;
import com.zaltarix.data.CommHttpResult;
import com.zaltarix.rxbus.event.TeamEvent;
import com.zaltarix.ui.base.BasePresentActivity;
import com.zaltarix.ui.login.LoginActivity;

import app.chatroom.ChatRoomPresenter;
import app.chatroom.ChatRoomView;

import app.util3.AppInfoUtils;
import app.util3.DialogUtils;
import app.util3.NetworkUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import app.dialog.LoadingDialog;

import app.account.UserSession;
import dalveza.DalveZaViewModel;

import java.util.Map;

public class TeamActivity extends BasePresentActivity<ChatRoomPresenter, ChatRoomView> implements ChatRoomView {
    private TagLogger logger = new TagLogger("TeamActivity");
    private TextView createButton, joinButton;
    /**
     * chatRoomCreated is never reset once set. resumed is true from onResume to onStop, so it
     * stays true while the screen is only paused.
     */
    private boolean chatRoomCreated, resumed;
    /**
     * Registered only when initData finds Bluetooth permissions missing; otherwise it stays null.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    private LoadingDialog loadingDialog;
    private DalveZaViewModel viewModel;

    /**
     * Inverts checkPermissions for the given array.
     */
    private boolean needsPermissions(String[] permissions) {
        return !checkPermissions(permissions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_team;
    }

    /**
     * If the screen has already stopped, the activity finishes at once. While it is visible it
     * stays, and refreshMembers finishes it after opening the chat room.
     */
    @Override
    public void onRoomCreated() {
        logger.errorIfDebug("chatRoomCreated ====");
        chatRoomCreated = true;
        if (!resumed) {
            finish();
        }
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.RECORD_AUDIO
        };
    }

    /**
     * Code 121 shows that the room is unavailable, and 300 opens LoginActivity without closing
     * this screen. Every other code, including the -1 from talk event 17, shows a connection
     * error.
     */
    @Override
    public void onStatusChanged(int statusCode) {
        logger.errorIfDebug("joinChatRoomFail====" + statusCode);
        dismissLoadingDialog();
        if (statusCode == 121) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.call_room_unavailable);
        } else if (statusCode == 300) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        } else {
            ToastUtils.showToastResId(getApplicationContext(), R.string.error_connect_service);
        }
    }

    @Override
    public void initData() {
        // Registration happens here rather than at click time because registerForActivityResult
        // cannot be called once the activity is STARTED.
        if (AppInfoUtils.needsBluetoothPermission()) {
            if (needsPermissions(new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
            })) {
                registerPermissionLauncher();
            }
        }
    }

    @Override
    public void initListeners() {
        // viewModel comes from initPresenter, which has to run before this. Event 2 marks the room
        // as reached and opens it, so refreshMembers also finishes this screen. Event 16 asks the
        // view model to enter its pending room.
        viewModel.getTalkEvents().observe(this, new Observer<TeamEvent>() {
            @Override
            public void onChanged(TeamEvent event) {
                switch (event.code) {
                    case 2:
                        chatRoomCreated = true;
                        dismissLoadingDialog();
                        refreshMembers();
                        break;
                    case 17:
                        onStatusChanged(-1);
                        break;
                    case 16:
                        viewModel.enterPendingRoom();
                        break;
                }
            }
        });

        createButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.chat_room_name));
        createButton = findView(R.id.btn_chat_room_create);
        joinButton = findView(R.id.btn_chat_room_join);
    }

    public void dismissLoadingDialog() {
        logger.errorIfDebug("dismissLoadingDialog====");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Every click, create or join, requires RECORD_AUDIO first.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            requestRequiredPermissions();
            return;
        }

        if (AppInfoUtils.needsBluetoothPermission()) {
            String[] permissions = {
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
            };
            if (needsPermissions(permissions)) {
                // If the launcher was never registered because the permissions were held at
                // startup, a click with them now missing just returns without asking.
                if (permissionLauncher != null) {
                    permissionLauncher.launch(permissions);
                }
                return;
            }
        }

        if (id == R.id.btn_chat_room_create) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToastResId(getApplicationContext(), R.string.network_disable);
                return;
            }

            // Passing null requests a room without a channel name, unlike JoinTeamActivity, which
            // passes the typed six-digit code.
            joinOrCreateChannel(null);

        } else if (id == R.id.btn_chat_room_join) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToastResId(getApplicationContext(), R.string.network_disable);
                return;
            }
            startActivity(new Intent(this, JoinTeamActivity.class));
        }
    }

    private void joinOrCreateChannel(String channelName) {
        // Nothing happens, not even the loading dialog, unless the view model reports
        // isCallIdle().
        if (!viewModel.isCallIdle()) {
            return;
        }
        showLoadingDialog();
        // Success hands the data to joinRoom and leaves the dialog up; failure dismisses the
        // dialog and shows a connection error toast.
        viewModel.requestRoomToken(channelName).observe(this, new Observer<CommHttpResult<CallRespData>>() {
            @Override
            public void onChanged(CommHttpResult<CallRespData> result) {
                if (result.success) {
                    viewModel.joinRoom(result.data);
                } else {
                    dismissLoadingDialog();
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.error_connect_service));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen before any room was reached ends the session.
        if (!chatRoomCreated && UserSession.getInstance().isLoggedIn()) {
            UserSession.getInstance().logout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    public void showLoadingDialog() {
        logger.errorIfDebug("showLoadingDialog====");
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance(null);
            loadingDialog.setCancelable(false);
            loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }
    }

    /**
     * Opens the chat room every time, but finishes this screen only once chatRoomCreated has been
     * set by onRoomCreated or talk event 2.
     */
    @Override
    public void refreshMembers() {
        logger.errorIfDebug("enterChatRoomFinish====");
        dismissLoadingDialog();
        startActivity(new Intent(this, ChatRoomNewActivity.class));
        if (chatRoomCreated) {
            finish();
        }
    }

    @Override
    protected void initPresenter() {
        // Takes the view model from the application object, so this screen and JoinTeamActivity
        // share one instance and its talk events.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) SkiApplication.instance).get(DalveZaViewModel.class);
    }

    private void registerPermissionLauncher() {
        if (permissionLauncher == null) {
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    new ActivityResultCallback<Map<String, Boolean>>() {
                        @Override
                        public void onActivityResult(Map<String, Boolean> result) {
                            // every entry in the map must be granted
                            boolean granted = !result.isEmpty();
                            for (String key : result.keySet()) {
                                Boolean grant = result.get(key);
                                granted = granted && grant != null && grant;
                            }
                            // An empty result counts as denied. The settings dialog appears only
                            // when access was refused and the system would not show a rationale
                            // for BLUETOOTH_CONNECT, as after the user chose not to be asked
                            // again.
                            if (!granted && !ActivityCompat.shouldShowRequestPermissionRationale(TeamActivity.this, Manifest.permission.BLUETOOTH_CONNECT)) {
                                String msg = getString(R.string.ble_connect_permission) + "\n";
                                DialogUtils.showCustomButtonDialog(TeamActivity.this,
                                        msg + getString(R.string.auth_setting),
                                        getString(R.string.auth_setting),
                                        getString(R.string.auth_exit), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Opens this app's settings page so the permission
                                                // can be granted there.
                                                AppInfoUtils.openAppSettings(TeamActivity.this);
                                            }
                                        });
                            }
                        }
                    });
        }
    }
}
