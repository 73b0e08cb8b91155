/*
 * Singleton that watches the system clipboard for invite text. onPrimaryClipChanged only raises a
 * flag. checkClipboard resets that flag and parses the primary clip. When the text holds exactly
 * one inviter nickname and exactly one six-digit room number, it publishes an InviteMember through
 * single-delivery live data, which callers observe via getInviteData. Plain-text copy and clear
 * helpers write to the same ClipboardManager.
 */
package app.cache;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import app.account.UserProfileManager;
import app.util3.TagLogger;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.InviteMember;
import com.zaltarix.livedatabus.SingleDeliveryLiveData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipDataManager implements ClipboardManager.OnPrimaryClipChangedListener {
	private TagLogger logger = new TagLogger("ClipDataManager");
	private final SingleDeliveryLiveData<InviteMember> inviteLiveData = new SingleDeliveryLiveData<>();
	private ClipboardManager clipboardManager;
	private boolean clipChanged;

	private static final class SingletonHolder {
		static final ClipDataManager instance = new ClipDataManager();
	}

	public static ClipDataManager getInstance() {
		return SingletonHolder.instance;
	}

	private ClipDataManager() {
		initClipboard();
	}

	private void initClipboard() {
		clipboardManager = (ClipboardManager) SkiApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public void clearClip() {
		if (clipboardManager != null) {
			ClipData mClipData = ClipData.newPlainText("", "");
			clipboardManager.setPrimaryClip(mClipData);
		}
	}

	public LiveData<InviteMember> getInviteData() {
		return inviteLiveData;
	}

	public boolean hasClipChanged() {
		return clipChanged;
	}

	public void checkClipboard() {
		if (clipboardManager == null) return;
		// The flag is reset at the start of every check, even when the clip turns out not to be an
		// invite.
		clipChanged = false;

		ClipData clipData = clipboardManager.getPrimaryClip();
		if (clipData == null) {
			logger.errorIfDebug("primaryClip =null----------");
			return;
		}
		// Only the first clip item is read; coerceToText also turns non-text items into text.
		String clipText = clipData.getItemAt(0).coerceToText(SkiApplication.instance).toString();
		logger.errorIfDebug("onPrimaryClipChanged ==" + clipText);

		String userNickName = "";//邀请人
		//形式："#... @昵称ღ...【123456】..."
		if (TextUtils.isEmpty(clipText) || !clipText.startsWith("#")) {
			return;
		}

		if (!clipText.matches("^.+@.+\u10e6.+$")
				|| !clipText.matches("^.+【[0-9]{6}】.+$")) {
			logger.errorIfDebug("不匹配=----------------");
			return;
		}

		//查找邀请人
		Pattern pattern = Pattern.compile("@[^\u10e6]{1,50}\u10e6");
		Matcher matcher = pattern.matcher(clipText);
		int count = 0;
		while (matcher.find()) {
			userNickName = matcher.group();
			userNickName = userNickName.replaceFirst("@", "").replace("\u10e6", "");
			count++;
		}
		if (count != 1) {
			logger.errorIfDebug("格式不匹配--------");
			return;
		}
		logger.errorIfDebug("userNickName ==" + userNickName);

		//邀请人是自己，不用处理
		if (UserProfileManager.getInstance().getNickName().equals(userNickName)) {
			logger.errorIfDebug("同一个用户 ==");
			return;
		}

		//查找roomID
		pattern = Pattern.compile("【([0-9]{6})】");
		matcher = pattern.matcher(clipText);
		count = 0;
		String roomId = "";
		while (matcher.find()) {
			roomId = matcher.group();
			count++;
		}
		if (count != 1) {
			logger.errorIfDebug("格式不匹配--------");
			return;
		}

		if (!TextUtils.isEmpty(roomId)) {
			roomId = roomId.replaceAll("【", "").replaceAll("】", "");
			logger.errorIfDebug("num=" + roomId);

			//六位数字
			if (roomId.matches("[0-9]{6}")) {
				InviteMember inviteMember = new InviteMember();
				inviteMember.inviteName = userNickName;
				inviteMember.roomNum = roomId;
				// setValue is LiveData's main-thread setter, so checkClipboard must run on the
				// main thread.
				inviteLiveData.setValue(inviteMember);
			}
		}
	}

	/**
	 * 拷贝到粘贴板
	 */
	public void copyToClipboard(String format, String data) {
		if (clipboardManager != null) {
			// The first argument is only the clip label; data is the copied text.
			ClipData mClipData = ClipData.newPlainText(format, data);//此处第一个参数为任意内容
			clipboardManager.setPrimaryClip(mClipData);
		}
	}

	@Override
	public void onPrimaryClipChanged() {
		// Parsing is left to checkClipboard; callers can poll hasClipChanged to decide whether to
		// call it.
		clipChanged = true;
	}
}
