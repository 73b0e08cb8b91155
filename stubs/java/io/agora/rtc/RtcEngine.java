package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Random;
import java.util.function.BiPredicate;

/**
 * Stand-in for Agora RTC 3.x's RtcEngine (io.agora.rtc), whose real engine loads native code and needs the
 * vendor's server. No audio: the calls succeed and fire the handler's callbacks on the main thread as the
 * engine would (join: connecting, then connected and joined, or failed on a token that tokenCheck refuses;
 * leave: disconnected). Return codes as the real ones:
 * 0 done, -2 bad argument, -17 already in a channel.
 */
public class RtcEngine {
    /** Stand-in only: which token admits to which channel; any, unless a test hands in the stand-in server's check. */
    public static volatile BiPredicate<String, String> tokenCheck = (channelName, token) -> true;
    private final IRtcEngineEventHandler handler;
    private String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public int disableVideo() {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    /** A uid of 0 gets one picked by the engine. */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (TextUtils.isEmpty(channelName)) {
            return -2;
        }
        if (channel != null) {
            return -17;
        }
        channel = channelName;
        long start = SystemClock.elapsedRealtime();
        int id = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        boolean admitted = tokenCheck.test(channelName, token);
        post(() -> {
            handler.onConnectionStateChanged(2, 0);
            if (!admitted) {
                handler.onConnectionStateChanged(5, 8);
                return;
            }
            handler.onConnectionStateChanged(3, 1);
            handler.onJoinChannelSuccess(channelName, id, (int) (SystemClock.elapsedRealtime() - start));
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel != null) {
            channel = null;
            post(() -> handler.onConnectionStateChanged(1, 5));
        }
        return 0;
    }

    public int renewToken(String token) {
        return TextUtils.isEmpty(token) ? -2 : 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
