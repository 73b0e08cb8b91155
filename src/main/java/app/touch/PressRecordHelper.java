/*
 * Turns press and release events into talk control on CallManager. A press starts recording and
 * schedules pressRunnable 200 ms later on the given Handler. A release is either a short tap or
 * mutes talk. handleTouch drops events while the call is idle and plays a reject voice in music
 * mode. The RecordListener is held weakly and is told of start, cancel and finish.
 */
package app.touch;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.call.CallManager;

import app.util3.DebugLog;

import java.lang.ref.WeakReference;

public class PressRecordHelper {

    private final Handler handler;
    /**
     * Held weakly, so the listener must be kept alive elsewhere or its callbacks stop once it is
     * collected.
     */
    private WeakReference<RecordListener> listener;
    private long pressTime;
    private boolean pressed;

    private final Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {

            DebugLog.logError("touchRunnable ===" + pressed);
            // A press still held after the delay unmutes talk; otherwise the init voice plays.
            if (pressed) {
                CallManager.acquire().setMuteTalk(false);
            } else {
                CallManager.acquire().playInitVoice();
            }

        }
    };

    public PressRecordHelper(Handler handler) {
        this.handler = handler;
    }

    private void onPress() {
        // While isRtcActive is true the press is ignored: pressed stays false and no runnable is
        // scheduled.
        if (CallManager.acquire().isRtcActive()) {
            DebugLog.logError("motionAction 当前正在录音====");
            return;
        }
        pressed = true;

        if (listener != null) {
            RecordListener recordListener = listener.get();
            if (recordListener != null) {
                recordListener.onRecordStart();
            }
        }
        pressTime = SystemClock.elapsedRealtime();
        handler.postDelayed(pressRunnable, 200);
    }

    private void onRelease() {
        pressed = false;

        // a release within 199 ms of the press counts as a short tap
        boolean first = SystemClock.elapsedRealtime() - pressTime < 199;
        // Example: a press at 1000 ms and a release at 1150 ms give 150 < 199, so the runnable is
        // removed before it would fire at 1200 and the listener gets onRecordCancel.
        if (first) {
            if (handler != null) {
                handler.removeCallbacks(pressRunnable);
            }

            CallManager.acquire().playInitVoice();
            if (listener != null) {
                RecordListener recordListener = listener.get();
                if (recordListener != null) {
                    recordListener.onRecordCancel();
                }
            }
        }
        // After a tap, talk is muted only if RTC is active. After a longer press (for example, a
        // release at 1300 ms), the runnable has already unmuted talk, so it is muted here.
        if (CallManager.acquire().isRtcActive()) {
            CallManager.acquire().setMuteTalk(true);
        } else {
            if (!first) {
                CallManager.acquire().setMuteTalk(true);
            }
        }
        // onRecordFinish fires on every release, so a tap delivers onRecordCancel followed by
        // onRecordFinish.
        if (listener != null) {
            RecordListener recordListener = listener.get();
            if (recordListener != null) {
                recordListener.onRecordFinish();
            }
        }
    }


    public void handleTouch(int motionAction) {
        if (CallManager.acquire().isIdle()) {
            return;
        }
        if (CallManager.acquire().isMusicMode()) {
            CallManager.acquire().playRejectVoice();
            return;
        }

        switch (motionAction){
            case MotionEvent.ACTION_DOWN:{
                onPress();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                onRelease();
                break;
            }
            }
    }


    /**
     * The helmet's or remote's talk button (FunService.onTalkEvent): 1 while held, 0 on release,
     * handled as a press and release on the talk button.
     */
    public void setTalkState(int state) {
        // Any state other than 1 is treated as a release.
        handleTouch(state == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
    }

    public void clearListener() {
        if (listener != null) {
            listener.clear();
            listener = null;
        }
    }

    public void setListener(RecordListener listener) {
        // The previous reference is cleared first, so only the newest listener gets callbacks.
        clearListener();
        this.listener = new WeakReference<>(listener);
    }


    public interface RecordListener {

        void onRecordStart();
        void onRecordFinish();
        void onRecordCancel();
    }


}
