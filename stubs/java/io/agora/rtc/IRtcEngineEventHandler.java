package io.agora.rtc;

/** Stand-in for Agora RTC 3.x's IRtcEngineEventHandler (see RtcEngine): the engine's callbacks, each empty until overridden. */
public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onLocalAudioStateChanged(int state, int error) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRequestToken() {
    }

    public void onTokenPrivilegeWillExpire(String token) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
