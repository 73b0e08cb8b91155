/*
 * Fans Agora engine events out to the registered RtcEventListener objects. Each engine callback
 * override logs where relevant, then forwards the event to every listener in registration order,
 * converting Int uids with toRtcUid and dropping the elapsed arguments. The listener list is a
 * CopyOnWriteArrayList, so listeners can be added or removed from another thread, or from inside a
 * callback, without disturbing an iteration already under way.
 */
package app.analytics

import app.util3.AppInfoUtils
import app.util3.DebugLog
import io.agora.rtc.IRtcEngineEventHandler
import java.util.concurrent.CopyOnWriteArrayList

class RtcEventDispatcher : IRtcEngineEventHandler() {
    /**
     * Each loop walks a snapshot, so a listener added during dispatch first receives the next
     * event.
     */
    private val listeners = CopyOnWriteArrayList<RtcEventListener>()

    /**
     * Every uid-bearing event passes through here before it reaches listeners: join success, user
     * joined, user offline and remote audio state.
     */
    private fun toRtcUid(uid: Int): Long {
        return AppInfoUtils.intToLong(uid)
    }

    fun addListener(listener: RtcEventListener) {
        // Contains uses equals, so registering the same listener twice leaves one entry, and that
        // listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: RtcEventListener) {
        listeners.remove(listener)
    }

    override fun onAudioRouteChanged(routing: Int) {
        DebugLog.logError("onAudioRouteChanged routing=$routing")
        for (listener in listeners) {
            listener.onAudioRouteChanged(routing)
        }
    }

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        for (listener in listeners) {
            listener.onConnectionStateChanged(state, reason)
        }
    }

    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        DebugLog.logDebug("onJoinChannelSuccess uid=$uid; channel=$channel")
        for (listener in listeners) {
            listener.onJoinChannelSuccess(channel, toRtcUid(uid))
        }
    }

    override fun onLocalAudioStateChanged(state: Int, error: Int) {
        DebugLog.logError("onLocalAudioStateChanged state=$state; error=$error")
        for (listener in listeners) {
            listener.onLocalAudioStateChanged(state, error)
        }
    }

    override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        DebugLog.logDebug("onRemoteAudioStateChanged uid=$uid; state=$state ; reason=$reason")
        for (listener in listeners) {
            listener.onRemoteAudioStateChanged(toRtcUid(uid), state, reason)
        }
    }

    override fun onRequestToken() {
        for (listener in listeners) {
            listener.onRequestToken()
        }
    }

    override fun onTokenPrivilegeWillExpire(token: String) {
        for (listener in listeners) {
            listener.onTokenPrivilegeWillExpire(token)
        }
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        DebugLog.logDebug("onUserJoined uid=$uid")
        for (listener in listeners) {
            listener.onUserJoined(toRtcUid(uid))
        }
    }

    override fun onUserOffline(uid: Int, reason: Int) {
        DebugLog.logDebug("onUserOffline uid=$uid ; reason=$reason")
        for (listener in listeners) {
            listener.onUserOffline(toRtcUid(uid), reason)
        }
    }
}
