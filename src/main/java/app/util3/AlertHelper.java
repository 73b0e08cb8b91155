/*
 * Plays the default alarm ringtone while enabled and stops it when disabled; the held Ringtone
 * marks whether one is playing.
 */
package app.util3;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/** The SOS alarm sound: the phone's alarm tone plays while enabled. */
public class AlertHelper {
    private final Context context;
    private Ringtone ringtone;

    public AlertHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setEnabled(boolean enabled) {
        // Enabling again while playing starts nothing. If no ringtone is available, the field
        // stays null so the next enable tries again.
        if (enabled && ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            if (ringtone != null) ringtone.play();
        } else if (!enabled && ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}
