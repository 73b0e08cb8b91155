/*
 * Reacts to RTC connection and token events on behalf of one RtcCallManager and reports back to
 * it. Engine callbacks arrive through RtcEventListener, and each is handed to the ExecutorManager
 * main executor. There, handleConnectionState tracks the join state and turns failure reasons into
 * RtcCallManager notifications or a new token request. Every token request asks without joining,
 * for the channel name last passed to setChannelName.
 */
package app.analytics

import app.call.RtcCallManager
import app.thread.ExecutorManager
import app.util3.DebugLog

class RtcEventHandler(private val rtcWorker: RtcCallManager) : RtcEventListener {
    private var channelName: String? = null

    private var joinSuccess = false

    /**
     * Counts token failures (reasons 9, 6 and 8) over this handler's lifetime: the first failure
     * requests a fresh token and the second calls notifyTokenExpired. After leaveChannel,
     * RtcCallManager builds a new handler for the next join, so the count restarts at zero.
     */
    private var tokenExpiryCount = 0

    private fun fetchRtcToken() {
        // Asks for a token without joining, passing the channel name last given to setChannelName.
        rtcWorker.fetchRtcToken(false, channelName)
    }

    /**
     * Handlers run on the main executor rather than on the thread that delivered the event.
     */
    private fun runOnWorker(runnable: Runnable) {
        ExecutorManager.getInstance().mainExecutor.execute(runnable)
    }

    /**
     * The states follow the log text: 1 is disconnected, 2 is connecting, 3 is connected, 4 is
     * reconnecting and 5 is failed.
     */
    private fun handleConnectionState(state: Int, reason: Int) {
        when (state) {
            1 -> {
                DebugLog.logDebug("onRtcConnectionStateChanged 网络连接断开== reason=>$reason")
                joinSuccess = false
            }

            2 -> DebugLog.logDebug("onRtcConnectionStateChanged 建立网络连接中== reason=>$reason")
            4 -> {
                DebugLog.logDebug("onRtcConnectionStateChanged 重新建立网络连接中== reason=>$reason")
                joinSuccess = false
            }

            3 -> {
                DebugLog.logDebug("onRtcConnectionStateChanged 网络已连接== reason=>$reason")
                // Only a connected state with reason 1 marks the join as successful; other reasons
                // leave the flag as it was.
                if (reason == 1) joinSuccess = true
            }

            5 -> {
                DebugLog.logDebug("onRtcConnectionStateChanged 网络连接失败== reason=>$reason: mJoinRtcSuccess=$joinSuccess")
                if (reason == 3)
                    rtcWorker.notifyBannedByServer()
                else if (reason == 4)
                    rtcWorker.notifyJoinRejected()
                else if (reason == 9) {
                    //token过期
                    tokenExpiryCount++
                    DebugLog.logDebug("rtcConnectionStateChanged CONNECTION_CHANGED_TOKEN_EXPIRED ===${tokenExpiryCount}")
                    if (tokenExpiryCount == 2) rtcWorker.notifyTokenExpired()
                    else onRequestToken()
                } else if (reason == 6 || reason == 8) {
                    //无效的token
                    tokenExpiryCount++
                    DebugLog.logDebug("rtcConnectionStateChanged CONNECTION_CHANGED_INVALID_TOKEN===${tokenExpiryCount};reason=${reason}")
                    if (tokenExpiryCount == 2) rtcWorker.notifyTokenExpired()
                    else onRequestToken()
                }
                // Every failed state clears the flag after the notification that the reason
                // selected.
                joinSuccess = false
            }
        }
    }

    fun setChannelName(channelName: String?) {
        this.channelName = channelName
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        runOnWorker { handleConnectionState(state, reason) }
    }

    override fun onTokenPrivilegeWillExpire(token: String) {
        DebugLog.logDebug("onRtcTokenPrivilegeWillExpire===>")
        runOnWorker { fetchRtcToken() }
    }

    override fun onRequestToken() {
        DebugLog.logDebug("onRtcRequestToken===>")
        runOnWorker { fetchRtcToken() }
    }
}
