/*
 * Requests and abandons transient audio focus on the voice-call stream through AudioManager, with
 * the shared instance as the focus listener; focus changes are only logged.
 */
package audio;

import android.content.Context;
import android.media.AudioManager;

import app.util3.TagLogger;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private static AudioFocusManager instance;
    private TagLogger log = new TagLogger("AudioFocusManager");


    public static AudioFocusManager getInstance() {
        if (instance == null) {
            instance = new AudioFocusManager();
        }
        return instance;
    }

    private AudioFocusManager() {
    }

    public int abandonFocus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Abandoning needs the same listener object the request used, which the single instance
        // supplies.
        return am.abandonAudioFocus(this);
    }

    public int requestFocus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns AudioManager's request result, such as AUDIOFOCUS_REQUEST_GRANTED, to the
        // caller.
        return am.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        log.infoIfDebug("onAudioFocusChange ==focusChange=" + focusChange);

    }
}
