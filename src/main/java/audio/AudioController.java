/*
 * Routes incoming Base64 voice chunks and reports playback state per account. playVoice either
 * hands a chunk to VoicePlayer's queue or starts VoicePlayer's playback with it, appending its
 * decoded bytes to a temporary file. The playback worker calls notifyUIUpdate when it starts on a
 * sender's queue and endPlaying when it stops. Both publish a TeamEvent on the event bus naming
 * playVoiceAccount, with code 6 for success and 5 for failure. All of this state lives in plain
 * fields of the one instance from getInstance.
 */
package audio;

import android.os.Environment;
import android.os.Handler;
import android.util.Base64;

import app.util3.TagLogger;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.TeamEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioController {
    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile AudioController instance;
    private TagLogger log = new TagLogger("AudioController");
    private Handler handler;
    private boolean busy;
    private volatile boolean paused;
    private final static Object lock = new Object();
    private boolean playState = true;
    private String playVoiceAccount;
    private boolean playPending;
    private AtomicBoolean voiceActive = new AtomicBoolean(false);
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null)
                    instance = new AudioController();
            }
        }
        return instance;
    }

    private AudioController() {
    }

    public void playVoice(final String audios,  String account) {
        VoicePlayer player = VoicePlayer.getInstance();
        // Queued when there is no handler, when busy or paused is set, while the recorder is
        // recording, or in mode 1. enqueueAudio then drops the chunk if it came here because of
        // busy or paused.
        if (handler == null || busy || paused || isRecording() || mode == 1) {
            enqueueAudio(audios,  account);
        } else {
            ensureStarted(account);
            player.startPlayer(audios, account);
            saveToFile(audios);
        }
    }

    private File pcmFile;

    /**
     * Appends each decoded Base64 chunk to one file in the app's temporary directory. The stream is opened once
     * and kept open, and write errors are only printed.
     */
    private void saveToFile(String content) {
        // The file and the stream are both created on first use. A new FileOutputStream without
        // append truncates any file left from before, and after that chunks accumulate in arrival
        // order.
        if (pcmFile == null) {
            pcmFile = new File(System.getProperty("java.io.tmpdir"), "voice_test.pcm");
        }
        try {
            if (pcmOutput == null)
                pcmOutput = new FileOutputStream(pcmFile);
            byte[] data = Base64.decode(content, Base64.NO_WRAP);
            pcmOutput.write(data);
            pcmOutput.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    FileOutputStream pcmOutput;

    void endPlaying() {
        log.errorIfDebug( "endPlaying ==" + voicePlaying);
        if (voicePlaying) {
            mode = 2;
            voicePlaying = false;
            throw null;
        }
        log.errorIfDebug("stopPlayerCloseSco stopPlayAction= isScoConnected=" + isScoConnected());
        if (isScoConnected()) {
            mode = 2;
            stopPlayAction();
            // With SCO connected, success is posted only if a sender switch is still pending;
            // without SCO it is posted unconditionally.
            if (playPending) {
                postPlayState(true);
            }
        } else {
            postPlayState(true);
        }
    }

    boolean isScoConnected() {
        return false;
    }

    void stopPlayAction() {
        throw null;
    }

    private int mode = -1;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    public boolean isPlaying() {
        return VoicePlayer.getInstance().isPlaying();
    }

    public boolean isVoiceActive() {
        return voiceActive.get();
    }

    private boolean voicePlaying;

    void notifyUIUpdate(String account) {
        if (voicePlaying) {
            log.errorIfDebug("notifyUIUpdateState ==" +account + ": playVoiceFromAccount="+playVoiceAccount);
            // A repeated call for the account already recorded only flushes a pending flag. A new
            // account is stored and marked pending, and clearPending then at once posts code 5 for
            // it and clears the flag.
            if (playVoiceAccount != null && playVoiceAccount.equals(account)) {
                clearPending();
                return;
            }
            playVoiceAccount = account;
            playPending = true;
            clearPending();
        }
    }

    private void postPlayState(boolean success) {
        log.errorIfDebug("postPlayStateNotify===" + success+": playVoiceFromAccount="+playVoiceAccount);
        playState = success;
        TeamEvent teamEvent = new TeamEvent();
        teamEvent.userAccount = playVoiceAccount;
        teamEvent.code = playState?6:5;
        log.errorIfDebug("postPlayStateNotify ==" + playVoiceAccount + "teamEvent.code=" + teamEvent.code);
        RxBus.get().postObj(teamEvent);
    }

    private void clearPending() {
        if (playPending) {
            playPending = false;
            postPlayState(false);
        }
    }

    public String getPlayVoiceAccount() {
        return playVoiceAccount;
    }

    public void onSessionStart() {
    }

    public void queueKey(String key) {
        VoicePlayer.getInstance().addPendingKey(key);
    }

    public void onModeChanged(int audioMode) {
    }

    public boolean isPaused() {
        return paused;
    }


    /**
     * Same mode check that playVoice uses to queue instead of play; endPlaying moves mode to 2.
     */
    public boolean isPlaybackMode() {
        return mode == 1;
    }

    private void ensureStarted(String playingFrom) {
        if (!voicePlaying) {
            throw null;
        }
    }

    public boolean isRecording() {
        return AudioRecorder.getInstance().isRecording();
    }

    private int lastState = -1;

    boolean isReady() {
        throw null;
    }

    private void enqueueAudio(String msg, String senderId) {
        if (!paused && !busy) {
            VoicePlayer.getInstance().addData(msg, senderId);
        }
    }
}
