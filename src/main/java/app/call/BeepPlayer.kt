/*
 * Plays short raw-resource beeps through one ExoMediaPlayer and tells a TalkActionListener the
 * beep's type when playback ends or fails. playBeep stores the beep and applyBeep prepares its
 * source; the onPrepared callback then starts playback unless CallManager reports idle. The beep
 * field is the state shared between these calls and the player callbacks, and each callback clears
 * it.
 */
package app.call

import android.content.Context
import app.analytics.TalkActionListener
import app.thread.ExecutorManager
import app.util3.DebugLog
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.zaltarix.data.BeepData
import media.player.ExoMediaPlayer

class BeepPlayer(appContext : Context) {
    private var player: ExoMediaPlayer? = null
    private var beep: BeepData? = null
    private var headsetRouting = false
    var talkListener: TalkActionListener? = null

    init {
        // The player is still null at this point, so the block creates one player per BeepPlayer.
        // Because headsetRouting starts false, media audio mode starts on, and the volume is set
        // to 0.3.
        if (null == player) {
            player = ExoMediaPlayer(appContext)
            player?.setMediaAudioMode(!headsetRouting)
            player?.setVolume(0.3f, 0.3f)
            player?.setCallback(object : ExoMediaPlayer.Callback {
                override fun onError(what: Int, extra: Int, e: Exception): Boolean {
                    DebugLog.logDebug("onError===>${beep}")
                    if (beep != null) {
                        talkListener?.onTalkAction(beep!!.type)
                        beep = null
                    }
                    return true
                }

                override fun onCompletion() {
                    DebugLog.logDebug("onCompletion===>${beep}")
                    val changingBeep: BeepData? = beep
                    beep = null
                    // The report is delayed by 230 ms. talkListener is read only when the delay
                    // ends, so calling stop() within that window suppresses the report.
                    ExecutorManager.getInstance().executeDelayed({
                        if (changingBeep != null) talkListener?.onTalkAction(changingBeep.type)
                    }, 230)
                }

                override fun onPrepared() {
                    DebugLog.logDebug("onPrepared===>${beep}")
                    if (CallManager.getInstance().isIdle()) return
                    player?.play()
                }
            })
        }
    }

    private fun applyBeep() {
        beep?.let {
            val routingHeadsetBle = CallManager.getInstance().callData.routingHeadsetBle
            // The audio mode is reapplied only when the headset/BLE routing flag has changed since
            // the last beep.
            if (routingHeadsetBle != headsetRouting) {
                headsetRouting = routingHeadsetBle
                player?.setMediaAudioMode(!routingHeadsetBle)
            }

            CallManager.getInstance().requestAudioFocus()
            player?.setSource(RawResourceDataSource.buildRawResourceUri(it.rawIds))
            player?.setLooping(false)
            player?.prepare()
        }
    }

    fun playBeep(beep: BeepData) {
        // A beep equal to the one still set is ignored; a different beep stops the current
        // playback before the new source is prepared.
        if (this.beep != beep) {
            if (this.beep != null) {
                if (player?.isPlaying() == true) player?.pause()
                player?.stop()
            }
            this.beep = beep
            applyBeep()
        }
    }

    fun stop() {
        if (player?.isPlaying() == true) player?.pause()
        player?.stop()
        this.beep = null
        this.talkListener = null
    }
}
