/*
 * Single instance, built when the holder class loads, that forwards each call to one
 * AudioTrackProxy. Every caller therefore shares that proxy's sender queues, playing flag and
 * pending keys.
 */
package audio;

public class VoicePlayer {

    public static VoicePlayer getInstance() {
        return Holder.instance;
    }

    private VoicePlayer() {
    }

    public void addData(String msg, String senderId) {
        player.queueData(msg, senderId);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void addPendingKey(String playingFrom) {
        player.addPendingKey(playingFrom);
    }

    public void startPlayer(String msg, String senderId) {
        player.startPlayer(msg, senderId);
    }

    private final AudioTrackProxy player = new AudioTrackProxy();

    private static final class Holder {
        private static VoicePlayer instance = new VoicePlayer();
    }
}
