/*
 * Keeps one process-wide group voice call. updateCallData copies the incoming call details into
 * the shared callData while idle, then setupRtc starts the RTC engine, joins the channel and
 * enters the chat room. RTC engine events, chat-room member changes and beep-completion callbacks
 * all feed back into callData and fan out to the registered TrackerSink listeners, mostly after
 * being re-posted to the main executor. Talk control runs in a fixed order: muteTalk or
 * playInitVoice records an actionType and plays a beep, and onTalkAction acts only if the finished
 * beep still matches that type. Nearly every path checks isIdle first, and leaveRoom tears
 * everything down and resets callData to idle.
 */
package app.call

import android.content.Context
import android.media.AudioManager
import android.text.TextUtils
import app.account.AccountManager
import app.account.UserProfileManager
import app.analytics.RtcCallback
import app.analytics.RtcEventListener
import app.analytics.TalkActionListener
import app.analytics.TrackerSink
import callback.ApiCallback2
import api.ApiConfig2
import app.download.CacheBodyRequest
import http.HttpClient
import app.thread.ExecutorManager
import app.util3.DebugLog
import app.util3.ToastUtils
import audio.AudioFocusManager
import easyhttp.exception.ApiException
import com.zaltarix.SkiApplication
import com.zaltarix.data.BeepData
import com.zaltarix.data.CallData
import com.zaltarix.data.CallRespData
import com.zaltarix.data.CallState
import com.zaltarix.data.TalkActionType
import com.netease.chatroom.ChatRoomUtils
import com.netease.nim.NimHandle
import com.netease.nim.Preferences
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember

/**
 * Holds a single instance. It observes chat-room membership and also serves as the beep player's
 * TalkActionListener, which is how finished beeps report back through onTalkAction.
 */
class CallManager private constructor() : ChatRoomUtils.RoomMemberChangedObserver, TalkActionListener {

    companion object {
        /**
         * Created when the companion loads. acquire and getInstance both return this same object;
         * acquire is additionally synchronized.
         */
        private val instance: CallManager = CallManager()

        @JvmStatic
        @Synchronized
        fun acquire(): CallManager = instance

        @JvmStatic
        fun getInstance(): CallManager = instance
    }

    /**
     * Shared state read by almost every method. The reference never changes, and leaveRoom calls
     * reset on it, so idle versus active is decided only by its mCallState.
     */
    val callData: CallData = CallData()
    /**
     * Every loop over this list iterates a fresh copy, so a listener may add or remove itself
     * inside a callback without breaking the iteration.
     */
    private val listeners: ArrayList<TrackerSink> = ArrayList(2)
    /**
     * Created lazily in setupRtc. Until then every playBeep and stop call goes through ?. and does
     * nothing.
     */
    private var beepPlayer: BeepPlayer? = null
    /**
     * -1 means no focus is recorded. requestAudioFocus stores the result of requestFocus, and
     * releaseAudioFocus abandons focus only when this equals 1, then always resets it to -1.
     */
    private var audioFocusId: Int = -1
    private var audioManager: AudioManager? = null
    private var localMusicPlaying: Boolean = false
    /**
     * Set before the token HTTP request and cleared in both of its callbacks and in leaveRoom, so
     * at most one renewal runs at a time.
     */
    private var refreshingToken: Boolean = false
    /**
     * Non-null only between setupRtc and leaveRoom. setupRtc skips all channel setup while it
     * exists, and leaveRoom nulls it so the next call builds a fresh one.
     */
    private var rtcChannel: RtcCallManager? = null

    init {
        if (this.audioManager == null) {
            // Fetched once from the application context at construction; the null check always
            // passes because the field starts as null.
            this.audioManager = SkiApplication.sContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
    }

    fun addListener(listener: TrackerSink) {
        // Duplicate registrations are ignored, so each listener is notified once per event.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener)
        }
    }

    fun removeListener(listener: TrackerSink) {
        this.listeners.remove(listener)
    }

    /**
     * Registered with RtcEngineManager in setupRtc and removed in leaveRoom. Every callback except
     * onLocalAudioStateChanged re-posts its work through postRunnable before touching callData or
     * listeners.
     */
    private val rtcEventListener: RtcEventListener = object : RtcEventListener {
        override fun onJoinChannelSuccess(channel: String, uid: Long) {
            this@CallManager.postRunnable {
                // A late join event that arrives after leaveRoom must not switch a reset, idle
                // call back to CALLING, so the state changes only while a call is set up.
                if (!this@CallManager.isIdle()) {
                    this@CallManager.callData.mCallState = CallState.CALLING
                }
                for (listener in java.util.ArrayList(this@CallManager.listeners)) {
                    listener.setUserId(channel)
                }
            }
        }

        override fun onAudioRouteChanged(routing: Int) {
            this@CallManager.postRunnable {
                if (!this@CallManager.isIdle()) {
                    val data = this@CallManager.callData
                    // Becomes true only when the routing code is exactly 5; any other route clears
                    // it, and the flag is left alone while idle.
                    data.routingHeadsetBle = 5 == routing
                }
            }
        }

        override fun onUserOffline(uid: Long, reason: Int) {
            this@CallManager.postRunnable {
                for (listener in java.util.ArrayList(this@CallManager.listeners)) {
                    listener.trackCount(uid, reason)
                }
            }
        }

        override fun onLocalAudioStateChanged(state: Int, error: Int) {
            DebugLog.logError(
                "onLocalAudioStateChanged state=$state; error=$error",
            )
        }

        override fun onUserJoined(uid: Long) {
            this@CallManager.postRunnable {
                DebugLog.logError("onUserJoined   uid=$uid")
                for (listener in java.util.ArrayList(this@CallManager.listeners)) {
                    listener.trackTime(uid)
                }
            }
        }

        override fun onRemoteAudioStateChanged(
            uid: Long,
            state: Int,
            reason: Int,
        ) {
            DebugLog.logError(
                "onRemoteAudioStateChanged state=$state; uid=$uid; reason=$reason",
            )
            this@CallManager.postRunnable {
                var talking: Boolean = false
                // Stop case: state 0 with reason 3, 5 or 7 removes the uid. Focus is released only
                // when the last talker is gone; with two talkers, the first stopping keeps focus
                // and the second releases it.
                if (state == 0 && (reason == 5 || reason == 3 || reason == 7)) {
                    DebugLog.logError(
                        "onRemoteAudioStateChanged 远端用户，停止说话 state=$state; uid=$uid; reason=$reason",
                    )
                    this@CallManager.callData.remoteTalkUser.remove(
                        uid.toString(),
                    )
                    if (this@CallManager.callData.remoteTalkUser.isEmpty()) {
                        this@CallManager.releaseAudioFocus()
                    }
                } else if (state == 2 && reason == 6 || state == 2 && reason == 0) {
                    DebugLog.logError(
                        "onRemoteAudioStateChanged 远端用户开始说话 state=$state; uid=$uid; reason=$reason",
                    )
                    this@CallManager.callData.remoteTalkUser.put(
                        uid.toString(),
                        this@CallManager.callData.userList[uid.toString()],
                    )
                    this@CallManager.requestAudioFocus()
                    talking = true
                }

                // Every state change reaches listeners. talking stays false for any combination
                // outside the start case, and the raw state and reason are forwarded as well.
                for (listener in java.util.ArrayList(this@CallManager.listeners)) {
                    listener.trackStart(uid, talking)
                    listener.trackDuration(uid, state, reason)
                }
            }
        }
    }

    /**
     * Callbacks from the RTC engine, the token request and the ban or failure paths hop here so
     * that callData and the listeners are touched on the main executor.
     */
    private fun postRunnable(runnable: Runnable) {
        ExecutorManager.getInstance().getMainExecutor().execute(runnable)
    }

    /**
     * Order matters: callData must already hold the token, channel name and uid, because
     * setChannelInfo reads them just before joinChannel. The engine initializes only once per
     * process, but the channel block runs only while rtcChannel is null, so a second call during a
     * call does not join twice.
     */
    private fun setupRtc() {
        if (this.beepPlayer == null) {
            this.beepPlayer = BeepPlayer(SkiApplication.sContext)
        }

        RtcEngineManager.getInstance().initialize(SkiApplication.sContext, ApiConfig2.AGORA_ID)

        if (this.rtcChannel == null) {
            this.ensureNimLoggedIn()

            this.rtcChannel = RtcCallManager()
            this.rtcChannel?.setCallback(object : RtcCallback {
                // A server ban, a join rejection and a join failure all end the call the same way,
                // with a toast and leaveRoom on the main executor.
                override fun onBannedByServer() {
                    this@CallManager.scheduleLeaveRoom()
                }

                override fun onJoinRejected() {
                    this@CallManager.scheduleLeaveRoom()
                }

                // Renews using the channel name stored in callData; the event is dropped if the
                // call has already ended.
                override fun onTokenExpired() {
                    this@CallManager.postRunnable {
                        var channelName: String? = null
                        if (!this@CallManager.isIdle()) {
                            channelName = this@CallManager.callData.channelName
                        } else {
                            return@postRunnable
                        }
                        if (channelName != null) {
                            this@CallManager.refreshToken(channelName)
                        }
                    }
                }

                override fun onJoinFailed(error: Int) {
                    this@CallManager.scheduleLeaveRoom()
                }

                // Uses the channel name passed by the callback rather than callData's, and ignores
                // joinWhenReady.
                override fun onTokenRequested(joinWhenReady: Boolean, channelName: String?) {
                    this@CallManager.postRunnable {
                        if (this@CallManager.isIdle()) return@postRunnable
                        channelName?.let {
                            this@CallManager.refreshToken(it)
                        }
                    }
                }
            })

            RtcEngineManager.getInstance().addListener(this.rtcEventListener)
            this.beepPlayer?.talkListener = this
            this.rtcChannel?.setChannelInfo(this.callData.rtcToken, this.callData.channelName, this.callData.rtcUid)
            this.rtcChannel?.joinChannel()
        }
    }

    /**
     * If NIM is already logged in, the chat room is entered at once. Otherwise the SDK is
     * initialized if needed and the stored credentials are used, and the room is entered only if
     * login succeeds while the call is still active. If either stored value is empty, the chat
     * room is never entered for this call.
     */
    private fun ensureNimLoggedIn() {
        if (!NimHandle.getInstance().nimLoginStatus()) {
            DebugLog.logError("未登录状态--------------")
            if (!NimHandle.getInstance().isNimSDKInitialized()) {
                NimHandle.getInstance().initNimSDK()
            }

            val account = Preferences.getUserAccount()
            val token = Preferences.getUserToken()

            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
                AccountManager.getInstance().loginWithCredentials(account, token, object : RequestCallback<LoginInfo> {
                    override fun onSuccess(param: LoginInfo) {
                        DebugLog.logError(
                            "nim login onSuccess ==loginInfo=${param.getAccount()};isIdleState =${this@CallManager.isIdle()}",
                        )
                        if (this@CallManager.isIdle()) return
                        this@CallManager.joinChatRoom()
                    }

                    override fun onFailed(code: Int) {
                        // A login failure is only logged, and listeners are not told, so
                        // setEnabled is never called on this path.
                        DebugLog.logError("nim login fail ==code=$code")
                    }

                    override fun onException(exception: Throwable?) {
                    }
                })
                return
            } else {
                return
            }
        } else {
            this.joinChatRoom()
        }
    }

    /**
     * The observer is registered before entering, so member events for the room reach
     * onRoomMemberIn. Success marks the join only if the call is still active and the returned
     * room id matches chatRoomID; failure and exception disable listeners whatever the call state.
     */
    private fun joinChatRoom() {
        ChatRoomUtils.getInstance().registerRoomMemberChangedObserver(this)
        ChatRoomUtils.getInstance().enterChatRoom(this.callData.chatRoomID, object : ChatRoomUtils.EnterChatRoomCallBack<String> {
            override fun onSuccess(roomInfo: String?) {
                DebugLog.logDebug("onSuccess==>${roomInfo}")
                if (!this@CallManager.isIdle() && this@CallManager.callData.chatRoomID == roomInfo) {
                    this@CallManager.callData.joinChatRoomSuccess = true
                    for (listener in java.util.ArrayList(this@CallManager.listeners)) {
                        listener.setEnabled(true)
                    }
                }
            }

            override fun onFailed(errorCode: Int) {
                DebugLog.logDebug("onFailed==>${errorCode}")
                for (listener in java.util.ArrayList(this@CallManager.listeners)) {
                    listener.setEnabled(false)
                }
            }

            override fun onException(exception: Throwable?) {
                DebugLog.logDebug("onFailed==>${exception?.message}")
                for (listener in java.util.ArrayList(this@CallManager.listeners)) {
                    listener.setEnabled(false)
                }
            }
        })
    }

    /**
     * Null members, an idle call and other rooms are ignored. An account already in userList is
     * not added again, so repeated join events notify listeners only once.
     */
    override fun onRoomMemberIn(member: ChatRoomMember?) {
        member?.let {
            if (this@CallManager.isIdle()) return
            if (this@CallManager.callData.chatRoomID != it.getRoomId()) return
            if (this@CallManager.callData.userList[it.getAccount()] == null) {
                this@CallManager.callData.userList.put(it.getAccount(), CallData.SimpleUserInfo(it.getAvatar(), it.getNick(), it.getAccount()))
                this@CallManager.notifyUserJoined(it.getAccount())
            }
        }
    }

    /**
     * Removes and notifies even if the account was never in userList, so listeners may see a leave
     * without a matching join.
     */
    override fun onRoomMemberExit(member: ChatRoomMember?) {
        member?.let {
            if (this@CallManager.isIdle()) return
            if (this@CallManager.callData.chatRoomID != it.getRoomId()) return
            this@CallManager.callData.userList.remove(it.getAccount())
            this@CallManager.notifyUserLeft(it.getAccount())
        }
    }

    fun notifyUserJoined(userId: String) {
        for (listener in java.util.ArrayList(this@CallManager.listeners)) {
            listener.trackEvent(true, userId)
        }
    }

    fun notifyUserLeft(userId: String) {
        for (listener in java.util.ArrayList(this@CallManager.listeners)) {
            listener.trackEvent(false, userId)
        }
    }

    /**
     * The refreshingToken flag allows one request in flight. refreshTokenCount is the budget of
     * failed renewals: with a count of 2, two failed renewals bring it to 0 and the next refresh
     * leaves the room.
     */
    private fun refreshToken(channelName: String) {
        if (!this@CallManager.isIdle()) {
            DebugLog.logDebug("refreshTokenRequest==$channelName; isRefreshToken=${this@CallManager.refreshingToken}")
            if (this@CallManager.refreshingToken) {
                return
            }

            // The budget check comes before any request. A null result from renewToken (no
            // channel) counts as a failed renewal just like a nonzero return code, and only those
            // failures decrement the count.
            if (this@CallManager.callData.refreshTokenCount == 0) {
                scheduleLeaveRoom()
            } else {
                this@CallManager.refreshingToken = true
                (HttpClient.request(ApiConfig2.getBaseUrl() + "chatroom/group/token")
                    .param("channel_name", channelName)
                    .param("token", UserProfileManager.getInstance().getNetToken()) as CacheBodyRequest)
                    .execute(object : ApiCallback2<CallRespData>() {
                        override fun onSuccess(data: CallRespData) {
                            this@CallManager.refreshingToken = false
                            // The flag is cleared before the idle check, so a response that
                            // arrives after leaveRoom does not block a later call's refresh.
                            if (this@CallManager.isIdle()) return
                            DebugLog.logDebug("refreshTokenRequest 请求成功== data=>${data}")
                            val result: Int? = this@CallManager.rtcChannel?.renewToken(data.rtc_token)
                            if (result == null || result != 0) {
                                this@CallManager.callData.refreshTokenCount--
                            }
                        }

                        override fun onError(e: ApiException) {
                            this@CallManager.refreshingToken = false
                            if (this@CallManager.isIdle()) return
                            DebugLog.logDebug("refreshTokenRequest 请求失败== e=>${e}")
                            // An HTTP error leaves the room immediately and without the toast
                            // shown on the scheduleLeaveRoom paths.
                            this@CallManager.leaveRoom()
                        }
                    })
            }
        }
    }

    fun playInitVoice() {
        DebugLog.logDebug("playInitVoice==>")
        // Repeat calls do nothing while NEED_LONG_PRESS is pending. onTalkAction clears actionType
        // to null once that beep finishes, which then releases audio focus.
        if (this@CallManager.callData.actionType != TalkActionType.NEED_LONG_PRESS) {
            this@CallManager.callData.actionType = TalkActionType.NEED_LONG_PRESS
            this@CallManager.dispatchMuteState(true)
            this.beepPlayer?.playBeep(BeepData(this@CallManager.callData.actionType))
        }
    }

    fun playRejectVoice() {
        DebugLog.logDebug("playRecordRejectVoice==>")
        // Unlike playInitVoice, listeners are not told anything here; only the action type and the
        // beep change.
        if (this@CallManager.callData.actionType != TalkActionType.REJECT) {
            this@CallManager.callData.actionType = TalkActionType.REJECT
            this.beepPlayer?.playBeep(BeepData(TalkActionType.REJECT))
        }
    }

    fun updateCallData(data: CallData) {
        // New data is accepted only while idle; during a call it is dropped and only logged.
        // userList is assigned by reference, not copied, so callData then shares the caller's map.
        // setupRtc runs even if the copied mCallState is IDLE.
        if (this@CallManager.isIdle()) {
            this@CallManager.callData.chatRoomID = data.chatRoomID
            this@CallManager.callData.expiration_at = data.expiration_at
            this@CallManager.callData.mCallState = data.mCallState
            this@CallManager.callData.rtcUid = data.rtcUid
            this@CallManager.callData.rtcToken = data.rtcToken
            this@CallManager.callData.channelName = data.channelName
            this@CallManager.callData.userList = data.userList
            this@CallManager.setupRtc()
            return
        } else {
            DebugLog.logDebug("当前在通话中===>")
        }
    }

    fun leaveRoom() {
        DebugLog.logDebug("leaveRoom=====>")
        // A no-op while idle, so repeated calls from several failure paths tear down only once.
        if (!isIdle()) {
            DebugLog.logDebug("real leaveRoom=====>")
            this.beepPlayer?.stop()
            this.refreshingToken = false
            // Listeners get the channel name and calling flag before reset clears them.
            for (listener in java.util.ArrayList(this.listeners)) {
                listener.trackPage(callData.channelName, isCalling())
            }
            ChatRoomUtils.getInstance().unregisterRoomMemberChangedObserver(this)
            ChatRoomUtils.getInstance().exitChatRoom()
            // Only the listener is detached here; the engine itself stays alive in
            // RtcEngineManager for the next call.
            RtcEngineManager.getInstance().removeListener(this.rtcEventListener)
            this.rtcChannel?.leaveChannel()
            this.callData.reset()
            this.releaseAudioFocus()
            // Dropping the channel lets the next setupRtc pass its rtcChannel == null check and
            // rejoin.
            this.rtcChannel = null
        }
    }

    fun setLocalTalking(talking: Boolean) {
        // The local user is kept in the same remoteTalkUser map under its own rtcUid string, so
        // hasRemoteTalkers is also true while the local user talks. There is no idle check here.
        val uid = this@CallManager.callData.rtcUid
        if (talking) {
            this@CallManager.callData.remoteTalkUser.put(uid.toString(), this@CallManager.callData.userList[uid.toString()])
        } else {
            this@CallManager.callData.remoteTalkUser.remove(uid.toString())
        }

        for (listener in java.util.ArrayList(this@CallManager.listeners)) {
            listener.trackStart(uid, talking)
        }
    }

    fun releaseAudioFocus() {
        // Focus is abandoned only if the last request returned 1. The id is reset to -1 either
        // way, so a second release does nothing.
        if (1 == audioFocusId) {
            val manager = this.audioManager
            if (manager != null) {
                manager.setMode(AudioManager.MODE_NORMAL)
                val isAbandonAudioFocus = AudioFocusManager.getInstance().abandonFocus(SkiApplication.sContext)
                DebugLog.logDebug("releaseAudioFocus==========abandonAudioFocus=$isAbandonAudioFocus ; isLocalMusicPlaying ==$localMusicPlaying")
            }
        }
        this.audioFocusId = -1
    }

    fun requestAudioFocus() {
        if (this.audioManager != null) {
            // Overwrites any earlier id without abandoning it first.
            this.audioFocusId = AudioFocusManager.getInstance().requestFocus(SkiApplication.sContext)
        }
    }

    private fun scheduleLeaveRoom() {
        // The idle check runs inside the posted task, so several queued failures produce one toast
        // and one leaveRoom.
        this@CallManager.postRunnable {
            if (!this@CallManager.isIdle()) {
                ToastUtils.showToast(2131886375, SkiApplication.sContext)
                this@CallManager.leaveRoom()
            }
        }
    }

    private fun dispatchMuteState(mute: Boolean) {
        for (listener in java.util.ArrayList(this@CallManager.listeners)) {
            // A mute of true sends trackStop and false sends flush to each listener.
            if (!mute) {
                listener.flush()
            } else {
                listener.trackStop()
            }
        }
    }

    fun muteTalk(mute: Boolean, reject: Boolean) {
        var type: TalkActionType? = null
        DebugLog.logDebug("muteTalk mute=$mute; isIdleState = ${this@CallManager.isIdle()}")
        if (!this@CallManager.isIdle()) {
            // On unmute, listeners are flushed now, but the local microphone opens only when the
            // START_RECORDING beep finishes in onTalkAction. On mute, local audio is muted at once
            // if isRtcActive holds.
            if (!mute) {
                this@CallManager.dispatchMuteState(false)
                type = TalkActionType.START_RECORDING
            } else {
                this@CallManager.dispatchMuteState(true)
                if (this@CallManager.isRtcActive()) {
                    this@CallManager.rtcChannel?.muteLocalAudio(true)
                }
                type = if (reject) TalkActionType.REJECT else TalkActionType.STOP_RECORD
            }
            // A beep plays only when the type changes; two unmute calls before the first beep ends
            // produce one beep.
            if (this@CallManager.callData.actionType != type) {
                this@CallManager.callData.actionType = type
                this@CallManager.beepPlayer?.playBeep(BeepData(this@CallManager.callData.actionType))
            }
        }
    }

    fun setMuteTalk(mute: Boolean) {
        // Never produces REJECT; callers that need the reject beep use muteTalk with reject set to
        // true.
        this.muteTalk(mute, false)
    }

    fun setMuteAllRemoteAudio(mute: Boolean) {
        if (!this@CallManager.isIdle()) {
            // The engine is called only when the requested state differs from the stored one, and
            // only during a call.
            if (this@CallManager.callData.isMuteAllRemoteAudio != mute) {
                this@CallManager.callData.isMuteAllRemoteAudio = mute
                this@CallManager.rtcChannel?.muteAllRemoteAudio(mute)
            }
        }
    }

    fun isCalling(): Boolean {
        return this@CallManager.callData.mCallState == CallState.CALLING
    }

    fun isIdle(): Boolean {
        return this@CallManager.callData.mCallState == CallState.IDLE
    }

    fun isRtcActive(): Boolean {
        // True only when a channel exists, it is not muted, and the call is not idle.
        return if (rtcChannel != null && !rtcChannel!!.isMuted()) {
            !isIdle()
        } else {
            false
        }
    }

    fun isMusicMode(): Boolean {
        return this@CallManager.callData.isMusicMode
    }

    fun isMuteAllRemoteAudio(): Boolean {
        return this@CallManager.callData.isMuteAllRemoteAudio
    }

    fun hasRemoteTalkers(): Boolean {
        // Returns false while idle, whatever remoteTalkUser still holds.
        return if (!isIdle()) {
            !this@CallManager.callData.remoteTalkUser.isEmpty()
        } else {
            false
        }
    }

    /**
     * Called when a beep finishes. Only a completion matching the current actionType acts.
     * Example: if the START_RECORDING beep finishes after muteTalk(true) has set STOP_RECORD, it
     * is ignored and the microphone stays muted. Clearing actionType to null afterwards allows the
     * same type to play again.
     */
    override fun onTalkAction(type: TalkActionType) {
        if (this.isIdle()) {
            return
        } else {
            DebugLog.logDebug("onPlayComplete  type=$type")
            if (this@CallManager.callData.actionType == type) {
                when (type) {
                    TalkActionType.START_RECORDING -> {
                        this.rtcChannel?.muteLocalAudio(false)
                    }
                    TalkActionType.STOP_RECORD -> {
                        this.releaseAudioFocus()
                    }
                    TalkActionType.REJECT -> {
                        this.releaseAudioFocus()
                    }
                    TalkActionType.NEED_LONG_PRESS -> {
                        this.releaseAudioFocus()
                    }
                    else -> {
                    }
                }
                this@CallManager.callData.actionType = null
            } else {
                return
            }
        }
    }

}
