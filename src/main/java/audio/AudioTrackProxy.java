/*
 * Plays queued Base64 Speex voice chunks, grouped by sender, as 8 kHz mono 16-bit PCM on an
 * AudioTrack. startPlayer queues a chunk and, if nothing is playing, sets playing, starts a
 * handler thread, loads the silence data and submits a PlaybackTask to the thread pool; queueData
 * only queues. The task scans the sender queues, decodes each chunk in 20-byte frames and fills
 * gaps with silence. It uses the keys from addPendingKey and a delayed handler message 100 to
 * decide how long to wait for a sender's next chunk. queueLock guards the keys and the timeout
 * handling.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.business.recorder.AudioSampleRate;

import app.util3.TagLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class AudioTrackProxy {
        /**
         * Raw bytes of a bundled resource, written to the track whenever a sender's queue is
         * empty. It stays null if the resource read returns nothing, and silence writes are then
         * skipped.
         */
        private byte[] silence;

        /**
         * Sender keys added by addPendingKey while playing; a sender listed here is waited on only
         * briefly instead of through the 3-second timeout. Guarded by queueLock.
         */
        private List<String> activeKeys;


    private AudioTrack voiceCallTrack;
    private AudioTrack musicTrack;
    private TagLogger log = new TagLogger("AudioTrackProxy");
    private SpeexDecoder decoder;
    /**
     * One FIFO of Base64 chunks per sender key, created on that sender's first chunk.
     */
    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> queues = new
            ConcurrentHashMap<>(2);
    private Looper looper;

    private final ReentrantLock queueLock = new ReentrantLock();
    private Condition queueReady = queueLock.newCondition();
    /**
     * Set by the handler thread when message 100 arrives, and read by the playback task to end a
     * 3-second wait.
     */
    private final AtomicBoolean messageReceived = new AtomicBoolean(false);

    private Handler handler;

    private volatile boolean playing;
    private boolean hasPending;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private void clearActiveKeys() {
        // Same lock as addPendingKey and the playback task's key check.
        queueLock.lock();
        try {
            if (activeKeys != null)
                activeKeys.clear();
        } finally {
            queueLock.unlock();
        }
    }

    private void startPlayback() {
        // playing also guards against a second task: later calls while a task runs only leave
        // their chunk in the queue.
        if (!playing) {
            playing = true;
            initHandler();
            loadSilence();
            executor.submit(new PlaybackTask(AudioController.getInstance()
                    .isReady()));
        }
    }


    private int getMinBufferSize() {
        // Minimum buffer for 8000 Hz mono 16-bit PCM; both tracks use exactly this size.
        return AudioTrack.getMinBufferSize(AudioSampleRate.HZ_8000.getRate(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    private void createTrack(boolean headset) {
        int ret = getMinBufferSize();
        // The voice-call track and the music track are each created once and reused by later
        // tasks.
        if (headset) {
            if (voiceCallTrack == null) {
                voiceCallTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, AudioSampleRate.HZ_8000.getRate(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, ret, AudioTrack.MODE_STREAM);
            }
        } else {
            if (musicTrack == null) {
                musicTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AudioSampleRate.HZ_8000.getRate(), AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, ret, AudioTrack.MODE_STREAM);
            }
        }
    }

    private void initHandler() {
        if (handler == null) {
            // A single looper thread serves the delayed timeout messages for every task.
            HandlerThread thread = new HandlerThread("Playing");
            thread.start();
            looper = thread.getLooper();
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            // Sets the flag under queueLock so the playback task sees it at its
                            // locked check.
                            queueLock.lock();
                            try {
                                messageReceived.set(true);
                            } finally {
                                queueLock.unlock();
                            }
                            return;
                        default:
                            return;
                    }
                }
            };
        }
    }

    private void addQueueItem(String message, String senderId) {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(senderId)) {
            return;
        }
        // Empty messages or senders, and messages made only of digits such as "123", are dropped.
        if (message.matches("[0-9]+")) {
            return;
        }
        ConcurrentLinkedQueue<String> queue = queues.get(senderId);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<>();
            queues.put(senderId, queue);
        }
        queue.add(message);
    }

    public void queueData(String msg, String senderId) {
        hasPending = true;
        addQueueItem(msg, senderId);
    }

    public void loadSilence() {
        // Guarded by decoder being null, so the decoder is created and the silence loaded only
        // once.
        if (decoder == null) {
            decoder = new SpeexDecoder();
            InputStream is = null;
            try {
                is = SkiApplication.instance.getResources().openRawResource(R.raw.slience);
                byte[] data = new byte[35840];
                // One read into a 35840-byte buffer; silence is trimmed to the count actually
                // read.
                int total = is.read(data);
                if (total > 0) {
                    Log.i("sws","read =="+total);
                    silence = new byte[total];
                    System.arraycopy(data, 0, silence, 0, total);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    boolean isPlaying() {
        return playing;
    }

    void addPendingKey(String key) {
        // Keys offered while nothing is playing are discarded.
        if (playing) {
            queueLock.lock();
            try {
                if (activeKeys == null) {
                    activeKeys = new ArrayList<>(5);
                }
                activeKeys.add(key);
                queueReady.signal();
            } finally {
                queueLock.unlock();
            }
        }
    }

    public void startPlayer(String msg, String senderId) {
        addQueueItem(msg, senderId);
        log.verbose("startPlayer ====" + playing);
        startPlayback();
    }

    private final class PlaybackTask implements Runnable {
        private AtomicInteger counter = new AtomicInteger(0);
        /**
         * Starts true; a headset task writes neither chunks nor silence until isScoConnected
         * reports true, which clears it.
         */
        boolean finished = true;
        int errorCount;
        private boolean isHeadset;

        PlaybackTask(boolean headset) {
            this.isHeadset = headset;
            createTrack(isHeadset);
        }

        /**
         * Clears playing so the loops exit, stops this task's track, lets AudioController report
         * the end, and empties the pending keys.
         */
        private void finishPlaying() {
            playing = false;
            log.errorIfDebug("finishPlaying ===");
            if (isHeadset) {
                voiceCallTrack.stop();
            } else {
                musicTrack.stop();
            }
            AudioController.getInstance().endPlaying();
            clearActiveKeys();
        }

        @Override
        public void run() {
            try {
                int size = queues.size();
                // With no sender queue at all, playback ends at once.
                if (size <= 0) {
                    finishPlaying();
                    return;
                }
                if (isHeadset) {
                    if (voiceCallTrack == null) {
                        finishPlaying();
                        return;
                    }
                    voiceCallTrack.play();
                } else {
                    if (musicTrack == null) {
                        finishPlaying();
                        return;
                    }
                    musicTrack.play();
                }
                SystemClock.sleep(600);
                // Each 20-byte Speex frame decodes into at most 160 shorts, which is 20 ms at 8000
                // Hz.
                short[] pcmData = new short[160];
                byte[] speexData = new byte[20];
                done:
                while (playing) {
                    // The first two passes (num 0 and 1) scan every sender and the third returns,
                    // so one task makes at most two scans before finishing.
                    int num = counter.getAndIncrement();
                    SystemClock.sleep(100);
                    if (num >= 2) {
                        counter.set(0);
                        return;
                    }
                    Set<Map.Entry<String, ConcurrentLinkedQueue<String>>> set = queues.entrySet();
                    for (Map.Entry<String, ConcurrentLinkedQueue<String>> entry : set) {
                        if (!playing) {
                            // Leaves both loops as soon as playing is cleared.
                            break done;
                        }
                        ConcurrentLinkedQueue<String> queue = entry.getValue();
                        String key = entry.getKey();
                        if (queue.size() > 0) {
                            // Tells AudioController which sender is now being played.
                            AudioController.getInstance().notifyUIUpdate(key);
                            boolean available = false;
                            messageReceived.set(false);

                            // Drains this sender's queue. An empty poll is retried once after 100
                            // ms, and only then are silence and the wait logic below used.
                            for (; playing; ) {
                                String msg = queue.poll();
                                if (msg == null) {
                                    SystemClock.sleep(100);
                                    msg = queue.poll();
                                }

                                if (msg == null) {
                                    // Silence goes out on the music track at every empty poll, but
                                    // on a headset track only once SCO has been seen.
                                    if (!finished || !isHeadset) {
                                        if (silence != null) {
                                            if (isHeadset) {
                                                voiceCallTrack.write(silence, 0, silence.length);
                                            } else {
                                                musicTrack.write(silence, 0, silence.length);
                                            }
                                        }
                                    }

                                    // If another thread holds the lock, the loop just polls again.
                                    if (!queueLock.tryLock()) {
                                        continue;
                                    }
                                    try {
                                        // With the sender's key pending, any armed timeout is
                                        // cancelled and one more poll follows after 50 ms; a miss
                                        // then leaves this sender. Without the key, a stale
                                        // messageReceived is cleared and message 100 is armed for
                                        // 3000 ms. The loop then keeps polling, writing silence
                                        // under the rule above, until a chunk arrives or the
                                        // message sets messageReceived.
                                        if (activeKeys != null && activeKeys.contains(key)) {
                                            if (available) {
                                                if (handler != null) {
                                                    handler.removeMessages(100);
                                                }
                                                available = false;
                                            }
                                        } else if (!available) {
                                            messageReceived.compareAndSet(true, false);
                                            if (handler != null) {
                                                handler.sendEmptyMessageDelayed(100, 3000);
                                            }
                                            available = true;
                                        }

                                        if (!available) {
                                            SystemClock.sleep(50);
                                            msg = queue.poll();
                                        }

                                        if (msg == null) {
                                            if (available) {
                                                if (messageReceived.get()) {
                                                    break;
                                                } else {
                                                    continue;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    } finally {
                                        queueLock.unlock();
                                    }
                                }
                                // A chunk arrived, so any armed timeout is cancelled before it is
                                // played.
                                if (available) {
                                    if (handler != null) {
                                        handler.removeMessages(100);
                                    }
                                    available = false;
                                }
                                while (playing) {
                                    if (!isHeadset || !finished) {
                                        int read;
                                        byte[] array = Base64.decode(msg, Base64.NO_WRAP);
                                        int total = array.length;
                                        // Bytes past the last full frame are ignored: a 65-byte
                                        // chunk gives 3 frames and skips 5 bytes.
                                        int all = total / 20;
                                        for (int i = 0; i < all; i++) {
                                            System.arraycopy(array, 20*i, speexData, 0, 20);
                                            read = decoder.decode(speexData, pcmData, 20);
                                            // Frames that decode to nothing are skipped.
                                            if (read > 0) {
                                                if (isHeadset) {
                                                    voiceCallTrack.write(pcmData, 0, read);
                                                } else {
                                                    musicTrack.write(pcmData, 0, read);
                                                }
                                            }
                                        }
                                        break;
                                    } else {
                                        // A headset task waits for SCO. Each failed check sleeps
                                        // 300 ms, and the tenth failed check in this task ends
                                        // playback after nine waits, about 2.7 s.
                                        boolean connected = AudioController.getInstance().isScoConnected();
                                        if (!connected) {
                                            errorCount++;
                                            if (errorCount >= 10) {
                                                finished = false;
                                                finishPlaying();
                                                return;
                                            }
                                            SystemClock.sleep(300);
                                        } else {
                                            log.errorIfDebug("scoConnected ====isHeadset=" + isHeadset);
                                            finished = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                counter.set(0);
            } finally {
                // Runs finishPlaying on every exit, including returns that already called it.
                finishPlaying();
            }
        }
    }
}
