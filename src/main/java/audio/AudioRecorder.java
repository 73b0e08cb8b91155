/*
 * Single instance, built when the holder class first loads, whose isRecording forwards to its own
 * AudioRecordProxy.
 */
package audio;

public class AudioRecorder {

    public static AudioRecorder getInstance() {
        return Holder.instance;
    }

    boolean isRecording() {
        return recorder.isRecording();
    }

    private AudioRecorder() {

    }

    private final AudioRecordProxy recorder = new AudioRecordProxy();

    private static final class Holder {
        private static AudioRecorder instance = new AudioRecorder();
    }
}
