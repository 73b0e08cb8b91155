/*
 * Wraps the shared RtcEngine for one call's channel. Callers set the token, channel and uid with
 * setChannelInfo and a callback with setCallback, then call joinChannel, which registers an
 * RtcEventHandler with RtcEngineManager and joins. The handler reports bans, rejections, token
 * expiry and token requests back through the notify methods and fetchRtcToken to the callback.
 * leaveChannel unregisters the handler and clears the callback, so setCallback must be called
 * again before the next join for events to be delivered.
 */
package app.call

import app.analytics.RtcCallback
import app.analytics.RtcEventHandler
import app.util3.DebugLog
import io.agora.rtc.RtcEngine

class RtcCallManager  {
    private var rtcHandler: RtcEventHandler? = null
    private var channelName: String? = null
    private var uid = 0L
    private var joined = false
    private var muted = false
    private var clientRole = 1
    private var rtcToken: String? = null
    private var callback: RtcCallback? = null
    /**
     * The engine is read on every access, so a null engine turns each engine call into a no-op.
     */
    private val rtcEngine: RtcEngine?
        get() = RtcEngineManager.getInstance().engine

    fun notifyBannedByServer() {
        callback?.onBannedByServer()
    }

    fun fetchRtcToken(joinChannel: Boolean, channelName: String?) {
        DebugLog.logDebug("fetchRtcToken rtc token joinChannel=$joinChannel;mRtcEvent=$callback")
        callback?.onTokenRequested(joinChannel, channelName)
    }

    fun isMuted(): Boolean {
        return muted
    }

    fun setChannelInfo(token: String?, channel: String?, uid: Long) {
        channelName = channel
        this.uid = uid
        this.rtcToken = token
    }

    fun joinChannel() {
        if (rtcHandler == null) {
            rtcHandler = RtcEventHandler(this)
        }
        rtcHandler?.let {
            it.setChannelName(channelName)
            RtcEngineManager.getInstance().removeListener(it)
            RtcEngineManager.getInstance().addListener(it)

        }
        rtcEngine?.setClientRole(clientRole)
        rtcEngine?.setAudioProfile(4, 3)
        muteLocalAudio(true)
        DebugLog.logDebug("joinChannel rtcToken=$rtcToken; rtcChannelName=$channelName; uId=$uid")
        // With no engine the code is -1, which goes to onJoinFailed. The Long uid is narrowed with
        // toInt, which keeps its low 32 bits.
        val joinChannelCode = rtcEngine?.joinChannel(this.rtcToken, channelName, null, uid.toInt()) ?: -1
        DebugLog.logDebug("joinChannel code=$joinChannelCode")
        // This is set even when the join code is negative, so a later leaveChannel still calls the
        // engine's leaveChannel.
        joined = true
        if (joinChannelCode < 0) {
            callback?.onJoinFailed(joinChannelCode)
        } else {
            rtcEngine?.adjustRecordingSignalVolume(400)
            rtcEngine?.adjustPlaybackSignalVolume(400)
        }
    }

    fun leaveChannel() {
        rtcHandler?.let {
            RtcEngineManager.getInstance().removeListener(it)
            rtcHandler = null
        }
        muted = false
        callback = null
        if (joined) {
            val code = rtcEngine?.leaveChannel()
            DebugLog.logDebug("leaveChannel code=$code")
            joined = false
        } else {
            DebugLog.logDebug("leaveRtcChannel mIsJoinChannel= false")
        }
    }

    fun muteAllRemoteAudio(mute: Boolean) {
        rtcEngine?.muteAllRemoteAudioStreams(mute)
    }

    fun muteLocalAudio(mute: Boolean) {
        // The engine is called only on a change. After leaveChannel resets the flag to false, the
        // next join's muteLocalAudio(true) reaches the engine.
        if (muted != mute) {
            muted = mute
            DebugLog.logDebug("CallManager real muteLocalAudio mute=$mute")
            rtcEngine?.muteLocalAudioStream(muted)
        }
    }

    fun notifyJoinRejected() {
        callback?.onJoinRejected()
    }

    fun notifyTokenExpired() {
        callback?.onTokenExpired()
    }

    fun setCallback(callback: RtcCallback?) {
        this.callback = callback
    }

    fun renewToken(rtcToken: String?): Int {
        return rtcEngine?.renewToken(rtcToken) ?: -1
    }
}
