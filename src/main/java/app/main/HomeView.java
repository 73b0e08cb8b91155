/*
 * Screens driven by HomePresenter implement these callbacks for bus events, invites, user info,
 * member updates and version checks.
 */
package app.main;

import app.presenter.BaseView;

import com.zaltarix.data.InviteMember;

public interface HomeView extends BaseView {
	void showUpdateChannelDialog();

	/**
	 * showDlg is true when the user is already in another room and false when in no room.
	 */
	void showInvite(boolean showDlg, InviteMember data);

	/**
	 * 新版本出现的对话框显示
	 */
	void showNewVersionDialog(String url, String updateDesc, long versionCode);

	void showForceUpdateDialog(String url, String updateDesc);

	/**
	 * 用户信息已加载
	 */
	void onUserInfoLoaded();

	void onMembersUpdated();

	void onFallDetected();

	void onDeviceOffline();

	void onEmergencyStateChanged(boolean isSetupEmergency);

	/**
	 * 有版本信息时的
	 * @param newVersion 是否有新版本
	 * @param versionCode 版本号
	 * @param url 下载路径
	 */
	void onVersionInfo(boolean newVersion, long versionCode, String url);
}
