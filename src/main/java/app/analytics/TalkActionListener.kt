/*
 * Receives a TalkActionType; BeepPlayer reports one when a beep ends or fails.
 */
package app.analytics

import com.zaltarix.data.TalkActionType

interface TalkActionListener {
    fun onTalkAction(talkActionType: TalkActionType)
}
