/*
 * A process-wide singleton listens for login-state events on RxBus and for the IM SDK's online
 * status. Login events turn on online-status observing and tell registered listeners onLogin.
 * Logout turns it off and tells them logout. Token expiry clears the account and opens the login
 * screen. A status that will not auto-login triggers a kick-out to the home screen. Call
 * observeLoginStatus to start listening; the two flags keep each subscription single.
 */
package com.zaltarix.business.user;

import android.content.Intent;

import app.account.AccountManager;
import app.account.UserProfileManager;
import io.reactivex.disposables.Disposable;
import app.util3.TagLogger;

import com.zaltarix.SkiApplication;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.LoginStatusEvent;
import com.zaltarix.ui.home.HomeActivity;
import com.zaltarix.ui.login.LoginActivity;
import com.netease.chatroom.ChatRoomUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听用户登录、退出状态变化
 */

public class UserStatusListener {

    /**
     * Calls to this logger are named infoIfDebug and errorIfDebug.
     */
    private TagLogger logger = new TagLogger("UserStatusListener");

    /**
     * Guards the SDK observer registration so observeOnlineStatus and unobserveOnlineStatus each
     * act only on a state change.
     */
    private boolean observingOnlineStatus;
    /**
     * Held so observeLoginStatus can replace an older subscription instead of stacking a second
     * one.
     */
    private Disposable loginStatusSubscription;

    /**
     * Created lazily on the first addListener; null until then, which notifyListeners and
     * removeListener both check.
     */
    private List<UserStateListener> listeners;

    /**
     * 用户状态变化回调
     */
    private final Observer<StatusCode> onlineStatusObserver = status -> {
        logger.infoIfDebug("User status changed to: " + status);
        if (status.wontAutoLogin()) {
            logger.infoIfDebug("异常退出===========: ");
            // The local account is logged out before the home screen is opened, so that screen
            // starts without a session.
            clearLocalData();
            Intent mIntent = new Intent(SkiApplication.instance, HomeActivity.class);
            // NEW_TASK is needed because the application context starts the activity; CLEAR_TOP
            // drops activities above an existing HomeActivity, and the action string tells it why
            // it was opened.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.setAction("livall.skiing.action.yunxin_kictout");
            SkiApplication.instance.startActivity(mIntent);
        }
    };

    public interface UserStateListener {
        void onLogin();

        void logout();
    }

    public static UserStatusListener getInstance() {
        // The holder class is only loaded on the first getInstance call, and JVM class
        // initialisation creates the one instance exactly once.
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static final UserStatusListener instance = new UserStatusListener();
    }

    private UserStatusListener() {
    }

    private void clearLocalData() {
        AccountManager.getInstance().logout();
    }

    /**
     * 重置用户数据
     */
    public void resetUserCache() {
        AccountManager.getInstance().disposeLoginRequest();
    }

    /**
     * 添加监听器
     *
     * @param listener listener
     */
    public void addListener(UserStateListener listener) {
        // Duplicates are skipped by equals, so adding the same listener twice makes it be called
        // once per event.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听器
     *
     * @param listener listener
     */
    public void removeListener(UserStateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 监听登录状态
     */
    public void observeLoginStatus() {
        // Disposing first means repeated calls leave exactly one active subscription.
        disposeLoginSubscription();
        loginStatusSubscription = RxBus
                .get()
                .toFlowable(LoginStatusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginStatusEvent -> {
                    // Codes other than these three are ignored.
                    switch (loginStatusEvent.code) {
                        case LoginStatusEvent.LOGIN_TYPE:
                            logger.errorIfDebug("用户登录成功==============");
                            observeOnlineStatus();
                            notifyListeners(true);
                            break;
                        case LoginStatusEvent.LOGOUT_TYPE:
                            logger.errorIfDebug("用户退出登录==============");
                            unobserveOnlineStatus();
                            notifyListeners(false);
                            break;
                        case LoginStatusEvent.TOKEN_EXPIRE_TYPE:
                            // Token expiry neither notifies listeners nor stops online-status
                            // observing; it only clears the account and shows login.
                            clearLocalData();
                            startLoginActivity();
                            break;
                    }
                }, throwable -> {
                    logger.errorIfDebug("loginStatusEvent==" + throwable.getMessage());
                });
        // A session opened before this subscription (a login just before FunService started) posted
        // its event already, so the online status is observed for it here.
        if (UserProfileManager.getInstance().hasNetToken()) {
            observeOnlineStatus();
        }
    }

    /**
     * 监听用户登录状态变化
     */
    private void observeOnlineStatus() {
        // The true argument registers and false unregisters the same observer instance, so the
        // field must stay the same object across both calls.
        if (!observingOnlineStatus) {
            observingOnlineStatus = true;
            NIMClient.getService(AuthServiceObserver.class)
                    .observeOnlineStatus(onlineStatusObserver, true);
        }
    }

    /**
     * 取消监听用户登录状态变化
     */
    public void unobserveOnlineStatus() {
        if (observingOnlineStatus) {
            observingOnlineStatus = false;
            NIMClient.getService(AuthServiceObserver.class)
                    .observeOnlineStatus(onlineStatusObserver, false);
        }
    }

    private void notifyListeners(boolean login) {
        // The chat room is exited on both login and logout, before any listener runs.
        exitChatRoom();
        if (listeners != null && listeners.size() > 0) {
            for (UserStateListener listener : listeners) {
                if (login) {
                    listener.onLogin();
                } else {
                    listener.logout();
                }
            }
        }
    }

    private void exitChatRoom() {
        ChatRoomUtils.getInstance().exitChatRoom();
    }

    private void startLoginActivity() {
        Intent intent = new Intent(SkiApplication.instance, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK empties the existing task, so back does not return to screens
        // of the expired session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SkiApplication.instance.startActivity(intent);
    }

    public void disposeLoginSubscription() {
        // The field is nulled only when a live subscription was disposed; an already disposed one
        // stays referenced until replaced.
        if (loginStatusSubscription != null && !loginStatusSubscription.isDisposed()) {
            loginStatusSubscription.dispose();
            loginStatusSubscription = null;
        }
    }
}
