/*
 * Drives the home screen: it turns app-wide bus events, clipboard invites, version-check results,
 * chat-room entry results and user-info loading into calls on the attached HomeView. The
 * constructor subscribes to the event bus and to the invite LiveData at once, so events can arrive
 * before a view is attached, and each view call is guarded by isViewAttached. checkAppUpdate
 * starts an AppUpdater whose result returns through onVersionChecked, where the server's isforce
 * value selects a forced update, an optional update or nothing. detachView ends both
 * subscriptions; the invite observer uses observeForever and is not tied to a lifecycle.
 */
package app.main;

import app.rx3.DisposableGroup;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.cache.ChatRoomManager;
import app.cache.ClipDataManager;
import app.presenter.WeakPresenter;
import app.prefs.AppSettings;
import app.account.AccountManager;
import app.account.UserProfileManager;
import app.share3.PackageUtils;
import app.util3.AppInfoUtils;
import app.util3.NetworkUtils;
import app.util3.ToastUtils;
import app.util3.TagLogger;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.InviteMember;
import com.zaltarix.data.VersionData;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.DeviceEvent;
import com.zaltarix.rxbus.event.EmergencyEvent;
import com.zaltarix.rxbus.event.RxEvent;
import com.zaltarix.rxbus.event.TalkEvent;
import com.netease.chatroom.ChatRoomUtils;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 主页面Presenter
 */
public class HomePresenter extends WeakPresenter<HomeView> implements AppUpdater.UpdateListener, Observer<InviteMember>, ChatRoomManager.ChatRoomListener {

    /**
     * Holds the event bus subscription so detachView can end it.
     */
    private DisposableGroup disposables;
    private Context context;

    private TagLogger logger = new TagLogger("HomePresenter");

    private ChatRoomManager chatRoom;

    public HomePresenter(Context context) {
        this.context = context;
        // 初始化时，订阅事件
        subscribeEvents();
    }

    /**
     * Creates a fresh group on each call; the bus subscription receives every RxEvent and branches
     * by subclass and code, ignoring any other combination.
     */
    private void subscribeEvents() {
        disposables = new DisposableGroup();
        Disposable disposable = RxBus.get().doSubscribe(RxEvent.class, new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent event) throws Exception {
                if (event instanceof TalkEvent) {
                    TalkEvent talkEvent = (TalkEvent) event;
                    logger.errorIfDebug("TalkEvent ==" + talkEvent + ";==" + Thread.currentThread().getName());
                    // Only the UPDATE_CHANNEL code of a TalkEvent is acted on; other talk codes
                    // are just logged.
                    if (talkEvent.code == TalkEvent.UPDATE_CHANNEL && isViewAttached()) {
                        getView().showUpdateChannelDialog();
                    }
                } else if (event instanceof DeviceEvent) {
                    // DeviceEvent codes other than the two below do nothing.
                    switch (event.code) {
                        case DeviceEvent.TRIGGER_SOS_EVENT:
                            if (isViewAttached()) {
                                getView().onFallDetected();
                            }
                            break;
                        case DeviceEvent.LOSS_EVENT:
                            if (isViewAttached()) {
                                getView().onDeviceOffline();
                            }
                            break;
                    }
                } else if (event instanceof EmergencyEvent) {
                    EmergencyEvent emergencyEvent = (EmergencyEvent) event;
                    if (event.code == EmergencyEvent.UPDATE_EMERGENCY_EVENT) {
                        logger.errorIfDebug("EmergencyEvent ==" + emergencyEvent.isSetupEmergency);
                        if (isViewAttached()) {
                            getView().onEmergencyStateChanged(emergencyEvent.isSetupEmergency);
                        }
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logger.errorIfDebug("TalkEvent ==" + throwable.getMessage());
            }
        });
        disposables.add(disposable);
        // observeForever keeps this presenter registered regardless of lifecycle, so the
        // removeObserver call in detachView is what stops invite callbacks.
        ClipDataManager.getInstance().getInviteData().observeForever(this);
    }


    public void checkAppUpdate() {
        // Skips the check when offline; each call makes a new AppUpdater that reports back to this
        // presenter as its listener.
        if (NetworkUtils.isNetworkAvailable(context)) {
            AppUpdater appUpdater = new AppUpdater(context);
            appUpdater.setListener(this);
            appUpdater.checkUpdate();
        }
    }


    public void loadUserInfo() {
        // Runs the profile load on an IO thread; the emitted 1 is only a signal, and the view
        // callback runs on the main thread after the load returns. A failure in the load reaches
        // the error consumer and is only logged.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                UserProfileManager.getInstance().loadUserInfo();
                emitter.onNext(1);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (isViewAttached()) {
                            getView().onUserInfoLoaded();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.errorIfDebug("error = " + throwable.getMessage());
                    }
                });
    }


    @Override
    public void onChanged(InviteMember inviteMember) {
        // Compares the invite's room number with the room currently joined: a different room gives
        // showInvite(true, ...), no room gives showInvite(false, ...), and the same room is
        // ignored. For example, current room "A" and an invite for "B" shows with true.
        if (inviteMember != null) {
            String currRoomNum = ChatRoomUtils.getInstance().getRoomNum();
            logger.errorIfDebug("onChanged ===" + inviteMember.roomNum + "; currRoomNum==" + currRoomNum);
            if (!TextUtils.isEmpty(currRoomNum)) {
                if (!currRoomNum.equals(inviteMember.roomNum)) {
                    if (isViewAttached()) {
                        getView().showInvite(true, inviteMember);
                    }
                } else {
                    logger.errorIfDebug("是同一个房间---");
                }
            } else {
                if (isViewAttached()) {
                    getView().showInvite(false, inviteMember);
                }
                logger.errorIfDebug("当前没有加入房间---");
            }
        }
    }

    @Override
    public void onVersionChecked(VersionData data) {
        // Returning here also skips the logout and every dialog below.
        if (!isViewAttached()) {
            return;
        }

        String isforce = data.getIsforce();
        try {
            String curVersion = AppInfoUtils.getAppVersion(context);
            switch (isforce) {
                // 1-强制更新
                case "1":
                    // 账号登出
                    AccountManager.getInstance().logout();
                    // A forced update logs the account out before its dialog is shown and skips
                    // the version comparison and the ignored-version check.
                    String url = data.getUrl();
                    String updateDesc = data.getRenew();
                    if (isViewAttached()) {
                        getView().showForceUpdateDialog(url, updateDesc);
                    }
                    break;

                // 0-普通更新
                case "0":
                    // Dropping the dots turns "2.3.1" into 231; these numbers feed the log, the
                    // view and the ignore check, while hasNewVersion comes from compareVersions on
                    // the original strings.
                    long curVersionCode = Long.valueOf(curVersion.replace(".", ""));
                    long webVersionCode = Long.valueOf(data.getVersion().replace(".", ""));
                    logger.errorIfDebug("版本===curVersionCode=" + curVersionCode + ": webVersionCode =" + webVersionCode);
                    // A negative result from compareVersions, current against server, is taken to
                    // mean the server version is newer.
                    boolean hasNewVersion = PackageUtils.compareVersions(curVersion, data.getVersion()) < 0;

                    url = data.getUrl();
                    if (isViewAttached()) {
                        // The view gets the version info even when that version is ignored just
                        // below.
                        getView().onVersionInfo(hasNewVersion, webVersionCode, url);
                    }

                    // If the user ignored this dot-stripped server version, no dialog appears; an
                    // ignored 231 with server "2.3.1" returns here.
                    long ignoredVersion = AppSettings.getInstance().getIgnoreAppVersion(context);
                    if (ignoredVersion == webVersionCode) {
                        logger.errorIfDebug("当前的新版本已被忽略=====");
                        return;
                    }

                    if (hasNewVersion) {
                        updateDesc = data.getRenew();
                        // The optional update dialog also needs a non-empty update description.
                        if (isViewAttached() && !TextUtils.isEmpty(updateDesc)) {
                            getView().showNewVersionDialog(url, updateDesc, webVersionCode);
                        }
                    } else {
                        logger.errorIfDebug("没有新的版本===curVersionCode=" + curVersionCode + ": webVersionCode =" + webVersionCode);
                    }
                    break;

                // 2-无更新
                case "2":
                // "2" and any other value do nothing.
                default:
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnterResult(int code) {
        logger.errorIfDebug("joinChatRoomFail------" + code);
        // Codes 100 and 200 map to base_getchatroom_timeout, 300 to base_request_error and 121 to
        // app_no_in_room; any other code keeps -1 and shows no toast.
        int msgId = -1;
        switch (code) {
            case 200:
            case 100:
                msgId = R.string.base_getchatroom_timeout;
                break;
            case 300:
                msgId = R.string.base_request_error;
                break;
            case 121:
                msgId = R.string.app_no_in_room;
                break;
        }
        if (msgId != -1) {
            // Uses the application context, so the toast shows whether or not a view is attached.
            ToastUtils.show(SkiApplication.appContext, msgId);
        }
    }

    @Override
    public void detachView() {
        // Also ends what the constructor set up, the invite observer and the bus subscription, and
        // releases the chat room if one is set; without this the presenter keeps receiving events.
        super.detachView();
        ClipDataManager.getInstance().getInviteData().removeObserver(this);
        if (chatRoom != null) {
            chatRoom.release();
            chatRoom = null;
        }
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void onMembersError(int code) {
        logger.errorIfDebug("fetchMembersFail------" + code);
        if (isViewAttached()) {
            getView().onMembersUpdated();
        }
    }

    @Override
    public void onMembersLoaded(List<ChatRoomMember> members) {
        logger.errorIfDebug("fetchMembersSuccess------" + (members == null));
        if (isViewAttached()) {
            getView().onMembersUpdated();
        }
    }
}
