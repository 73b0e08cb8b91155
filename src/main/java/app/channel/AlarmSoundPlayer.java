/*
 * Plays a bundled alarm clip over and over on its own handler thread, using either MediaPlayer
 * (the path chosen here) or SoundPool. The constructor saves the microphone-mute and speakerphone
 * settings, then turns the mic on and the speaker on, and release puts the saved values back.
 * startAlarm posts message 11, and each message runs playAlarm, which takes transient audio focus
 * and plays the clip once unless a call is active or AudioController is playing or recording. The
 * next play comes from onCompletion or scheduleSkippedPlay for MediaPlayer, and from the handler
 * reposting itself for SoundPool. stopAlarm and resumeAlarm pause and restart this loop, while
 * release ends it.
 */
package app.channel;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import audio.AudioController;

import com.zaltarix.R;

import java.io.IOException;

public class AlarmSoundPlayer implements SoundPool.OnLoadCompleteListener, AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    /**
     * Static, so every instance shares one lock; it orders player use on the handler thread
     * against teardown in release.
     */
    private static final Object LOCK = new Object();
    /**
     * The loaded SoundPool sample; -1 means no sample, and playAlarm checks this together with
     * soundPoolLoaded.
     */
    private int soundId = -1;
    /**
     * Holds the last focus value granted or reported to onAudioFocusChange; -1 means no focus is
     * held, which lets abandonAudioFocus skip the system call.
     */
    private int audioFocusState = -1;//none
    private boolean soundPoolLoaded;
    /**
     * volatile because release writes it on the caller's thread while handleMessage reads it on
     * the handler thread.
     */
    private volatile boolean released;
    /**
     * While true, onCompletion and scheduleSkippedPlay schedule nothing, and onPrepared gives
     * focus back instead of starting playback.
     */
    private boolean stopped;
    private SoundPool soundPool;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    private Context context;
    private final String alarmAssetPath;
    private final AudioManager audioManager;
    private boolean micWasMuted;
    private boolean speakerWasOn;
    private Looper looper;
    /**
     * Picks the backend once in the constructor; the other player field stays null, and the null
     * checks in playAlarm and release depend on that.
     */
    private boolean useMediaPlayer = true; // MediaPlayer vs SoundPool switch

    public AlarmSoundPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE));
        this.alarmAssetPath = "voice/helmet_occur_loss.wav";

        if (audioManager != null) {
            // The current settings are read before they are changed, so release can restore
            // exactly what the device had.
            micWasMuted = audioManager.isMicrophoneMute();
            speakerWasOn = audioManager.isSpeakerphoneOn();
            audioManager.setMicrophoneMute(false);
            audioManager.setSpeakerphoneOn(true);
        }

        startHandlerThread();

        // With MediaPlayer, the next play is scheduled by onCompletion, or by playAlarm when a
        // play is skipped. With SoundPool,
        // handleMessage reposts itself every 550 ms.
        if (useMediaPlayer) {
            initMediaPlayer();
        } else {
            initSoundPool();
        }
    }


    private void initSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();
        // Allows two overlapping plays, so a 550 ms repost can start the clip while the previous
        // play is still sounding.
        builder.setMaxStreams(2);
        AudioAttributes.Builder attrsBuilder = new AudioAttributes.Builder();
        attrsBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
        attrsBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        attrsBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
        AudioAttributes attrs = attrsBuilder.build();
        builder.setAudioAttributes(attrs);

        soundPool = builder.build();
        // Loading is asynchronous; playAlarm plays nothing until onLoadComplete sets
        // soundPoolLoaded.
        soundId = soundPool.load(context, R.raw.helmet_occur_loss, 1);
        soundPool.setOnLoadCompleteListener(this);
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Keeps the CPU awake during playback when the screen is off.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        // prepareAsync leads to onPrepared, which starts playback, and the end of the clip leads
        // to onCompletion, which schedules the next play.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    private void startHandlerThread() {
        HandlerThread ht = new HandlerThread("SkiHelmetAlarmManager");
        ht.start();
        looper = ht.getLooper();
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {

                // Message 11 is the only code handled; any other message is ignored.
                if (msg.what == 11) {
                    // Checked again here, so a message already taken off the queue when release
                    // runs plays nothing.
                    if (!released) {
                        playAlarm();
                        if (!useMediaPlayer) {
                            // SoundPool gives no completion callback here, so the loop goes on by
                            // reposting itself; stopAlarm and release remove the pending post.
                            sendEmptyMessageDelayed(11, 550L);
                        }
                    }
                }
            }
        };
    }

    private void playAlarm() {
        // During a call, or while AudioController plays or records, this play is skipped and focus
        // is dropped. With MediaPlayer, a later play is then scheduled here, since onCompletion
        // will not run.
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            Log.e("SkiHelmetAlarmManager", "addCommands  MODE_IN_CALL ");
            abandonAudioFocus();
            scheduleSkippedPlay();
        } else {
            boolean playing = AudioController.getInstance().isPlaying();
            boolean recording = AudioController.getInstance().isRecording();
            if (playing || recording) {
                abandonAudioFocus();
                scheduleSkippedPlay();
            } else {
                if (useMediaPlayer) {
                    try {
                        synchronized (LOCK) {
                            if (mediaPlayer != null) {
                                // Returns the player to the idle state so a data source can be set
                                // again on every round; setDataSource fails on a player that
                                // already has one.
                                mediaPlayer.reset();
                                // The clip is an asset packed in the APK, so it is passed as a
                                // descriptor with an offset and a length rather than as a path.
                                AssetFileDescriptor afd = context.getAssets().openFd(alarmAssetPath);
                                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                                afd.close();
                                // The result is not checked: onPrepared starts playback whether or
                                // not focus was granted.
                                requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                // Returns at once; onPrepared starts the clip later, or gives
                                // focus back if stopAlarm ran in the meantime.
                                mediaPlayer.prepareAsync();// 异步
                            }
                        }
                    } catch (IOException e) {
                        // After this, no next play is scheduled; the MediaPlayer loop waits until
                        // startAlarm posts again, or resumeAlarm runs after a stop.
                        e.printStackTrace();
                    }
                } else {
                    if (soundPoolLoaded && soundId != -1) {
                        synchronized (LOCK) {
                            if (soundPool != null) {
                                requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                                // Full volume on both channels, priority 0, no loop, normal rate.
                                soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                            }
                        }
                    }
                }
            }
        }
    }

    private void scheduleSkippedPlay() {
        // A local copy, because release may set the field to null from another thread.
        Handler h = handler;
        // Only the MediaPlayer path needs this; SoundPool already reposts in handleMessage, so
        // posting here as well would double its rate.
        if (useMediaPlayer && h != null && !stopped && !released) {
            h.sendEmptyMessageDelayed(11, 550L);
        }
    }

    private void abandonAudioFocus() {
        // With -1 meaning nothing is held, repeated skips, stopAlarm and release make at most one
        // abandon call per grant.
        if (audioFocusState != -1) {
            audioManager.abandonAudioFocus(this);
            audioFocusState = -1;
        }
    }

    private boolean requestAudioFocus(int focus) {
        // Example: two plays in a row while the state is still AUDIOFOCUS_GAIN_TRANSIENT return
        // true with no system call; after onAudioFocusChange stores a loss, the next play asks
        // again.
        if (audioFocusState == focus) {
            return true;
        } else {
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focus);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusState = focus;
                return true;
            } else {
                audioFocusState = -1;
                return false;
            }
        }
    }

    public void startAlarm() {
        // The first play comes after 500 ms. This does not clear stopped; after stopAlarm, use
        // resumeAlarm to restart the loop.
        handler.sendEmptyMessageDelayed(11, 500L);
    }

    public void stopAlarm() {
        if (!stopped) {
            stopped = true;
            abandonAudioFocus();
            // Queued plays are dropped. A clip that is already sounding plays to its end, and
            // onCompletion then schedules nothing because stopped is set.
            handler.removeMessages(11);//没执行的消失
        }

    }

    public void release() {
        if (audioManager != null) {
            audioManager.setMicrophoneMute(micWasMuted);
            audioManager.setSpeakerphoneOn(speakerWasOn);
        }
        // Set before the messages are removed, so a message that has already been taken off the
        // queue skips playAlarm.
        released = true;
        abandonAudioFocus();
        if (handler != null) {
            handler.removeMessages(11);
            handler = null;
        }
        if (looper != null) {
            // Lets messages that are already due run, then ends the thread; released keeps those
            // messages from playing.
            looper.quitSafely();
            looper = null;
        }
        // The players are torn down under LOCK, and playAlarm and onPrepared test for null inside
        // the same lock, so neither touches a released player.
        synchronized (LOCK) {

            if (soundPool != null) {
                soundPool.release();
                soundPool.setOnLoadCompleteListener((SoundPool.OnLoadCompleteListener)null);
                soundPool = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        stopped = false;
        soundPoolLoaded = false;
        this.soundId = -1;
    }

    public void resumeAlarm() {
        if(stopped){
            stopped = false;
            // Posts with no delay, unlike the 500 ms used by startAlarm.
            handler.sendEmptyMessage(11);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Stores the raw change value, for example a loss, so it no longer equals the requested
        // gain and the next requestAudioFocus asks the system again.
        audioFocusState = focusChange;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Leaves a 150 ms gap between the end of one clip and the next play; schedules nothing
        // after stopAlarm, or after release has set the handler to null.
        if (handler != null && !stopped) {
            handler.sendEmptyMessageDelayed(11, 150L);
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        soundPoolLoaded = true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (LOCK) {
            // If stopAlarm ran while the player was preparing, playback does not start and the
            // focus taken in playAlarm is given back.
            if (mediaPlayer != null && !stopped) {
                mediaPlayer.start();
            } else {
                abandonAudioFocus();
            }

        }

    }

}
