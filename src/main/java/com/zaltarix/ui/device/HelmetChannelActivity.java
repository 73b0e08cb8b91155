/*
 * Shows the helmet intercom screen: a two-page pager (channel page at index 0, voice page at index
 * 1) under a tab strip with a sliding indicator, plus a header with the current frequency and a
 * status line. The current channel comes from the helmet device model in init unless already set,
 * and updateChannel replaces it later; the header arrow and its popup only apply when transmit and
 * receive frequencies differ. Talk info from the device status listener goes to the channel page,
 * or once to the voice page after switchToChannel with enable false. joinChannel posts the room
 * and channel to the server on an io thread, hands the returned channel to the chat room helper
 * when a room is entered, and reports the result to whichever page asked. initData uses views
 * bound in initViews, so it needs them bound first.
 */
package com.zaltarix.ui.device;

import androidx.fragment.app.FragmentPagerAdapter;
import app.rx3.DisposableGroup;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.account.UserProfileManager;
import app.account.UserSession;

import app.net.ApiCallBuilder;

import app.ble.BleManager;

import channel.ChannelFragment;
import channel.VoiceFragment;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.Channel;
import com.zaltarix.data.DeviceModel;
import com.zaltarix.http.talk.model.ChatRoomSession;
import com.zaltarix.ui.base.BaseActivity;
import com.netease.chatroom.ChatRoomUtils;

import app.channel.ChannelCache;
import app.channel.DeviceManager;
import app.channel.DeviceStatusListener;

import app.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import api.ApiClient;

import request.ApiRequest;

import response.ApiResponse;

import app.util3.AndroidUtils;
import app.util3.ImageUtils;
import app.util3.LocaleUtils;
import app.util3.TagLogger;

public class HelmetChannelActivity extends BaseActivity {
    private TagLogger logger = new TagLogger(HelmetChannelActivity.class.getSimpleName());
    private ViewPager viewPager;
    private TextView tabSecond;
    private TextView tabFirst;
    private View tabIndicator;
    /**
     * Left offset in pixels of the indicator when page 0 is fully shown; set by
     * adjustIndicatorWidth and added to every scroll translation.
     */
    private int indicatorBaseX; // 指示器初始位置
    /**
     * Pixels the indicator moves per whole page, equal to half the screen width.
     */
    private int indicatorStep; // 距离步距
    private ImageView logoImage;
    private TextView statusText;
    private TextView freqText;
    /**
     * Pages served by the adapter by index, filled once by setupPager: channel page first, voice
     * page second.
     */
    private List<Fragment> fragments = new ArrayList<>(2);
    private ChannelFragment channelFragment;
    private VoiceFragment voiceFragment;
    private LinearLayout channelInfoLayout;
    private ImageView arrowIcon;
    private PopupWindow channelPopup;
    private TextView popupTxFreqText;
    private TextView popupRxFreqText;
    private TextView popupTxSubText;
    private TextView popupRxSubText;
    /**
     * Starts at -1 so the first selectTab(0) is not skipped by the equality guard in selectTab.
     */
    private int selectedTab = -1;
    private Channel channel;
    private ApiCallBuilder channelRepository;
    private LoadingDialog loadingDialog;
    /**
     * Every message, whatever its code, closes the loading dialog; showLoadingTimed uses it for
     * the delayed dismiss, and onDestroy clears and nulls it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@androidx.annotation.NonNull Message msg) {
            dismissLoading();
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_helmet_channel;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void init() {
        super.init();
        // Only fills the channel when nothing set it earlier; with no helmet device it stays null,
        // which hides the arrow and skips the frequency text in initData.
        if (channel == null) {
            DeviceModel helmetModel = DeviceManager.getInstance().getHelmetDevice();
            if (helmetModel != null) {
                channel = helmetModel.freq;
            }
        }
    }

    @Override
    public void initViews() {
        viewPager = findView(R.id.viewpager);
        tabSecond = findView(R.id.tab_second);
        tabFirst = findView(R.id.tab_first);
        tabIndicator = findView(R.id.tab_indicator);
        logoImage = findView(R.id.iv_logo);
        statusText = findView(R.id.tv_safe_status);
        freqText = findView(R.id.tv_fre_value);
        // loadBitmap can return null, in which case the drawable resource is set directly instead.
        Bitmap defaultLogo = ImageUtils.loadBitmap(R.drawable.ic_app_logo, getApplicationContext());
        if (defaultLogo != null) {
            logoImage.setImageBitmap(defaultLogo);
        } else {
            logoImage.setImageResource(R.drawable.ic_app_logo);
        }
        channelInfoLayout = findView(R.id.layout_current_channel);
        arrowIcon = findView(R.id.iv_arrow);
        // Runs after arrowIcon is bound and after init chose the channel, so the arrow matches the
        // starting channel.
        updateArrowVisibility();
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Pushes the toolbar below the status bar, needed because this screen is full screen.
        applyToolbarInset(toolbar);
    }

    @Override
    public void initListeners() {
        // Registered here and removed in onDestroy, so talk info only reaches this screen while it
        // exists.
        DeviceManager.getInstance().addStatusListener(channelListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips setCurrentItem when the tab is already current; the page change listener
                // then updates the highlight.
                if (selectedTab != 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        tabSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        channelInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to expand when there is no channel or transmit equals receive; this is
                // the same rule that hides the arrow in updateArrowVisibility.
                if (channel == null || channel.channel_tx.equals(channel.channel_rx)) {
                    return;
                }
                // Arrow turns to 180 degrees while the popup is open; the dismiss listener below
                // turns it back to 0.
                arrowIcon.animate().setDuration(200).rotation(180);
                showChannelPopup();
            }
        });
    }

    /**
     * 显示当前频道信息Popup
     */
    @SuppressLint("InflateParams")
    private void showChannelPopup() {
        // The popup and its views are built once and reused; the text fields below are refreshed
        // on every show so they reflect the latest channel.
        if (channelPopup == null) {
            channelPopup = new PopupWindow(this);
            View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_channel_view, null);
            popupTxFreqText = popupView.findViewById(R.id.tv_pop_fre_yc);
            popupRxFreqText = popupView.findViewById(R.id.tv_pop_fre_jc);
            popupTxSubText = popupView.findViewById(R.id.tv_pop_subAudio_yc);
            popupRxSubText = popupView.findViewById(R.id.tv_pop_subAudio_jc);
            channelPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            channelPopup.setClippingEnabled(true);
            channelPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            channelPopup.setContentView(popupView);
            // Focusable plus outside-touchable with a background lets a tap outside close the
            // popup, which fires the dismiss listener and resets the arrow.
            channelPopup.setFocusable(true);
            channelPopup.setOutsideTouchable(true);
            Drawable bg = ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_channel_popup);
            channelPopup.setBackgroundDrawable(bg);
            channelPopup.setElevation(10);
            channelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowIcon.animate().setDuration(200).rotation(0);
                }
            });
        }
        if (channel != null) {
            popupTxFreqText.setText(formatFrequency(channel.channel_tx));
            popupRxFreqText.setText(formatFrequency(channel.channel_rx));
            popupTxSubText.setText(formatSubAudio(channel.sub_audio_tx));
            popupRxSubText.setText(formatSubAudio(channel.sub_audio_rx));
        }
        channelPopup.showAsDropDown(channelInfoLayout);
    }

    /**
     * Returns the code unchanged; kept as the one place where sub-audio display text is formed.
     */
    private String formatSubAudio(String subAudio) {
        return subAudio;
    }

    /**
     * Appends the unit, so "438.500" becomes "438.500 MHz"; used for both the header and the
     * popup.
     */
    private String formatFrequency(String freq) {
        return freq + " MHz";
    }

    @Override
    public void initData() {
        // 修正Tab指示器宽度
        adjustIndicatorWidth();
        // Indicator sizes must be set before the pager reports scrolls; selectTab(0) then
        // highlights the first tab for the starting page.
        setupPager();
        selectTab(0);
        if (channel != null) {
            setFrequencyText(channel.channel_tx);
        }
    }

    /**
     * 调整指示标宽度
     */
    private void adjustIndicatorWidth() {
        int screenW = AndroidUtils.getScreenWidth(getApplicationContext());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIndicator.getLayoutParams();
        // Integer divisions with truncation: on a 1080-pixel screen the half is 540, the width
        // 270, the base offset 135 and the step 540, so the 270-wide bar sits centred in each half
        // (135 to 405 on page 0).
        params.width = (int) ((screenW / 2) / 2 + 0.5f);
        indicatorBaseX = (int) ((screenW / 2) / 4 + 0.5f);
        indicatorStep = (int) (((screenW / 2) + 0.5f));
        tabIndicator.setLayoutParams(params);
    }

    private void setupPager() {
        // The adapter reads the fragments list live, so both pages are added before setAdapter.
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(getSupportFragmentManager());
        // Receives the current channel, which may still be null here.
        channelFragment = ChannelFragment.newInstance(channel);
        fragments.add(channelFragment);
        voiceFragment = new VoiceFragment();
        fragments.add(voiceFragment);
        viewPager.setAdapter(adapter);
        // With two pages, this keeps neither page from being torn down when it scrolls off screen,
        // so both fragment fields stay usable for callbacks.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Pager
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Tracks the swipe continuously: with base 135 and step 540, position 0 at offset 0.5
            // gives 405, and position 1 at offset 0 gives 675.
            float tranX = indicatorBaseX + (indicatorStep) * (position + positionOffset);
            tabIndicator.setTranslationX(tranX);
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step with swipes as well as tab clicks.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Serves pages straight from the fragments list, so count and order follow that list.
     */
    private final class ChannelPagerAdapter extends FragmentPagerAdapter {
        ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * A repeat of the current position does nothing; otherwise both tabs are cleared and only tab
     * 0 or 1 is marked, so any other position leaves none selected.
     */
    private void selectTab(int newPosition) {
        if (selectedTab != newPosition) {
            selectedTab = newPosition;
            clearTabSelection();
            switch (selectedTab) {
                case 0:
                    tabFirst.setSelected(true);
                    break;
                case 1:
                    tabSecond.setSelected(true);
                    break;
            }
        }
    }

    private void clearTabSelection() {
        tabSecond.setSelected(false);
        tabFirst.setSelected(false);
    }

    /**
     * 设置头盔状态
     */
    public void setStatusText(String status) {
        // Does nothing before the view is bound; an empty or null status shows the default linked
        // text instead.
        if (statusText != null) {
            if (!TextUtils.isEmpty(status)) {
                statusText.setText(status);
            } else {
                statusText.setText(getString(R.string.temp_text_linked));
            }
        }
    }

    /**
     * 设置频率
     */
    public void setFrequencyText(String fre) {
        // Formats with the unit before display, e.g. "438.500" shows as "438.500 MHz".
        fre = formatFrequency(fre);
        freqText.setText(fre);
    }

    /**
     * One-shot routing flag read by channelListener; false sends the next talk info to the voice
     * page and is then reset to true.
     */
    private boolean channelSyncEnabled = true; // 为 true 时对讲信息交给频道页

    /**
     * The flag is set before the command goes out so the talk info answering it is routed to the
     * right page.
     */
    public void switchToChannel(String channelCommand, boolean enable) {
        channelSyncEnabled = enable;
        BleManager.getInstance().sendCommand(channelCommand);
    }

    private final DeviceStatusListener.DeviceStatusAdapter channelListener = new DeviceStatusListener.DeviceStatusAdapter() {
        @Override
        public void onTalkInfo(String roomId, Channel selectedChannel) {
            // Default path sends room and channel to the channel page; the other path sends only
            // the room id to the voice page.
            if (channelSyncEnabled) {
                if (channelFragment != null) {
                    channelFragment.onTalkInfoReceived(roomId, selectedChannel);
                }
            } else {
                // Reset here so only a single talk-info event goes to the voice page after
                // switchToChannel with enable false.
                channelSyncEnabled = true; // 恢复默认
                if (voiceFragment != null) {
                    voiceFragment.onTalkInfoReceived(roomId);
                }
            }
        }
    };

    /**
     * Builds the request builder on first use and reuses it for later joins.
     */
    private void ensureRepository() {
        if (channelRepository == null) {
            channelRepository = new ApiCallBuilder(ApiClient.getInstance());
        }
    }

    /**
     * 加入语音对讲
     */
    public void joinChannel(final String roomId, final Channel channel, final boolean selected, boolean noTalk) throws PackageManager.NameNotFoundException {
        ensureRepository();
        // The inherited disposable group is created here if absent, since doOnSubscribe adds the
        // request to it.
        if (disposables == null) {
            disposables = new DisposableGroup();
        }
        // Prefers the profile network token and falls back to the session token when it is empty.
        String token = UserProfileManager.getInstance().getNetToken();
        if (TextUtils.isEmpty(token)) {
            token = UserSession.getInstance().getToken();
        }
        String channel_rx = channel.channel_rx;
        String channel_tx = channel.channel_tx;
        String sub_audio_tx = channel.sub_audio_tx;
        String sub_audio_rx = channel.sub_audio_rx;
        String language = LocaleUtils.getCurrentLanguage(SkiApplication.instance);
        String app_version = AndroidUtils.getAppVersionName(SkiApplication.instance);
        ApiRequest req = channelRepository.build();
        req.setRoomId(roomId).setChannelRx(channel_rx).setChannelTx(channel_tx).setSubAudioTx(sub_audio_tx)
        .setSubAudioRx(sub_audio_rx).setLanguage(language).setAppVersion(app_version).setToken(token);
        // doOnSubscribe sits below subscribeOn, so it runs on the calling thread as the request is
        // subscribed, before the network call moves to the io thread; mapping runs on io and
        // results come back on the main thread.
        req.execute().subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                disposables.add(disposable);
                showLoading(true);
            }
        }).map(new Function<ApiResponse<ChatRoomSession>, Integer>() {
            @Override
            public Integer apply(ApiResponse<ChatRoomSession> response) throws Exception {
                // Stays -1 unless the response code is 0 and it carries data, so a null or failed
                // response maps to -1.
                int errCode = -1;
                logger.errorIfDebug("resp ===" + response);
                if (response != null && response.getCode() == 0) {
                    ChatRoomSession chatRoomSession = response.getData();
                    if (chatRoomSession != null) {
                        // A fresh channel built from server data; it shadows the method parameter
                        // of the same name.
                        Channel channel = new Channel();
                        channel.channel_tx = chatRoomSession.getChannel_tx();
                        channel.channel_rx = chatRoomSession.getChannel_rx();
                        channel.sub_audio_tx = chatRoomSession.getSub_audio_tx();
                        channel.sub_audio_rx = chatRoomSession.getSub_audio_rx();
                        // Area codes are loaded once on demand and then read from the cache for
                        // both directions.
                        if (!ChannelCache.getInstance().hasAreaCodes()) {
                            ChannelCache.getInstance().loadAreaCodes(SkiApplication.instance);
                        }
                        Map<String, String> areaCodeMap = ChannelCache.getInstance().getAreaCodes();
                        // Looks up the transmit sub-audio code; a missing or empty entry leaves
                        // sub_tx_value as the Channel default.
                        String sub_tx_value = areaCodeMap.get(channel.sub_audio_tx);
                        if (!TextUtils.isEmpty(sub_tx_value)) {
                            channel.sub_tx_value = sub_tx_value;
                        }
                        String sub_rx_value = areaCodeMap.get(channel.sub_audio_rx);
                        if (!TextUtils.isEmpty(sub_rx_value)) {
                            channel.sub_rx_value = sub_rx_value;
                        }
                        // The server channel is pushed to the chat room helper only when a room is
                        // already entered.
                        if (ChatRoomUtils.getInstance().isEnterRoom()) {
                            ChatRoomUtils.getInstance().setChannel(channel);
                        }
                        errCode = 0;
                    }
                }
                return errCode;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer status) throws Exception {
                // Drops the result after the activity is destroyed, so no dialog or fragment is
                // touched then.
                if (destroyed) return;
                // 关闭Loading
                dismissLoading();
                // With noTalk set, a completed request only closes the loading dialog; the error
                // path below reports false regardless of noTalk.
                if (!noTalk) {
                    if (status == 0) {
                        setVoiceEnabled(true, selected);
                    } else {
                        setVoiceEnabled(false, selected);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (destroyed) return;
                // 关闭Loading
                dismissLoading();
                setVoiceEnabled(false, selected);
            }
        }
        );
    }

    /**
     * 通知页面使能结果
     */
    private void setVoiceEnabled(boolean enabled, boolean selected) {
        // selected picks the receiver: true reports to the channel page, false to the voice page.
        if (selected) {
            channelFragment.onUpdateResult(enabled);
        } else {
            voiceFragment.updateEnabled(enabled);
        }
    }

    private void dismissLoading() {
        // Nulled after dismiss so later calls, including the handler's, are no-ops.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showLoading(boolean canCancel) {
        // Closes any earlier dialog first, so at most one loading dialog is shown.
        dismissLoading();
        loadingDialog = LoadingDialog.newInstance(null);
        loadingDialog.setCancelable(canCancel);
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }

    public void showLoadingTimed() {
        // uiHandler is null after onDestroy, so no dialog is shown then; the dialog cannot be
        // cancelled and closes when the handler message arrives.
        if (uiHandler != null) {
            showLoading(false);
            uiHandler.sendEmptyMessageDelayed(100, 1500); // 1.5秒后消失
        }
    }

    /**
     * noTalk chooses the page: true updates the voice page, false resets the channel page's
     * selection; the arrow is refreshed either way.
     */
    public void updateChannel(Channel channel, boolean noTalk) {
        this.channel = channel;
        updateArrowVisibility();
        if (noTalk) {
            if (voiceFragment != null) {
                voiceFragment.updateChannel(channel);
            }
        } else {
            if (channelFragment != null) {
                channelFragment.resetSelection(channel);
            }
        }
    }

    private void updateArrowVisibility() {
        // Arrow shows only for a split channel whose transmit and receive frequencies differ.
        if (channel == null || channel.channel_tx.equals(channel.channel_rx)) {
            arrowIcon.setVisibility(View.GONE);
        } else {
            arrowIcon.setVisibility(View.VISIBLE);
        }
    }

    private void applyToolbarInset(Toolbar toolbar) {
        // Transparent background over the full-screen layout, with a top margin equal to the
        // status bar height so the toolbar clears it.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        int statusBarHeight = AndroidUtils.getStatusBarHeightOrDefault(getApplicationContext());
        marginLayoutParams.topMargin = statusBarHeight;
        toolbar.setLayoutParams(marginLayoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed dismiss; nulling the handler makes later showLoadingTimed calls
        // do nothing.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        DeviceManager.getInstance().removeStatusListener(channelListener);
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (logoImage != null) {
            logoImage.setImageDrawable(null);
        }
    }
}
