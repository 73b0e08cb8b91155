/*
 * Shows the channels of the saved region and switches the helmet to a tapped channel, reporting
 * each change to the hosting activity, which it casts to HelmetChannelActivity. onFirstVisible
 * loads channels on an IO thread, builds one row per channel of the region and marks the row equal
 * to selectedChannel. It then refreshes the header and status label on the main thread. A tap goes
 * through onItemClick and onChannelChosen, either straight to selectChannel or, for a chat room
 * creator, through a confirm dialog whose outcome later arrives in onUpdateResult. selectChannel
 * only records a pending switch; onTalkInfoReceived completes it, moving the highlight and
 * allowing the next tap.
 */
package channel;

import app.rx3.DisposableGroup;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.Channel;
import com.zaltarix.data.ChannelBean;
import com.zaltarix.ui.device.ChooseChannelRegionActivity;
import com.zaltarix.ui.device.HelmetChannelActivity;
import com.netease.chatroom.ChatRoomUtils;

import app.ble.BleManager;
import app.base.BaseFragment;
import app.channel.ChannelCache;
import app.dialog.ConfirmDialog;
import app.prefs.AppSettings;
import app.recycler2.ChannelAdapter;
import app.util3.ChannelCodec;
import app.util3.NetworkUtils;
import app.util3.TagLogger;
import app.util3.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//频道列表信息
public class ChannelFragment extends BaseFragment implements ChannelAdapter.OnChannelClickListener {

    private TagLogger logger = new TagLogger("ChannelFragment");
    private RecyclerView channelList;
    private TextView currentText;
    private TextView rangeText;

    /**
     * Rows shown in the list; handed to the adapter in onViewReady and afterwards cleared and
     * refilled in place, never reassigned, followed by notifyDataSetChanged.
     */
    private List<ChannelBean> channelBeans = new ArrayList<>();

    /**
     * Region display names, indexed by the region id from AppSettings; loaded in onViewReady.
     */
    private String[] regionNames;

    private static final String PARAM1 = "param";

    /**
     * Channel the helmet is on; comes from the fragment argument, a talk info report or
     * resetSelection, and is matched by equals against the loaded channels.
     */
    private Channel selectedChannel;
    /**
     * Status text made of a channel-type string plus a 1-based position; null when no list
     * matched.
     */
    private String selectedLabel;
    /**
     * Row index of the highlighted channel in channelBeans, or -1 when none is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * Index and bean of a switch sent by selectChannel and not yet confirmed; -1 and null mean
     * nothing is pending, which is how onTalkInfoReceived tells a confirmation from an unsolicited
     * report.
     */
    private int pendingIndex = -1;
    private ChannelBean pendingBean;
    /**
     * Cleared when a switch command is sent and set again only in onTalkInfoReceived, so while
     * false any further selectChannel call is ignored.
     */
    private boolean ready = true;
    /**
     * Position and bean saved by confirmChannelChange for the chat room path, used by
     * onUpdateResult once the update succeeds.
     */
    private int pendingPosition;
    private ChannelBean confirmBean;

    private void showChannelTx(String text) {
        // Skipped after destruction; otherwise forwards the text to the host activity, which must
        // be a HelmetChannelActivity or the cast throws.
        if (destroyed)
            return;
        ((HelmetChannelActivity) getActivity()).setFrequencyText(text);
    }

    private void showSelectedLabel() {
        if (destroyed)
            return;

        ((HelmetChannelActivity) getActivity()).setStatusText(selectedLabel);
    }

    /**
     * 更新头部信息
     */
    private void updateHeader() {
        // The saved region id must be a valid index into regionNames. The range line is only
        // rewritten when rows exist and uses the first and last rows, so a first channel_tx of
        // "400" and a last of "470" read "400 MHz - 470 MHz".
        int regionId = AppSettings.getInstance().getChannelRegion(getContext().getApplicationContext());
        String regionName = regionNames[regionId];

        currentText.setText(regionName);
        if (channelBeans != null && channelBeans.size() > 0) {
            ChannelBean bleanStart = channelBeans.get(0);
            String startFre = formatFrequency(bleanStart.channel.channel_tx);

            ChannelBean bleanEnd = channelBeans.get(channelBeans.size() - 1);
            String endFre = formatFrequency(bleanEnd.channel.channel_tx);

            String txt = startFre + " - " + endFre;
            rangeText.setText(txt);
        }
    }

    /**
     * 匹配频道
     */
    private boolean matchChannel(List<Channel> channels, int type) {

        // Type 0 labels with the default-channel string, any other type with the custom one. The
        // counter is 1-based: a match at the third entry gives that text plus " 3" and stamps the
        // type onto selectedChannel. The result checks selectedLabel, which the caller resets
        // first, so it is true only once some match has set it.
        int startIndex = type == 0 ? R.string.default_channel : R.string.custom_cannel;
        String tx = getString(startIndex);

        int index = 0;
        for (Channel channel : channels) {
            if (selectedChannel.equals(channel)) {
                index++;
                selectedLabel = tx + " " + index;//栏目类型+ 统一下标
                selectedChannel.type = type;
                break;
            }
            index++;
        }
        return !TextUtils.isEmpty(selectedLabel);
    }

    /**
     * Appends the unit to the raw tx string, so "400" becomes "400 MHz"; no numeric parsing
     * happens.
     */
    private String formatFrequency(String txFrequency) {
        return txFrequency + " MHz";
    }

    private void findSelectedChannel(Map<String, List<Channel>> map) {
        // Reset so each matchChannel result reflects this search only. Lists under keys "0", "1"
        // and "2" are tried in that order with type 0 and the first match stops the search; the
        // list under key "666" is tried last with type 1. Missing or empty lists are skipped.
        selectedLabel = null;

        List<Channel> channels = map.get(String.valueOf(0));
        if (channels != null && channels.size() > 0) {
            if (matchChannel(channels, 0))
                return;//选中默认值
        }

        List<Channel> channels2 = map.get(String.valueOf(1));
        if (channels2 != null && channels2.size() > 0) {
            if (matchChannel(channels2, 0))
                return;//选中默认值
        }

        List<Channel> channels3 = map.get(String.valueOf(2));
        if (channels3 != null && channels3.size() > 0) {
            if (matchChannel(channels3, 0))
                return;//选中默认值
        }

        // 自定义频道
        List<Channel> channels4 = map.get(String.valueOf(666));
        if (channels4 != null && channels4.size() > 0) {
            matchChannel(channels4, 1);
        }
    }

    /**
     * 切换到指定频道
     */
    private void selectChannel(int index, ChannelBean channelBean) {
        // Only one switch may be in flight: the command built by ChannelCodec is sent and the
        // index and bean are kept for onTalkInfoReceived, while a call made before that
        // confirmation arrives does nothing.
        Channel channel = channelBean.channel;
        if (ready) {
            ready = false;
            ((HelmetChannelActivity) getActivity()).switchToChannel(ChannelCodec.buildChannelCommand(channel), true);
            pendingIndex = index;
            pendingBean = channelBean;
            ((HelmetChannelActivity) getActivity()).showLoadingTimed();
        }
    }

    public static ChannelFragment newInstance(Channel selectedChannel) {
        // With a null channel no arguments are set, so initData leaves selectedChannel null and no
        // row is pre-selected.
        ChannelFragment fragment = new ChannelFragment();
        if (selectedChannel != null) {
            Bundle args = new Bundle();
            args.putSerializable(PARAM1, selectedChannel);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void confirmChannelChange(int index, ChannelBean channelBean) {
        // Without network nothing is stored and no dialog appears.
        if (!NetworkUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            ToastUtils.show(getContext().getApplicationContext(), R.string.have_no_network);
            return;
        }

        // Kept for onUpdateResult, which performs the switch once the update reports success; the
        // dialog's OK only asks the host to join the room with the new channel.
        pendingPosition = index;
        confirmBean = channelBean;
        ConfirmDialog dialog = ConfirmDialog.newInstance(null);
        dialog.setMessage(getString(R.string.trans_channel_confirm));
        dialog.setOkColor(R.color.green_alert_ok_btn);
        dialog.setCancelColor(R.color.blue_alert_cancel_btn);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOk() {
                dialog.dismiss();
                // A NameNotFoundException from the host is only printed.
                try {
                    ((HelmetChannelActivity) getActivity())
                            .joinChannel(ChatRoomUtils.getInstance().getRoomNum(), channelBean.channel, true, false);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(getFragmentManager(), "CommAlertDialog");
    }

    private void onChannelChosen(int index, ChannelBean channelBean) {
        // Only the creator of a joined chat room goes through the confirm dialog; a member, or a
        // user outside any room, switches directly.
        if (ChatRoomUtils.getInstance().isEnterRoom()) {//判断当前是否在聊天室内
            if (ChatRoomUtils.getInstance().isCreator()) {
                confirmChannelChange(index, channelBean);
            } else {
                selectChannel(index, channelBean);
            }
        } else {
            selectChannel(index, channelBean);
        }
    }

    private void reportChannel(Channel channel) {
        // Ignored after destruction; otherwise tells the host activity about the new channel.
        if (destroyed)
            return;
        ((HelmetChannelActivity) getActivity()).updateChannel(channel, true);
    }

    @Override
    public void onFirstVisible() {
        // The load runs on an IO thread, filling the cache from the application context on first
        // use, and emits exactly one list, possibly empty.
        Observable.create(new ObservableOnSubscribe<List<ChannelBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ChannelBean>> emitter) throws Exception {
                if (!ChannelCache.getInstance().hasChannels()) {
                    ChannelCache.getInstance().loadChannels(getContext().getApplicationContext());
                }

                Map<String, List<Channel>> map = ChannelCache.getInstance().getChannelsByArea();
                // A non-empty list replaces the shown one; an empty list leaves it as is.
                List<ChannelBean> beans = new ArrayList<>();
                if (map.size() > 0) {
                    // Matching here sets selectedLabel for the status line that the subscriber
                    // shows.
                    if (selectedChannel != null) {
                        logger.errorIfDebug("loadDataUserVisible ==" + selectedChannel);
                        findSelectedChannel(map);
                    }

                    // Only the saved region's list becomes rows; names use a 1-based counter, so
                    // the first row gets channel_number formatted with 1.
                    int regionId = AppSettings.getInstance().getChannelRegion(getContext().getApplicationContext());
                    List<Channel> channels = map.get(String.valueOf(regionId));
                    if (channels != null && channels.size() > 0) {
                        int index = 0;
                        for (Channel c : channels) {
                            ChannelBean channelBean = new ChannelBean();
                            channelBean.channelValue = formatFrequency(c.channel_tx);
                            channelBean.channelName = getString(R.string.channel_number, ++index);
                            channelBean.channel = c;
                            beans.add(channelBean);
                            // Marks every row equal to selectedChannel; the subscriber keeps the
                            // last such row as selectedIndex.
                            if (selectedChannel != null && selectedChannel.equals(c)) {
                                channelBean.isSelected = true;
                            }
                        }
                    }
                }
                emitter.onNext(beans);
                emitter.onComplete();
            }
        })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The subscription goes into the disposable group created in onViewReady,
                        // which therefore must run before this.
                        disposables.add(disposable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChannelBean>>() {
                    @Override
                    public void accept(List<ChannelBean> beans) throws Exception {
                        logger.errorIfDebug("loadDataUserVisible =val=" + beans.size());
                        // An empty result keeps the old rows and highlight but still refreshes the
                        // header and label.
                        if (beans.size() > 0) {
                            channelBeans.clear();
                            selectedIndex = -1;
                            channelBeans.addAll(beans);
                            for (int i = 0; i < channelBeans.size(); i++) {
                                if (channelBeans.get(i).isSelected) {
                                    selectedIndex = i;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                        updateHeader();
                        showSelectedLabel();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable val) throws Exception {
                        // A failed load is only logged; the list stays unchanged.
                        logger.errorIfDebug("loadDataUserVisible ==" + val.getMessage());
                    }
                });
    }

    public void onTalkInfoReceived(String errorCode, Channel channel) {
        // A pending switch turns this report into its confirmation: the activity result is set to
        // OK, the old highlight cleared and the pending row highlighted. The label is rebuilt with
        // the default-channel text and the 1-based row, so row index 4 gives that text plus " 5".
        if (pendingIndex != -1 && pendingBean != null) {
            getActivity().setResult(Activity.RESULT_OK);

            if (selectedIndex != -1) {
                ChannelBean oldChannelBean = channelBeans.get(selectedIndex);
                oldChannelBean.isSelected = false;
            }

            pendingBean.isSelected = true;
            selectedIndex = pendingIndex;
            adapter.notifyDataSetChanged();
            selectedLabel = getString(R.string.default_channel) + " " + (selectedIndex + 1);
            selectedChannel = pendingBean.channel;
            showSelectedLabel();
            showChannelTx(pendingBean.channel.channel_tx);
            reportChannel(selectedChannel);

            // Clearing the pending state and setting ready lets the next tap send a command.
            pendingIndex = -1;
            pendingBean = null;
            ready = true;
        } else {
            logger.errorIfDebug("onTalkInfoReceived ==" + channel);
            // With no switch pending, a non-null channel becomes the current one and the list is
            // reloaded so its row is highlighted; a chat room creator also joins the room with it,
            // passing flags false, true instead of the dialog's true, false.
            if (channel != null) {
                selectedChannel = channel;
                showChannelTx(channel.channel_tx);//更新频道信息
                reportChannel(selectedChannel);
                onFirstVisible();

                if (ChatRoomUtils.getInstance().isEnterRoom()) {//判断当前是否在聊天室内
                    if (ChatRoomUtils.getInstance().isCreator()) {
                        try {
                            ((HelmetChannelActivity) getActivity())
                                    .joinChannel(ChatRoomUtils.getInstance().getRoomNum(), channel, false, true);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    public void resetSelection(Channel channel) {
        // Only the highlight is dropped; the new channel is not looked up in channelBeans, so no
        // row is highlighted until a reload.
        selectedChannel = channel;

        if (selectedIndex != -1 && channelBeans != null && channelBeans.size() > 0) {
            ChannelBean oldChannelBean = channelBeans.get(selectedIndex);
            oldChannelBean.isSelected = false;
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
        }
    }

    public void onUpdateResult(boolean success) {
        // On success the switch saved by confirmChannelChange is started through selectChannel,
        // still subject to the ready guard.
        if (success) {
            selectChannel(pendingPosition, confirmBean);
        } else {
            ToastUtils.show(getContext(), R.string.channel_update_fail);
            logger.errorIfDebug("updateChannel fail===");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_channel;
    }

    private ChannelAdapter adapter;//频道列表

    @Override
    public void onItemClick(int position) {
        // Without a connected helmet a tap only shows a toast, and tapping the highlighted row is
        // ignored.
        if (BleManager.getInstance().isConnected()) {
            if (selectedIndex == position) {
                return; //点击了当前已选中频率信息
            }

            if (channelBeans != null && channelBeans.size() > 0) {
                ChannelBean channelBean = channelBeans.get(position);
                logger.errorIfDebug("channelBean ==" + channelBean);
                if (channelBean.channel != null) {
                    onChannelChosen(position, channelBean);//同步判断聊天室信息
                }
            }
        } else {
            ToastUtils.show(getContext(), R.string.helmet_disconnect);
            logger.errorIfDebug("当前没有连接设备====");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2000 is the request code used by the region picker in initObserver; a confirmed pick
        // reloads the list for the new region.
        if (2000 == requestCode && Activity.RESULT_OK == resultCode) {
            onFirstVisible();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData() {
        super.initData();
        Bundle arguments = getArguments();
        if (arguments != null) {
            selectedChannel = (Channel) arguments.getSerializable(PARAM1);
        }
    }

    @Override
    public void onViewReady() {
        // Must run before onFirstVisible and updateHeader, which read regionNames and disposables;
        // it relies on channelList having been found in initListener.
        regionNames = getResources().getStringArray(R.array.regions);
        disposables = new DisposableGroup();

        channelList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChannelAdapter(getContext().getApplicationContext(), channelBeans);
        channelList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initObserver() {
        findView(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), ChooseChannelRegionActivity.class), 2000);
            }
        });
    }

    @Override
    public void initListener() {
        super.initListener();
        // Views are looked up here; onViewReady and updateHeader depend on these fields being set.
        channelList = (RecyclerView) findView(R.id.list);
        currentText = (TextView) findView(R.id.current);
        rangeText = (TextView) findView(R.id.range);
    }
}
