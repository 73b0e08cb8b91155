/*
 * Builds a push-to-talk panel from layout_team_talk and keeps it in step with the shared
 * CallManager. The layout registers itself as a CallManager listener. CallManager then reports
 * recording start, finish and cancel through the RecordListener methods and tracking calls through
 * the TrackerSink methods, which go to EventTracker. Touches on the talk button set the touching
 * flag and go to the TalkViewListener. The touching flag and enableRecord decide whether record
 * callbacks may re-enable the talk button. On detach the layout unregisters from CallManager and
 * drops its TalkViewListener.
 */
package com.zaltarix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltarix.R;

import app.analytics.EventTracker;
import app.analytics.TrackerSink;
import app.call.CallManager;
import app.touch.PressRecordHelper;
import app.util3.TagLogger;

import workout3.WorkoutManager;

public class NewTeamTalkLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, PressRecordHelper.RecordListener, TrackerSink {

    private TagLogger logger = new TagLogger("TeamTalkLayout");

    private ImageView micButton;
    private ImageView cancelButton;
    private TextView statusText;
    private ImageView talkButton;
    private ImageView moreButton;
    private ImageView hintIcon;
    private ImageView loadingIcon;
    private AnimationDrawable loadingAnimation;
    private ProgressBar progressBar;
    private TalkViewListener talkListener;
    /**
     * Holds the remote-audio mute flag: true shows the mic-off icon and mutes all remote audio in
     * CallManager.
     */
    private boolean micOn;
    /**
     * When false, enableTalkButton will not re-enable the talk button, so a busy or music-mode
     * state survives the end of a recording.
     */
    private boolean enableRecord = true;
    /**
     * Set on ACTION_DOWN and cleared when a recording finishes or resetState runs. While it is
     * true, the record callbacks leave the talk button's enabled state alone.
     */
    private boolean touching;
    private int showType;
    private ImageView recordIcon;

    public NewTeamTalkLayout(Context context) {
        this(context, null);
    }


    public NewTeamTalkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void showPressText() {
        progressBar.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setText(R.string.talk_hint);
    }

    private void startRecordDelayed() {
        talkButton.setEnabled(false);
        CallManager.acquire().playInitVoice();
        // Keeps the talk button disabled for 1.5 seconds after the init voice starts, then
        // restores the idle text and button state.
        postDelayed(() -> NewTeamTalkLayout.this.resetState(), 1500);
    }

    private void enableTalkButton() {
        if (enableRecord) {
            talkButton.setEnabled(true);
        }
    }

    private void initViews() {
        // The panel is inflated without attaching it and then added, so it becomes this layout's
        // child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_team_talk, this, false);
        addView(view);
        micButton = (ImageView) view.findViewById(R.id.team_voice_mic);
        cancelButton = (ImageView) view.findViewById(R.id.team_voice_cancel);
        statusText = (TextView) view.findViewById(R.id.team_voice_press);
        talkButton = (ImageView) view.findViewById(R.id.team_voice_talk);
        ImageView team_voice_talk_icon = (ImageView) view.findViewById(R.id.team_voice_talk_icon);
        hintIcon = (ImageView) view.findViewById(R.id.team_voice_hint_icon);
        recordIcon = (ImageView) view.findViewById(R.id.team_voice_record_icon);
        loadingIcon = (ImageView) view.findViewById(R.id.team_voice_loading_icon);
        loadingIcon.setVisibility(GONE);
        moreButton = (ImageView) view.findViewById(R.id.team_voice_more);
        moreButton.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.team_talk_btn_progress);
        bindListeners();
        updateCancelVisibility();
        // The initial mute flag is read from CallManager so the icon matches the current call
        // state.
        micOn = CallManager.acquire().isMuteAllRemoteAudio();
        setMicState(micOn);
        micButton.setVisibility(GONE);

        setBackgroundColor(0);


        setShowType(0);

        // Runs last because it writes to statusText and the talk button, and both must already be
        // found.
        updateRecordState();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        // The registration is undone in onDetachedFromWindow.
        CallManager.acquire().addListener(this);
        micButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Only the talk button takes raw touches; press and release are reported through onTouch.
        talkButton.setOnTouchListener(this);
    }

    private void updateCancelVisibility() {
        if (WorkoutManager.getInstance().getWorkState() != 2 && showType == 0) {
            cancelButton.setVisibility(GONE);
        } else {
            cancelButton.setVisibility(GONE);
        }
    }

    private void resetState() {
        enableTalkButton();
        showPressText();
        // Clears the touching flag so later record callbacks may change the button again.
        touching = false;
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
        statusText.setVisibility(GONE);
        stopLoadingAnimation();
        loadingIcon.setVisibility(GONE);
    }

    private void setLoading(boolean loading) {
        if (loading) {
            statusText.setVisibility(GONE);
            loadingIcon.setVisibility(VISIBLE);
            startLoadingAnimation();
        } else {
            statusText.setVisibility(VISIBLE);
            loadingIcon.setVisibility(GONE);
            stopLoadingAnimation();
        }
    }

    private void startLoadingAnimation() {
        if (loadingAnimation == null) {
            // Cached on first use; the loading icon's background must be an AnimationDrawable or
            // this cast throws.
            loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        }
        loadingAnimation.start();
    }

    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    private void updateRecordState() {
        if (CallManager.acquire().isMusicMode()) {
            // Disabling sets the busy text, and the music-mode hint below then replaces it, so
            // this order is needed.
            setEnableRecord(false);
            recordIcon.setImageResource(R.drawable.team_voice_record_music);
            statusText.setText(R.string.music_mode_hint);
        } else {
            recordIcon.setImageResource(R.drawable.team_voice_record);
            if (CallManager.acquire().hasRemoteTalkers()) {
                // With remote talkers present, only the text changes and enableRecord keeps its
                // earlier value.
                statusText.setText(R.string.talk_channel_is_busy);
            } else {
                setEnableRecord(true);
            }
        }
    }

    @Override
    public void trackStart(long delay, boolean isInit) {
        // Each tracking call passes this layout to EventTracker as the sink.
        EventTracker.logFlag(this, delay, isInit);
    }

    @Override
    public void trackEvent(boolean listenMode, String event) {
        EventTracker.logEvent(this, listenMode, event);
    }

    public void trackEnabled(boolean enable) {
        EventTracker.setDebug(this, enable);
    }

    @Override
    public void setUserId(String userId) {
        EventTracker.setTag(this, userId);
    }

    @Override
    public void flush() {
        EventTracker.startTracking(this);
    }

    @Override
    public void onRecordStart() {
        showProgress();
        // If the user is pressing, the button stays enabled so the ongoing press is not
        // interrupted.
        if (!touching) {
            talkButton.setEnabled(false);
        }
    }

    @Override
    public void onRecordFinish() {
        logger.errorIfDebug("onStopEvent==========");
        if (!touching) {
            // Re-enabling still depends on enableRecord, through enableTalkButton.
            enableTalkButton();
        }
        touching = false;
    }

    @Override
    public void onRecordCancel() {
        logger.errorIfDebug("onShortPress==========");
        // A cancelled record plays the init voice and locks the button until the delayed reset.
        startRecordDelayed();
    }

    @Override
    public void trackDuration(long delay, int talkerCount, int duration) {
        EventTracker.logSession(this, delay, talkerCount, duration);
    }

    @Override
    public void trackPage(String event, boolean visible) {
        EventTracker.setTagWithFlag(this, event, visible);
    }

    @Override
    public void trackCount(long delay, int count) {
        EventTracker.logCount(this, delay, count);
    }

    @Override
    public void trackTime(long time) {
        EventTracker.logDelay(this, time);
    }

    /**
     * 显示初始的状态
     */
    public void showIdleStatus() {
        progressBar.setVisibility(GONE);
        // Hides the progress bar and shows the looping loading icon in place of the status text.
        setLoading(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_voice_mic:
                micOn = !micOn;
                setMicState(micOn);
                // The toggled flag is sent to CallManager as the mute-all-remote-audio setting.
                CallManager.acquire().setMuteAllRemoteAudio(micOn);
                break;
            case R.id.team_voice_more:
                if (talkListener != null) {
                    // The more button only forwards the click; nothing happens unless a
                    // TalkViewListener is set.
                    talkListener.onClick(v);
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CallManager.acquire().removeListener(this);
        talkListener = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        }
        if (talkListener != null) {
            talkListener.onTouchAction(action);
        }
        // Returns false so the button's own touch handling still runs after the action is
        // forwarded.
        return false;
    }

    public void setMicState(boolean mute) {
        if (mute) {
            micButton.setImageResource(R.drawable.team_voice_mic_off);
        } else {
            micButton.setImageResource(R.drawable.team_voice_mic_on);
        }

    }

    public void setEnableRecord(boolean enable) {
        logger.errorIfDebug("setEnableRecord ===" + enable);
        enableRecord = enable;
        if (enableRecord) {
            // In music mode, enabling only records the flag and leaves the button and text
            // unchanged.
            if (!CallManager.acquire().isMusicMode()) {
                talkButton.setEnabled(true);
                statusText.setText(R.string.talk_hint);
                progressBar.setVisibility(GONE);
            }
        } else {
            talkButton.clearFocus();
            talkButton.setEnabled(false);
            progressBar.setVisibility(GONE);
            statusText.setText(R.string.talk_channel_is_busy);
        }
        // Every call ends by hiding the loading icon and showing the status text, whatever the
        // enable value.
        setLoading(false);
    }

    public void setOnTalkViewListener(TalkViewListener listener) {
        this.talkListener = listener;
    }

    public void setShowType(int showType) {
        this.showType = showType;
        // Types 1 and 2 keep the more button and hide cancel; any other value hides the more
        // button and clears its image.
        if (showType == 1 || showType == 2) {
            cancelButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            moreButton.setImageDrawable(null);
        }
    }

    @Override
    public void trackStop() {
        EventTracker.stopTracking(this);
    }

    public interface TalkViewListener {
        void onTouchAction(int action);

        void onClick(View v);
    }
}
