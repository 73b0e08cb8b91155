/*
 * Receives RTC engine events with uids widened to Long. Every method has an empty default, so an
 * implementer overrides only the events it needs, as RtcEventHandler does.
 */
package app.analytics

interface RtcEventListener {
    fun onJoinChannelSuccess(rtcChannelName: String, uid: Long) {}
    fun onConnectionStateChanged(state: Int, reason: Int) {}
    fun onTokenPrivilegeWillExpire(token: String) {}
    fun onAudioRouteChanged(routing: Int) {}
    fun onRequestToken() {}
    fun onUserOffline(uid: Long, reason: Int) {}
    fun onLocalAudioStateChanged(state: Int, error: Int) {}
    fun onUserJoined(uid: Long) {}
    fun onRemoteAudioStateChanged(uid: Long, state: Int, reason: Int) {}
}
