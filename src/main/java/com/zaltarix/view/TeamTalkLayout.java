/*
 * Builds the same push-to-talk panel from layout_team_talk but drives AudioController instead of a
 * call manager. The mute toggle and talk button touches go straight to AudioController. Callers
 * switch the panel between idle and busy with setEnableRecord and choose which side button shows
 * with setShowType.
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

import app.util3.TagLogger;

import audio.AudioController;

import workout3.WorkoutManager;

public class TeamTalkLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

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
    /**
     * Holds AudioController's paused flag: true shows the mic-off icon and pauses audio.
     */
    private boolean micOn;
    private boolean touching;
    private int showType;

    public TeamTalkLayout(Context context) {
        this(context, null);
    }

    private boolean enableRecord = true;

    public TeamTalkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated without attaching and then added, so the panel becomes this layout's single
        // child.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_team_talk, this, false);
        addView(view);
        micButton = (ImageView) view.findViewById(R.id.team_voice_mic);
        cancelButton = (ImageView) view.findViewById(R.id.team_voice_cancel);
        statusText = (TextView) view.findViewById(R.id.team_voice_press);
        talkButton = (ImageView) view.findViewById(R.id.team_voice_talk);
        ImageView team_voice_talk_icon = (ImageView) view.findViewById(R.id.team_voice_talk_icon);
        hintIcon = (ImageView) view.findViewById(R.id.team_voice_hint_icon);
        loadingIcon = (ImageView) view.findViewById(R.id.team_voice_loading_icon);
        loadingIcon.setVisibility(GONE);
        moreButton = (ImageView) view.findViewById(R.id.team_voice_more);
        moreButton.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.team_talk_btn_progress);

        bindListeners();
        updateCancelVisibility();
        // The initial state is read from AudioController so the icon matches the current pause
        // state.
        micOn = AudioController.getInstance().isPaused();
        setMicState(micOn);
        // A background colour of 0 makes the container transparent.
        setBackgroundColor(0);

        setShowType(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindListeners() {
        micButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The talk button reports raw touches rather than clicks, so press and release both reach
        // onTouch.
        talkButton.setOnTouchListener(this);
    }

    private void updateCancelVisibility() {
        if (WorkoutManager.getInstance().getWorkState() != 2 && showType == 0) {
            cancelButton.setVisibility(GONE);
        } else {
            cancelButton.setVisibility(GONE);
        }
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_voice_mic:
                micOn = !micOn;
                setMicState(micOn);
                // The toggled flag is passed to AudioController as its paused state.
                AudioController.getInstance().setPaused(micOn);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        }
        // Every touch action, not only down and up, goes to AudioController.
        AudioController.getInstance().onModeChanged(action);
        // Returns false so the button's own touch handling still runs.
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
        // Unlike the call-based panel, enabling here does not check for music mode; it always
        // enables the button and shows the talk hint.
        if (enableRecord) {
            talkButton.setEnabled(true);
            statusText.setText(R.string.talk_hint);
            progressBar.setVisibility(GONE);
        } else {
            talkButton.clearFocus();
            talkButton.setEnabled(false);
            progressBar.setVisibility(GONE);
            statusText.setText(R.string.talk_channel_is_busy);
        }
        // Every call ends by hiding the loading icon and showing the status text.
        setLoading(false);
    }

    public void setOnViewClickListener(ViewClickListener listener) {
    }

    public void setShowType(int showType) {
        this.showType = showType;
        // Types 1 and 2 hide the cancel button; any other value hides the more button and clears
        // its image.
        if (showType == 1 || showType == 2) {
            cancelButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            moreButton.setImageDrawable(null);
        }
    }

    public interface ViewClickListener {
    }
}
