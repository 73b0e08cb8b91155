/*
 * Enters a chat room through ChatRoomUtils and reports each outcome to a ChatRoomListener as an
 * integer code. enterRoom passes this object as the entry callback, so results come back to
 * onSuccess, onException or onFailed. On success, the pending session and channel are cleared and
 * guest members are requested; memberCallback forwards that result to the listener. A failure with
 * code 1000, while a net token exists, goes through loginAndEnter. That method logs the NIM client
 * out and back in with the stored account and token, then re-enters the room if a session and
 * channel are both pending.
 */
package app.cache;

import android.text.TextUtils;

import app.account.AccountManager;
import app.account.UserProfileManager;
import app.chatroom.ChatRoomAnalytics;
import app.rx3.DisposableGroup;
import app.util3.TagLogger;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.Channel;
import com.zaltarix.http.talk.model.ChatRoomSession;
import com.netease.chatroom.ChatRoomUtils;
import com.netease.nim.Preferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.List;

public class ChatRoomManager implements ChatRoomUtils.EnterChatRoomCallBack<String> {
	private TagLogger logger = new TagLogger("ChatRoomDelegate");
	private ChatRoomListener listener;
	private Channel channel;
	private ChatRoomSession session;
	/**
	 * Turns the guest-member query result into listener calls; an exception is reported as error
	 * code -1, so the listener has one error path.
	 */
	private ChatRoomUtils.EnterChatRoomCallBack<List<ChatRoomMember>> memberCallback = new ChatRoomUtils.EnterChatRoomCallBack<List<ChatRoomMember>>() {
		@Override
		public void onSuccess(List<ChatRoomMember> members) {
			if (listener != null) {
				listener.onMembersLoaded(members);
			}
		}

		@Override
		public void onException(Throwable e) {
			if (listener != null) {
				listener.onMembersError(-1);
			}
		}

		@Override
		public void onFailed(int i) {
			if (listener != null) {
				listener.onMembersError(i);
			}
		}
	};
	private DisposableGroup disposables = new DisposableGroup();

	public ChatRoomManager(ChatRoomListener chatRoomListener) {
		listener = chatRoomListener;
	}

	/**
	 * The callback is this object, so the entry result lands in onSuccess, onException or onFailed
	 * below.
	 */
	private void enterRoom(String roomNum, final String roomId, Channel channelDetail, String creator) {
		ChatRoomUtils.getInstance().enterChatRoom(roomNum, roomId, channelDetail, creator, this);
	}

	private void loginAndEnter() {
		// Ends the current NIM session before logging in again with the account and token stored
		// in Preferences.
		NIMClient.getService(AuthService.class).logout();
		String account = Preferences.getUserAccount();
		String token = Preferences.getUserToken();
		// Without both credentials, no login is attempted: the app account is logged out and the
		// listener gets 300.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)){
			AccountManager.getInstance().logout();
			if (listener!=null){
				listener.onEnterResult(300);
			}
			return;
		}
		// 登录
		LoginInfo info = new LoginInfo(account, token);
		RequestCallback<LoginInfo> callback =
				new RequestCallback<LoginInfo>() {
					@Override
					public void onSuccess(LoginInfo loginInfo) {
						logger.errorIfDebug("loginNimClient onSuccess ==" + loginInfo.getAccount());
						// A pending session and channel mean this login was started to enter a
						// room, so entry is retried and the pending state is dropped; otherwise
						// the listener only learns that login succeeded (200).
						if (session != null && channel != null) {
							//登录成功后进入聊天室
							enterRoom(session.getCode(), session.getRoomid(), channel, session.getCreator());
							clearSession();
						} else if (listener != null) {
							listener.onEnterResult(200);
						}
					}

					@Override
					public void onException(Throwable throwable) {
						logger.errorIfDebug("loginNimClient ==" + throwable.getMessage());
						// A failed login drops any pending room and reports 300, the same code as
						// missing credentials.
						clearSession();
						if (listener != null) {
							listener.onEnterResult(300);
						}
					}

					@Override
					public void onFailed(int code) {
						logger.errorIfDebug("loginNimClient ==" + code);
						clearSession();
						if (listener != null) {
							listener.onEnterResult(300);
						}
					}
				};

		NIMClient.getService(AuthService.class).login(info).setCallback(callback);
	}

	private void clearSession() {
		channel = null;
		session = null;

	}

	@Override
	public void onSuccess(String roomId) {
		clearSession();
		logger.errorIfDebug("onSuccess ==" + roomId + "; thread==" + Thread.currentThread().getName());
		ChatRoomAnalytics.reportChatRoomEvent(SkiApplication.instance, "success rd=" + roomId);
		ChatRoomUtils.getInstance().acquireChatRoomMembers(roomId, MemberQueryType.GUEST, memberCallback);
	}

	/**
	 * Call only once, because disposables is set to null after it is disposed; after this the
	 * listener gets no more results.
	 */
	public void release() {
		listener = null;
		disposables.dispose();
		disposables = null;
		memberCallback = null;
	}

	@Override
	public void onException(Throwable throwable) {
		// A null throwable skips only the logging; the pending state is still cleared and 100 is
		// reported.
		if (throwable != null) {
			logger.errorIfDebug("onException =exception=" + throwable.getMessage());
			ChatRoomAnalytics.reportChatRoomEvent(SkiApplication.instance, "exception=" + throwable.getMessage());
		}
		clearSession();
		if (listener != null) {
			listener.onEnterResult(100);
		}
	}

	@Override
	public void onFailed(int code) {
		logger.errorIfDebug("onFailed =code=" + code);
		ChatRoomAnalytics.reportChatRoomEvent(SkiApplication.instance, "onFailed code=" + code);
		// Only code 1000 with a net token leads to re-login, and the pending session is kept for
		// it; every other code reports 100.
		if (code == 1000 && UserProfileManager.getInstance().hasNetToken()) {
			loginAndEnter();
		} else {
			if (listener != null) {
				listener.onEnterResult(100);
			}
		}
	}

	/**
	 * Codes seen by onEnterResult: 100 means room entry failed, 200 means login succeeded with no
	 * room pending, 300 means login was impossible or failed.
	 */
	public interface ChatRoomListener {
		void onEnterResult(int result);

		void onMembersLoaded(List<ChatRoomMember> members);

		void onMembersError(int code);
	}
}
