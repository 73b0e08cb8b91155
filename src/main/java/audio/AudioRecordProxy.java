/*
 * Holds the recording flag that AudioRecorder.isRecording reads, and builds a Speex encoder when
 * constructed.
 */
package audio;

import app.util3.TagLogger;

public class AudioRecordProxy  {
    boolean recording;
    private TagLogger log = new TagLogger("AudioRecordProxy");

    private boolean ready = true;
    private int state = -1;
    private final SpeexEncoder speexEncoder = new SpeexEncoder();

    private final static Object lock = new Object();

    AudioRecordProxy() {
    }

    boolean isRecording() {
        return recording;
    }
}
