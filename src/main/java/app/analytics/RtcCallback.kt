/*
 * Callbacks RtcCallManager raises for bans, rejected or failed joins, and token requests.
 */
package app.analytics

interface RtcCallback {
    fun onBannedByServer()
    fun onJoinRejected()
    fun onTokenExpired()
    fun onJoinFailed(errorCode: Int)
    fun onTokenRequested(joinWhenReady: Boolean, channelName: String?)
}
