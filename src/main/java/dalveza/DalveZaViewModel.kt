/*
 * Connects the call layer to the UI: it registers itself with the CallManager singleton, keeps the
 * call's user list in step as users join or leave, and posts TeamEvent codes to the shared
 * "talk_event" bus channel. Room entry works in two steps: requestRoomToken returns a one-shot
 * LiveData with the server's CallRespData, and the caller hands that data to joinRoom, which
 * installs a fresh CallData. Invitations go through showInviteDialog, guarded by the joining flag.
 * When the user is already in another room, handleInvite stores the room number in pendingRoomNum,
 * and enterPendingRoom uses it after leaving the current room.
 */
package dalveza

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import app.call.CallManager
import app.analytics.TrackerSink
import app.cache.ClipDataManager
import app.account.UserProfileManager
import app.dialog.ConfirmDialog
import app.touch.PressRecordHelper
import app.util3.ActivityStack
import app.util3.DebugLog
import app.util3.JsonUtils
import app.util3.NetworkUtils
import app.util3.ToastUtils

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import easyhttp.exception.ApiException
import com.zaltarix.R
import com.zaltarix.SkiApplication
import com.zaltarix.data.CallData
import com.zaltarix.data.CallRespData
import com.zaltarix.data.CallState
import com.zaltarix.data.CommHttpResult
import com.zaltarix.data.InviteMember
import com.zaltarix.livedatabus.BusLiveData
import com.zaltarix.livedatabus.LiveDataBus
import com.zaltarix.livedatabus.SingleDeliveryLiveData
import com.zaltarix.rxbus.event.TeamEvent
import com.zaltarix.ui.home.HomeActivity
import com.netease.chatroom.ChatRoomUtils

import callback.ApiCallback2
import http.HttpClient
import api.ApiConfig2

class DalveZaViewModel : ViewModel(), TrackerSink {

    /**
     * Built once per ViewModel around a Handler on the main looper, and exposed read-only through
     * mainExecutorHolder.
     */
    private val mainExecutor: PressRecordHelper = PressRecordHelper(Handler(Looper.getMainLooper()))
    /**
     * Set only by handleInvite(true) and cleared by enterPendingRoom; null means no room is
     * waiting.
     */
    private var pendingRoomNum: String? = null
    /**
     * True while an invite dialog is open; showInviteDialog returns early while it is set, and
     * only the dialog's two buttons reset it.
     */
    private var joining = false

    val mainExecutorHolder: PressRecordHelper
        get() = mainExecutor

    /**
     * Shared bus channel on which this class posts TeamEvent codes 2, 16 and 17 with setValue,
     * which LiveData requires on the main thread.
     */
    val talkEvents: BusLiveData<TeamEvent> =
        LiveDataBus.getInstance().getChannel("talk_event")

    /**
     * Routes invite changes to onInviteMemberChanged; onCleared detaches it from the
     * ClipDataManager invite data.
     */
    private val memberObserver = Observer<InviteMember> { member ->
        onInviteMemberChanged(member)
    }

    /**
     * Ignores null. If a channel is set and the call is not idle, an invite for another room opens
     * the leave-and-join dialog, and an invite for the same room is only logged. Example: in a
     * call on channel "A", an invite for "B" gives showInviteDialog(true), and one for "A" does
     * nothing. With no channel or an idle call, the plain invite dialog opens.
     */
    private fun onInviteMemberChanged(member: InviteMember?) {
        if (member != null) {
            val channelName = CallManager.getInstance().callData.channelName
            DebugLog.logDebug("onChanged ===" + member.roomNum + "; currRoomNum==" + channelName)
            if (!TextUtils.isEmpty(channelName) && !isCallIdle()) {
                if (channelName != member.roomNum) {
                    showInviteDialog(true, member)
                } else {
                    DebugLog.logDebug("是同一个房间---")
                }
            } else {
                showInviteDialog(false, member)
                DebugLog.logDebug("当前没有加入房间---")
            }
        }
    }

    /**
     * Asks the server for one user's profile using the stored net token; UserInfoCallback applies
     * the answer later.
     */
    private fun fetchMemberInfos(uid: Long) {
        val paramsMap: HashMap<String, String> = HashMap()
        val token = UserProfileManager.getInstance().getNetToken()
        paramsMap["token"] = token
        paramsMap["user_id_arr"] = uid.toString()
        HttpClient.get(ApiConfig2.getBaseUrl() + "chatroom/group/userInfoListByIds")
            .params(paramsMap)
            .execute(UserInfoCallback(uid))
    }

    /**
     * Returns null unless the top activity is a FragmentActivity, because the dialog needs its
     * supportFragmentManager.
     */
    private fun currentFragmentActivity(): FragmentActivity? {
        val activity = ActivityStack.getInstance().getTopActivity()
        return if (activity is FragmentActivity) activity else null
    }

    private fun showInviteDialog(showToHome: Boolean, inviteMember: InviteMember) {
        val activity = currentFragmentActivity()
        // Drops the invite when there is no usable host activity or another invite dialog is
        // already open.
        if (activity == null || activity.isFinishing || activity.isDestroyed || joining) {
            DebugLog.logDebug("none act----------")
            return
        }
        // Set before the dialog is shown so that later invites are dropped until a button is
        // pressed.
        joining = true
        val dialog = ConfirmDialog.newInstance(null)
        // Back and outside taps cannot close the dialog, so joining is always reset through
        // onCancel or onOk.
        dialog.setCancelable(false)
        var inviteContent = String.format(
            SkiApplication.sContext.getString(R.string.comm_invite_notify),
            inviteMember.inviteName
        )
        val confirmText = SkiApplication.sContext.getString(R.string.join_team)
        // The leave-and-join case replaces the formatted invite text with the exit_join_team
        // string.
        if (showToHome) {
            inviteContent = SkiApplication.sContext.getString(R.string.exit_join_team)
        } else {
            // Finds the first space. For a message whose first space is at index 5, the red span
            // covers indices 0 to 4. A leading space or no space (i <= 0) skips the span.
            val i = inviteContent.indexOf(" ")
            DebugLog.logDebug("i ==$i")
            if (i > 0) {
                val spanBuilder = SpannableStringBuilder(inviteContent)
                spanBuilder.setSpan(
                    ForegroundColorSpan(Color.RED),
                    0,
                    i,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                inviteContent = spanBuilder.toString()
            }
        }
        dialog.setMessage(inviteContent)
        dialog.setCancelText(SkiApplication.sContext.getString(R.string.comm_cancel))
        dialog.setOkText(confirmText)
        dialog.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onCancel() {
                joining = false
                ClipDataManager.getInstance().clearClip()
                dialog.dismiss()
            }

            // Clears the clip data and closes the dialog first. The invite is acted on only when
            // the network is available; otherwise a toast is shown.
            override fun onOk() {
                joining = false
                ClipDataManager.getInstance().clearClip()
                dialog.dismiss()
                if (NetworkUtils.isNetworkAvailable(SkiApplication.sContext)) {
                    handleInvite(showToHome, inviteMember.roomNum)
                } else {
                    ToastUtils.showToast(
                        SkiApplication.sContext,
                        R.string.skiing_network_error
                    )
                }
            }
        })
        dialog.show(activity.supportFragmentManager, "CommAlertDialog")
    }

    /**
     * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is required. The room number
     * travels as the "room_num" extra under the custom action.
     */
    private fun openHomeActivity(roomNum: String) {
        val homeIntent = Intent(SkiApplication.sContext, HomeActivity::class.java)
        homeIntent.action = "invite_walk_talk_event"
        homeIntent.putExtra("room_num", roomNum)
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        SkiApplication.sContext.startActivity(homeIntent)
    }

    /**
     * Registers as a CallManager listener for the ViewModel's lifetime; onCleared removes it so
     * the singleton no longer holds this instance.
     */
    init {
        registerCallListener()
    }

    private fun registerCallListener() {
        CallManager.getInstance().addListener(this)
    }

    /**
     * Only logs.
     */
    override fun setEnabled(b: Boolean) {
        DebugLog.logDebug("onJoinChatRoomState success=$b")
    }

    /**
     * Posts TeamEvent code 2 to talkEvents.
     */
    override fun setUserId(evn: String?) {
        DebugLog.logDebug("onJoinRoomSuccess =$evn")
        val talkEvent = TeamEvent()
        talkEvent.code = 2
        talkEvents.setValue(talkEvent)
    }

    /**
     * flush and trackStop switch CallManager's local-talking flag on and off.
     */
    override fun flush() {
        CallManager.getInstance().setLocalTalking(true)
    }

    override fun onCleared() {
        super.onCleared()
        val clipDataManager = ClipDataManager.getInstance()
        clipDataManager.getInviteData().removeObserver(memberObserver)
        CallManager.getInstance().removeListener(this)
    }

    override fun trackStop() {
        CallManager.getInstance().setLocalTalking(false)
    }

    /**
     * First stores a placeholder holding only the account, so the uid is listed at once. A
     * matching chat-room member replaces it with avatar and nick and is reported as joined right
     * away. Without a match, the profile is fetched, and notifyUserJoined is called only from
     * UserInfoCallback.
     */
    override fun trackTime(uid: Long) {
        DebugLog.logDebug("onUserJoined =$uid")
        val sui = CallData.SimpleUserInfo()
        sui.account = uid.toString()
        CallManager.getInstance().callData.userList[uid.toString()] = sui
        for (user in ChatRoomUtils.getInstance().getMembers()) {
            if (TextUtils.equals(uid.toString(), user.account)) {
                val userInfo = CallData.SimpleUserInfo(user.avatar, user.nick)
                userInfo.account = uid.toString()
                CallManager.getInstance().callData.userList[uid.toString()] = userInfo
                CallManager.getInstance().notifyUserJoined(uid.toString())
                return
            }
        }
        fetchMemberInfos(uid)
    }

    /**
     * Posts code 17 only when flag is false.
     */
    override fun trackPage(channelName: String?, flag: Boolean) {
        DebugLog.logDebug("onLeaveRoom rtcChannelName=$channelName")
        if (!flag) {
            val event = TeamEvent()
            event.code = 17
            talkEvents.setValue(event)
        }
    }

    /**
     * Keys the user list by the uid's string form. With a nonzero reason, a user still listed
     * among the chat-room members is kept; with reason 0, the user is removed unconditionally.
     * Example: reason 1 with uid 42 still a member leaves 42 listed.
     */
    override fun trackCount(rtcUid: Long, reason: Int) {
        if (reason != 0) {
            val members = ChatRoomUtils.getInstance().getMembers()
            val isUserInChatRoom = members.any {
                TextUtils.equals(rtcUid.toString(), it.account)
            }
            // Only drop the user when they are no longer in the chat room
            if (!isUserInChatRoom) {
                // notifyUserLeft fires only when an entry was actually removed, so repeated leave
                // callbacks report once.
                if (CallManager.getInstance().callData.userList.remove(rtcUid.toString()) != null) {
                    CallManager.getInstance().notifyUserLeft(rtcUid.toString())
                }
            }
        } else {
            if (CallManager.getInstance().callData.userList.remove(rtcUid.toString()) != null) {
                CallManager.getInstance().notifyUserLeft(rtcUid.toString())
            }
        }
    }

    /**
     * Each call creates its own SingleDeliveryLiveData, which TokenCallback fills with a success
     * or error result. channel_name is sent only when it is non-null.
     */
    fun requestRoomToken(channelName: String?): LiveData<CommHttpResult<CallRespData>> {
        val liveData: SingleDeliveryLiveData<CommHttpResult<CallRespData>> =
            SingleDeliveryLiveData()
        val paramsMap: HashMap<String, String> = HashMap()
        val token = UserProfileManager.getInstance().getNetToken()
        paramsMap["token"] = token
        if (channelName != null) {
            paramsMap["channel_name"] = channelName
        }
        HttpClient.get(ApiConfig2.getBaseUrl() + "chatroom/group/token")
            .params(paramsMap)
            .execute(TokenCallback(liveData))
        return liveData
    }

    /**
     * Replaces the whole call data through updateCallData, starting in WAITING with the server's
     * channel, token, expiry, uid and chat-room id. The local user is added under the uid string;
     * avatar and nick are null if no profile is loaded.
     */
    fun joinRoom(t: CallRespData) {
        DebugLog.logDebug("joinRoom==$t")
        val data = CallData()
        data.mCallState = CallState.WAITING
        data.channelName = t.channel_name
        data.rtcToken = t.rtc_token
        data.expiration_at = t.expiration_at
        data.rtcUid = t.uid
        data.chatRoomID = t.yx_chat_room_id
        val userInfo = CallData.SimpleUserInfo(
            UserProfileManager.getInstance().getUserInfo()?.avatar,
            UserProfileManager.getInstance().getUserInfo()?.nickName
        )
        userInfo.account = t.uid.toString()
        data.userList[t.uid.toString()] = userInfo
        CallManager.getInstance().updateCallData(data)
    }

    /**
     * Always leaves the current room, then opens HomeActivity for the stored room, if any, and
     * clears it.
     */
    fun enterPendingRoom() {
        CallManager.getInstance().leaveRoom()
        pendingRoomNum?.let {
            openHomeActivity(it)
            pendingRoomNum = null
        }
    }

    /**
     * With showToHome true the room is held and code 16 is posted instead of opening HomeActivity;
     * otherwise HomeActivity opens right away.
     */
    fun handleInvite(showToHome: Boolean, roomNum: String) {
        if (showToHome) {
            pendingRoomNum = roomNum
            val talkEvent = TeamEvent()
            talkEvent.code = 16
            talkEvents.setValue(talkEvent)
        } else {
            openHomeActivity(roomNum)
        }
    }

    fun isCallIdle(): Boolean {
        return CallManager.getInstance().isIdle()
    }

    /**
     * Wraps the token response in CommHttpResult; a null exception gives errorCode -1 and a null
     * message.
     */
    class TokenCallback(private val liveData: SingleDeliveryLiveData<CommHttpResult<CallRespData>>) :
        ApiCallback2<CallRespData>() {
        override fun onError(e: ApiException?) {
            val result = CommHttpResult<CallRespData>()
            result.success = false
            result.errorMsg = e?.message
            result.errorCode = e?.code ?: -1
            liveData.value = result
        }

        override fun onSuccess(t: CallRespData) {
            val result = CommHttpResult<CallRespData>()
            result.success = true
            result.data = t
            liveData.value = result
        }
    }

    /**
     * Expects a JSON object whose "data" object is keyed by the uid string, for example
     * {"data":{"42":{...}}} for userId 42. Any level that is missing or not an object is silently
     * ignored, so no join notification is sent.
     */
    class UserInfoCallback(private val userId: Long) : ApiCallback2<String>() {

        override fun onSuccess(evn: String) {
            DebugLog.logDebug("onSuccess =$evn")
            if (JsonUtils.isJsonObject(evn)) {
                val obj = JSON.parseObject(evn)
                if (obj.containsKey("data")) {
                    val dataObj = obj["data"]
                    if (dataObj is JSONObject) {
                        val infoObj = dataObj
                        if (infoObj.containsKey(userId.toString())) {
                            val subObj = infoObj[userId.toString()]
                            if (subObj is JSONObject) {
                                val info = JsonUtils.fromJson2(
                                    subObj.toJSONString(),
                                    CallData.SimpleUserInfo::class.java
                                )
                                info.account = userId.toString()
                                CallManager.getInstance().callData.userList[userId.toString()] =
                                    info
                                CallManager.getInstance().notifyUserJoined(userId.toString())
                            }

                        }
                    }
                }
            }
        }

        override fun onError(e: ApiException?) {

        }

    }
}
