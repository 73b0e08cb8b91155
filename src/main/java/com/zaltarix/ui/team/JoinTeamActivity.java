/*
 * Collects a six-digit team code from an on-screen keypad and joins the matching room. onKeyClick
 * edits codeBuffer, then appendCodeDigit and refreshCodeViews redraw the six boxes. The sixth
 * digit triggers joinChannel, which asks the view model for a room token and then calls joinRoom.
 * Results come back through refreshMembers, onStatusChanged or the view model's talk events, and
 * each of these paths dismisses the loading dialog. The view model is scoped to the application
 * object, so the same instance and its events are shared with TeamActivity.
 */
package com.zaltarix.ui.team;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.CallRespData;
import com.zaltarix.data.Channel;
import com.zaltarix.data.CommHttpResult;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.rxbus.event.TeamEvent;
import com.zaltarix.ui.base.BasePresentActivity;
import com.netease.chatroom.ChatRoomUtils;

import app.chatroom.ChatRoomPresenter;
import app.chatroom.ChatRoomView;

import app.util3.AppInfoUtils;
import app.util3.ChannelCodec;
import app.util3.NetworkUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import app.dialog.LoadingDialog;

import app.recycler2.KeypadAdapter;
import app.recycler.DividerItemDecoration;

import app.ble.BleManager;
import app.channel.DeviceManager;
import dalveza.DalveZaViewModel;

import java.util.ArrayList;
import java.util.List;

public class JoinTeamActivity extends BasePresentActivity<ChatRoomPresenter, ChatRoomView>
        implements ChatRoomView, KeypadAdapter.KeypadListener {
    private TagLogger logger = new TagLogger("JoinTeamActivity");
    /**
     * Digits typed so far, at most six; created lazily by appendCodeDigit and nulled in onDestroy.
     */
    private StringBuilder codeBuffer;
    private ImageView codeImage1, codeImage2, codeImage3, codeImage4, codeImage5, codeImage6;
    private TextView codeText1, codeText2, codeText3, codeText4, codeText5, codeText6;
    private RecyclerView keypadView;
    /**
     * Twelve labels for the three-column grid, filled in initData.
     */
    private List<String> keyLabels = new ArrayList<>(12);
    /**
     * Set by onRoomCreated or talk event 2. It tells refreshMembers to finish this screen after
     * opening the chat room, and refreshMembers clears it.
     */
    private boolean pendingFinish;
    private DalveZaViewModel viewModel;
    /**
     * Non-null only while a loading dialog is showing.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_team;
    }

    @Override
    public void onRoomCreated() {
        pendingFinish = true;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * Key 9 is ignored, and input is blocked until the required permissions are held. Key 10
     * always appends "0" whatever digit is passed. Key 11 removes the last digit and then still
     * falls through to appendCodeDigit with digit, which redraws the shorter code. Once six digits
     * are held, every key except 11 is dropped. For example, after "123456" a press of key 11
     * leaves "12345" plus the passed digit.
     */
    @Override
    public void onKeyClick(int keyCode, String digit) {
        //判断键盘
        if (keyCode == 9) {
            return;
        }
        //判断权限
        if (!hasAllPermissions()) {
            requestRequiredPermissions();
            return;
        }

        //处理数字0按键
        String code = digit;
        if (keyCode == 10) {
            code = "0";
        } else if (keyCode == 11) {
            if (codeBuffer != null && codeBuffer.length() > 0) {
                codeBuffer.deleteCharAt(codeBuffer.length() - 1);
            }
        }
        // This check runs after a delete, so a delete from six digits is not blocked by it.
        if (codeBuffer != null && codeBuffer.length() == 6) {
            return;
        }
        appendCodeDigit(code);
    }

    @Override
    protected View getRootView() {
        return keypadView;
    }

    /**
     * Any status clears the typed code and empties the boxes so a new code can be entered. Status
     * 200 and 100 both toast network_connected_fail, and 121 toasts call_room_unavailable. Status
     * 300 clears the stored login state without a toast. Any other value, such as the -1 from talk
     * event 17, only resets the input.
     */
    @Override
    public void onStatusChanged(int statusCode) {
        dismissLoadingDialog();
        if (codeBuffer != null) {
            codeBuffer.delete(0, codeBuffer.length());
        }
        resetCodeViews();

        String msg = null;
        if (statusCode == 200) {
            msg = getString(R.string.network_connected_fail);
        } else if (statusCode == 100) {
            msg = getString(R.string.network_connected_fail);
        } else if (statusCode == 121) {
            msg = getString(R.string.call_room_unavailable);
        } else if (statusCode == 300) {
            AppInfoUtils.clearLoginState(getApplicationContext());
        }

        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(getApplicationContext(), msg);
        }
    }

    @Override
    public void initData() {
        super.initData();
        // ViewModelProvider keyed on the application object returns the one instance shared by
        // every screen using this owner, not one tied to this activity.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) SkiApplication.instance).get(DalveZaViewModel.class);

        // Positions 9 and 11 get empty labels and every other position i gets i+1. So position 0
        // reads "1", position 8 reads "9" and position 10 reads "11".
        for (int i = 0; i < 12; i++) {
            if (i == 9 || i == 11) {
                keyLabels.add("");
            } else {
                keyLabels.add(String.valueOf(i + 1));
            }
        }

        KeypadAdapter adapter = new KeypadAdapter(keyLabels, getApplicationContext());
        adapter.setListener(this);

        // Three columns turn the 12 labels into four rows.
        GridLayoutManager boardkLayoutManager = new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false);
        keypadView.setLayoutManager(boardkLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext());
        dividerItemDecoration.setDivider(new ColorDrawable(Color.parseColor("#10919191")));
        keypadView.addItemDecoration(dividerItemDecoration);
        keypadView.setAdapter(adapter);

        // Observed with this activity as lifecycle owner, so events stop once it is destroyed.
        // Event 2 finishes the screen directly; event 17 resets the input as a failed status.
        viewModel.getTalkEvents().observe(this, new Observer<TeamEvent>() {
            @Override
            public void onChanged(TeamEvent event) {
                switch (event.code) {
                    case 2:
                        pendingFinish = true;
                        dismissLoadingDialog();
                        finish();
                        break;
                    case 17:
                        onStatusChanged(-1);
                        break;
                }
            }
        });

    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.chat_room_name));
        setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        keypadView = findView(R.id.keypad_view);
        codeImage1 = findView(R.id.iv_code_1);
        codeImage2 = findView(R.id.iv_code_2);
        codeImage3 = findView(R.id.iv_code_3);
        codeImage4 = findView(R.id.iv_code_4);
        codeImage5 = findView(R.id.iv_code_5);
        codeImage6 = findView(R.id.iv_code_6);
        codeText1 = findView(R.id.tv_code_1);
        codeText2 = findView(R.id.tv_code_2);
        codeText3 = findView(R.id.tv_code_3);
        codeText4 = findView(R.id.tv_code_4);
        codeText5 = findView(R.id.tv_code_5);
        codeText6 = findView(R.id.tv_code_6);
    }

    /**
     * Nulls the field after dismissing so the next showLoadingDialog builds a fresh dialog. With
     * no dialog open, the call does nothing.
     */
    public void dismissLoadingDialog() {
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
    protected void onDestroy() {
        super.onDestroy();
        if (codeBuffer != null) {
            codeBuffer.delete(0, codeBuffer.length());
            codeBuffer = null;
        }
        if (keyLabels != null) {
            keyLabels.clear();
            keyLabels = null;
        }
    }

    /**
     * Does nothing while a dialog is already showing, so a second join attempt cannot stack
     * dialogs. The dialog cannot be cancelled by the user.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance(null);
            loadingDialog.setCancelable(false);
            loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }
    }

    /**
     * The presenter is attached to this view, while the join flow itself goes through viewModel.
     */
    @Override
    protected void initPresenter() {
        presenter = new ChatRoomPresenter();
        presenter.attachView(this);
    }

    /**
     * Only appends; the six-digit limit is enforced by onKeyClick before this is called.
     */
    private void appendCodeDigit(String digit) {
        if (codeBuffer == null) {
            codeBuffer = new StringBuilder();
        }
        codeBuffer.append(digit);
        refreshCodeViews();
    }

    /**
     * Redraws from scratch: all boxes go back to the placeholder image, then box i shows character
     * i of codeBuffer. Reaching six characters starts joinChannel, so typing 1 to 6 joins channel
     * "123456".
     */
    private void refreshCodeViews() {
        resetCodeViews();
        if (codeBuffer != null && codeBuffer.length() > 0) {
            TextView textView;
            for (int i = 0; i < codeBuffer.length(); i++) {
                textView = null;
                switch (i) {
                    case 0:
                        textView = codeText1;
                        codeImage1.setVisibility(View.GONE);
                        codeText1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        textView = codeText2;
                        codeImage2.setVisibility(View.GONE);
                        codeText2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        textView = codeText3;
                        codeImage3.setVisibility(View.GONE);
                        codeText3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        textView = codeText4;
                        codeImage4.setVisibility(View.GONE);
                        codeText4.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        textView = codeText5;
                        codeImage5.setVisibility(View.GONE);
                        codeText5.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        textView = codeText6;
                        codeImage6.setVisibility(View.GONE);
                        codeText6.setVisibility(View.VISIBLE);
                        break;
                }

                if (textView != null) {
                    textView.setText(codeBuffer.substring(i, i + 1));
                }

            }
            // Runs on every redraw, including one after a delete, so any redraw that lands on
            // exactly six digits starts a join.
            if (codeBuffer != null && codeBuffer.length() == 6) {
                logger.errorIfDebug("创建频道 ==" + codeBuffer.toString());
                joinChannel(codeBuffer.toString());
            }
        }
    }

    private void resetCodeViews() {
        codeImage1.setImageResource(R.drawable.ic_xhdpi_shape_team_code_seg);
        codeImage1.setVisibility(View.VISIBLE);
        codeText1.setVisibility(View.GONE);

        codeImage2.setImageResource(R.drawable.ic_xhdpi_shape_team_code_seg);
        codeImage2.setVisibility(View.VISIBLE);
        codeText2.setVisibility(View.GONE);

        codeImage3.setImageResource(R.drawable.ic_xhdpi_shape_team_code_seg);
        codeImage3.setVisibility(View.VISIBLE);
        codeText3.setVisibility(View.GONE);

        codeImage4.setImageResource(R.drawable.ic_xhdpi_shape_team_code_seg);
        codeImage4.setVisibility(View.VISIBLE);
        codeText4.setVisibility(View.GONE);

        codeImage5.setImageResource(R.drawable.ic_xhdpi_shape_team_code_seg);
        codeImage5.setVisibility(View.VISIBLE);
        codeText5.setVisibility(View.GONE);

        codeImage6.setImageResource(R.drawable.ic_xhdpi_shape_team_code_seg);
        codeImage6.setVisibility(View.VISIBLE);
        codeText6.setVisibility(View.GONE);
    }

    /**
     * Without a network, a toast is shown and the six digits stay in codeBuffer, so more digits
     * are dropped until a delete. On a failed token request the dialog is dismissed and the code
     * likewise stays. On success the dialog stays up until refreshMembers, onStatusChanged or talk
     * event 2 dismisses it.
     */
    private void joinChannel(String channelName) {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToastResId(getApplicationContext(), R.string.network_disable);
            return;
        }

        showLoadingDialog();
        // A new observer is registered for each request and lives until this activity is
        // destroyed.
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

    /**
     * Before opening the chat room, a connected helmet is sent a channel command whenever its
     * stored freq is missing or differs from the room's channel. freq is assigned before the
     * command is sent, so a second call with the same channel sends nothing.
     */
    @Override
    public void refreshMembers() {
        dismissLoadingDialog();
        logger.errorIfDebug("enterChatRoomFinish ===");
        ChatRoomUtils chatRoomUtils = ChatRoomUtils.getInstance();
        Channel channel = chatRoomUtils.getFreq();
        if (BleManager.getInstance().isConnected()) {
            DeviceModel deviceModel = DeviceManager.getInstance().getHelmetDevice();
            if (deviceModel != null && (deviceModel.freq == null || !deviceModel.freq.equals(channel))) {//判断是否需要重新设置频道
                String cmd2Send = ChannelCodec.buildChannelCommand(channel);
                deviceModel.freq = channel;
                BleManager.getInstance().sendCommand(cmd2Send);
            }
        }

        startActivity(new Intent(getApplicationContext(), ChatRoomNewActivity.class));
        // Finishes only if a room-created signal arrived earlier; the flag is cleared either way.
        if (pendingFinish) {
            finish();
        }
        pendingFinish = false;
    }

}
