/*
 * Holds one RTC engine for the whole process plus one event dispatcher. initialize creates the
 * engine with that dispatcher as its event handler, disables video and sets channel profile 1;
 * later calls return early without touching the engine. Listeners are added to and removed from
 * the dispatcher, so each call attaches and detaches its own listener while the engine stays alive
 * between calls.
 */
package app.call

import android.content.Context
import app.analytics.RtcEventDispatcher
import app.analytics.RtcEventListener
import app.util3.DebugLog
import io.agora.rtc.RtcEngine

class RtcEngineManager private constructor() {

    companion object {
        private val instance: RtcEngineManager = RtcEngineManager()

        @Synchronized
        fun getInstance(): RtcEngineManager = instance
    }

    /**
     * The dispatcher is passed to RtcEngine.create as the event handler and is also the lock used
     * during creation.
     */
    private val listenerRegistry = RtcEventDispatcher()
    private var initialized: Boolean = false

    var engine: RtcEngine? = null
        private set

    fun addListener(listener: RtcEventListener) {
        listenerRegistry.addListener(listener)
    }

    fun removeListener(listener: RtcEventListener) {
        listenerRegistry.removeListener(listener)
    }

    fun initialize(context: Context, appId: String) {
        DebugLog.logDebug("setup 声网 sdk appID=$appId")
        // Every later call returns here, even with a different appId.
        if (this.initialized) {
            DebugLog.logDebug("声网 sdk 已初始化====>")
            return
        }
        synchronized(this.listenerRegistry) {
            val created: RtcEngine? = RtcEngine.create(context, appId, this.listenerRegistry)
            this.engine = created
            if (created != null) {
                created.disableVideo()
            }
            val currentEngine: RtcEngine? = this.engine
            if (currentEngine != null) {
                currentEngine.setChannelProfile(1)
            }
            // Set even when create returned null; the engine then stays null and initialize will
            // not try again.
            this.initialized = true
        }
    }
}
