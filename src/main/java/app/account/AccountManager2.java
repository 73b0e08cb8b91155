/*
 * Runs the app's account flows: login, registration, password reset, verification codes and
 * logout. Each is an RxJava request on the io scheduler, and its outcome is posted to RxBus as a
 * LoginEvent, RegisterEvent, LoginStatusEvent or AccountEvent. A successful server login stores
 * its result and parameters in loginResult and loginParam, then logs in to the NIM SDK with the
 * returned account id and IM token. Only after NIM succeeds are the session, preferences, NIM
 * credentials, user row and emergency contacts saved. loginFlow records whether login or register
 * ran last and picks the event type for results, and most network requests keep their Disposable
 * in a field so their callbacks can release it.
 */
package app.account;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.AccountParam;
import com.zaltarix.data.ContactData;
import com.zaltarix.data.ExerciseStatisticsBean;
import com.zaltarix.data.UserData;
import com.zaltarix.data.UserInfo;
import com.zaltarix.http.user.model.LoginResult;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.AccountEvent;
import com.zaltarix.rxbus.event.LoginEvent;
import com.zaltarix.rxbus.event.LoginStatusEvent;
import com.zaltarix.rxbus.event.RegisterEvent;
import com.netease.nim.NimHandle;
import com.netease.nim.Preferences;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import app.api.request.LoginRequest;
import app.api.request.RegisterRequest;
import app.api.request.ResetPasswordRequest;
import callback.ErrorCallback;
import app.dao.DataManager;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import api.ApiClient;
import app.prefs.PrefsHelper;
import response.ApiResponse;
import app.http.api.RestApi;
import io.reactivex.schedulers.Schedulers;
import app.service.request.VerifyCodeRequest;
import app.sos.EmergencyContactsManager;
import app.sos2.EmergencyContactsRequest;
import app.thread.ExecutorManager;
import app.user.api.UserApi;
import app.util3.AppInfoUtils;
import app.util3.LocaleUtils;
import app.util3.TagLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

class AccountManager2 {
    private TagLogger logger = new TagLogger("AccountManagerImpl");
    /**
     * Builds the login, register and password-reset requests; created once in the constructor and
     * shared by every flow.
     */
    private final UserApi accountApi; //登录注册请求
    private Disposable emergencyDisposable;// 紧急联系人
    private Disposable passwordDisposable;// 找回密码
    private Disposable logoutDisposable;  // 退出登录
    private Disposable loginDisposable;
    private Disposable emailCodeDisposable;
    private Disposable registerDisposable;  //注册
    /**
     * Server login result and the parameters that produced it, held between the HTTP login and the
     * NIM callback; clearPendingLogin nulls both once the user row is saved.
     */
    private LoginResult loginResult;
    private AccountParam loginParam;
    private AbortableFuture<LoginInfo> loginRequest; //nim
    private Disposable ticketDisposable;
    /**
     * Set to 1 by login() and 2 by register(); handleLoginResponse uses it to choose between
     * LoginEvent and RegisterEvent when reporting.
     */
    private int loginFlow;
    /**
     * Created lazily by ensureVerifyCodeApi on the first code request and reused afterwards.
     */
    private RestApi verifyCodeApi;  // 发送验证码
    private EmergencyContactsManager emergencyApi;   //紧急联系人


    AccountManager2() {
        this.accountApi = new UserApi(ApiClient.getClient());
    }

    /**
     * Copies the server result into the session, a new UserInfo and the login preferences. It is
     * called from onNimLoginSuccess with the pending loginResult and loginParam, so both must be
     * non-null by then.
     */
    private void saveLoginData(LoginResult loginData, AccountParam loginParam) {
        logger.errorIfDebug("cache---------");
        saveExerciseStatistics(loginData);
        // Concatenating with an empty string turns the id into its text form for the session.
        UserProfileManager.getInstance().saveSession(loginData.getToken(), loginData.getUser_id() + "");
        UserInfo mInfo = new UserInfo();
        mInfo.userId = loginData.getUser_id();
        mInfo.avatar = loginData.getAvatar();
        mInfo.birthday = loginData.getBirth();
        // An empty height or weight becomes 0; any other text must parse as an int, so "175" gives
        // 175.
        mInfo.height = TextUtils.isEmpty(loginData.getHeight()) ? 0 : Integer.parseInt(loginData.getHeight());
        mInfo.weight = TextUtils.isEmpty(loginData.getWeight()) ? 0 : Integer.parseInt(loginData.getWeight());
        mInfo.nickName = loginData.getNick();
        mInfo.gender = loginData.getGender();
        mInfo.account = loginData.getUser_mobile();
        mInfo.zone = loginData.getUser_mobile_zone();
        mInfo.email = loginData.getUser_email();
        UserProfileManager.getInstance().setUserInfo(mInfo);
        // Credentials and login type come from the request parameters, while the token and user id
        // come from the server result.
        saveLoginPrefs(loginParam.zone, loginParam.region, loginParam.account,
                loginParam.password, loginParam.loginType, loginData.getToken(),
                "" + mInfo.userId);
    }

    /**
     * Copies the five activity totals from the login result into a bean and hands it to
     * ExerciseStatisticsManager.
     */
    private void saveExerciseStatistics(LoginResult loginData) {
        ExerciseStatisticsBean esb = new ExerciseStatisticsBean();
        esb.act_max_drop = loginData.getAct_max_drop();
        esb.act_total_count = loginData.getAct_total_count();
        esb.act_total_distance = loginData.getAct_total_distance();
        esb.act_total_nums = loginData.getAct_total_nums();
        esb.act_total_time = loginData.getAct_total_time();
        ExerciseStatisticsManager.getInstance().postStatistics(esb);
    }

    /**
     * Type 2 stores the phone credentials with zone and region, and type 3 stores the mail
     * credentials. Third-party types 4 through 8 store the uuid and nick from the loginParam field
     * rather than from a parameter. Any other type stores no credentials, but user id, login type
     * and token are written for every type.
     */
    private void saveLoginPrefs(String zone, String region, String account, String password,
                               int loginType, String token, String userId) {
        if (loginType == 2) { //手机号码
            PrefsHelper.putStringPref(SkiApplication.instance, "KeyLoginInitCountryCode", zone);
            PrefsHelper.putStringPref(SkiApplication.instance, "KeyLoginInitCountry", region);
            PrefsHelper.putStringPref(SkiApplication.instance, "KeyLoginInitPhone", account);
            PrefsHelper.putStringPref(SkiApplication.instance, "KeyLoginInitPhonePwd", password);
        } else if (loginType == 3) { //邮箱
            PrefsHelper.putStringPref(SkiApplication.instance, "KeyLoginInitMail", account);
            PrefsHelper.putStringPref(SkiApplication.instance, "KeyLoginInitMailPwd", password);
        } else if (loginType >= 4 && loginType <= 8) { //第三方
            PrefsHelper.putStringPref(SkiApplication.instance, "KEY_THIRD_PLATFORM_UID", loginParam.uuid);
            PrefsHelper.putStringPref(SkiApplication.instance, "KEY_THIRD_PLATFORM_NICK", loginParam.nick);
        }
        PrefsHelper.putStringPref(SkiApplication.instance, "app_user_id", userId);
        PrefsHelper.putIntPref(SkiApplication.instance, "LOGIN_TYPE", loginType);
        PrefsHelper.putStringPref(SkiApplication.instance, "app_net_token", token);
    }


    /**
     * Cancels only a live subscription and leaves null or already disposed ones alone; callers
     * null their own field afterwards.
     */
    private void disposeIfNeeded(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Unlike disposeIfNeeded, this also nulls the field, but only when the subscription was still
     * live; a field holding an already disposed Disposable keeps it.
     */
    private void disposeEmergencyRequest() {
        Disposable request = emergencyDisposable;
        if (request != null && !request.isDisposed()) {
            emergencyDisposable.dispose();
            emergencyDisposable = null;
        }
    }

    /**
     * Same pattern as disposeEmergencyRequest, applied to the logout request.
     */
    private void disposeLogoutRequest() {
        Disposable request = logoutDisposable;
        if (request != null && !request.isDisposed()) {
            logoutDisposable.dispose();
            logoutDisposable = null;
        }
    }

    /**
     * Same pattern as disposeEmergencyRequest, applied to the register request.
     */
    private void disposeRegisterRequest() {
        Disposable request = registerDisposable;
        if (request != null && !request.isDisposed()) {
            registerDisposable.dispose();
            registerDisposable = null;
        }
    }

    /**
     * Deletes the user's row and emergency contacts on the io scheduler and emits the two
     * deleted-row counts in that order, only for logging. Errors are only logged and no event is
     * posted.
     */
    private void clearUserData(String userId) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                int i = DataManager.getInstance().deleteUser(userId);
                logger.errorIfDebug("del all userInfo i ==" + i);
                int d = DataManager.getInstance().deleteContact(userId);
                logger.errorIfDebug("del all Emergency d ==" + d);

                emitter.onNext(i);
                emitter.onNext(d);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        logger.errorIfDebug("clearUserDataFromDB =integer=" + integer);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.errorIfDebug("clearUserDataFromDB ==" + throwable.getMessage());

                    }
                });
    }

    /**
     * Sends the reset with the code the user received. Flag 2 (phone) also sends the zone, while
     * flag 3 (mail) leaves it out. The outcome is an AccountEvent of type 2, with errorCode -100
     * for network errors.
     */
    private void requestFindPassword(AccountParam param, int flag) {
        ResetPasswordRequest request = accountApi.findPassword();
        request.setName(param.account).setPassword(param.password)
                .setCode(param.verifyCode).setType(String.valueOf(param.loginType))
                .setVersion(param.version).setLang(param.language);
        if (flag == 2) {
            request.setZone(param.zone);
        }
        request.resetPassword()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        passwordDisposable = disposable;
                    }
                })
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        disposeIfNeeded(passwordDisposable);
                        passwordDisposable = null;
                        handleAccountResponse(response, 2);
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(String err) throws Exception {
                        logger.errorIfDebug("findPasswordPhone ==" + err);
                        disposeIfNeeded(passwordDisposable);
                        passwordDisposable = null;
                        postAccountFailed(2, -100);
                    }
                });
    }

    //发送登录成功通知
    private void postLoginSuccess() {
        LoginEvent event = new LoginEvent();
        event.code = 1;
        postEvent(event);
    }

    /**
     * 发送通知
     */
    private void postEvent(Object object) {
        RxBus.get().postObj(object);
    }


    /**
     * AccountEvent carries code -1 on failure and 1 on success, and its type names the flow: 1 for
     * verification codes, 2 for password reset. errorCode is the server code, or -100 for a
     * network failure or a null response.
     */
    private void postAccountFailed(int loginFlow, int code) {
        AccountEvent event = new AccountEvent();
        event.code = -1;
        event.type = loginFlow;
        event.errorCode = code;
        postEvent(event);
    }

    private void postAccountSuccess(int loginFlow) {
        AccountEvent event = new AccountEvent();
        event.code = 1;
        event.type = loginFlow;
        postEvent(event);
    }

    /**
     * LoginStatusEvent code 1 is posted only after a full login including the saved user row;
     * logout posts code -1.
     */
    private void postLoginStatusSuccess() {
        LoginStatusEvent event = new LoginStatusEvent();
        event.code = 1;
        postEvent(event);
    }

    private void postLoginFailed() {
        LoginEvent event = new LoginEvent();
        event.code = -1;
        postEvent(event);
    }

    /**
     * Like postLoginFailed, but also carries the server's non-zero code.
     */
    private void postLoginError(int code) {
        LoginEvent event = new LoginEvent();
        event.code = -1;
        event.errorCode = code;
        postEvent(event);
    }

    private void postLoginStatusFailed() {
        LoginStatusEvent event = new LoginStatusEvent();
        event.code = -1;
        postEvent(event);
    }

    private void postRegisterFailed() {
        RegisterEvent event = new RegisterEvent();
        event.code = -1;
        postEvent(event);
    }

    /**
     * Like postRegisterFailed, but also carries the server's non-zero code.
     */
    private void postRegisterError(int code) {
        RegisterEvent event = new RegisterEvent();
        event.code = -1;
        event.errorCode = code;
        postEvent(event);
    }

    private void postRegisterSuccess() {
        RegisterEvent event = new RegisterEvent();
        event.code = 1;
        postEvent(event);
    }


    /**
     * Creates the code API only once; requestEmailCode and requestCodeWithTicket call this before
     * building a request.
     */
    private void ensureVerifyCodeApi() {
        if (verifyCodeApi == null) {
            verifyCodeApi = new RestApi(ApiClient.getClient());
        }
    }

    private void ensureEmergencyApi() {
        if (emergencyApi == null) {
            emergencyApi = new EmergencyContactsManager(ApiClient.getClient());
        }
    }

    private static void nimLogout() {
        NIMClient.getService(AuthService.class).logout();
    }

    /**
     * Same pattern as disposeEmergencyRequest. login() also calls it first, so a new login cancels
     * one that has not finished.
     */
    void disposeLoginRequest() {
        Disposable requestDisposable = loginDisposable;
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
    }

    void logoutNimIfNeeded() {
        // 注销 NIM ，在注销 App 账号后
        if (NimHandle.getInstance().isNimSDKInitialized() && NimHandle.getInstance().shouldLogoutNim()) {
            // The NIM logout runs on a pool thread from ExecutorManager, so this returns at once.
            // It is skipped when the SDK is not initialized or NimHandle reports no NIM logout is
            // needed.
            ExecutorManager.getInstance().getPoolExecutor().execute(() -> nimLogout());
        }
    }

    /**
     * Only phone (2) and mail (3) resets are sent. Any other type is just logged and no
     * AccountEvent is posted.
     */
    void findPasswordByType(AccountParam param) {
        int loginType = param.loginType;
        if (2 == loginType) {//手机号码
            requestFindPassword(param, 2);
            return;
        }
        if (3 == loginType) {//邮箱
            requestFindPassword(param, 3);
            return;
        }
        logger.errorIfDebug("不支持的登录类型------------");
    }


    /**
     * Runs from the NIM callback once both logins succeeded. saveLoginData goes first because it
     * hands the token to UserProfileManager before requestEmergencyContacts reads getNetToken.
     * saveUserToDb's completion later clears loginResult and loginParam.
     */
    private void onNimLoginSuccess(LoginInfo loginInfo) {
        logger.errorIfDebug("nimLoginSuccess====");
        saveLoginData(loginResult, loginParam);
        saveAccountCredentials(loginInfo.getAccount(), loginInfo.getToken());
        saveUserToDb(loginResult);
        requestEmergencyContacts();
    }

    /**
     * Maps a plain response to an AccountEvent: code 0 means success, any other code is passed on
     * as errorCode, and a null response becomes -100. For example, server code 5 on a password
     * reset posts code -1, type 2 and errorCode 5.
     */
    private void handleAccountResponse(ApiResponse response, int type) {
        if (response != null) {

            logger.errorIfDebug("requestPhoneCode ==" + response);
            int code = response.getCode();
            if (code == 0) {
                postAccountSuccess(type);
            } else {
                postAccountFailed(type, code);
            }
        } else {
            postAccountFailed(type, -100);
        }
    }

    /**
     * Only code 0 with non-null data continues to the NIM login, after data and param are kept for
     * onNimLoginSuccess. Failures go to LoginEvent when loginFlow is 1 and to RegisterEvent
     * otherwise. A null response or null data posts a plain failure, and a non-zero code is posted
     * as errorCode.
     */
    private void handleLoginResponse(ApiResponse<LoginResult> response, AccountParam param) {
        if (response != null) {
            logger.errorIfDebug("login data ==" + response);
            int code = response.getCode();
            if (code == 0) {
                LoginResult data = response.getData();
                if (data != null) {
                    loginResult = data;
                    loginParam = param;
                    //注册成功
                    if (loginFlow == 2) {
                        postRegisterSuccess();
                    }
                    loginNim(data.getAccid(), data.getImtoken());
                } else {
                    logger.errorIfDebug("login fail data null==" + code);
                    if (loginFlow == 1) {
                        postLoginFailed();
                    } else {
                        postRegisterFailed();
                    }
                }
            } else {
                logger.errorIfDebug("login fail code==" + code);

                if (loginFlow == 1) {
                    postLoginError(code);
                } else {
                    postRegisterError(code);
                }
            }
        } else {
            if (loginFlow == 1) {
                postLoginFailed();
            } else {
                postRegisterFailed();
            }
            logger.errorIfDebug("loginResultHttpResp null");
        }
    }


    /**
     * A NIM failure or exception posts a plain LoginEvent failure whatever loginFlow is, and
     * leaves loginResult and loginParam in place.
     */
    private void loginNim(String accountId, String token) {
        logger.errorIfDebug("reqNimLogin ==" + accountId);
        loginNimSdk(accountId, token, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                onNimLoginSuccess(loginInfo);
            }

            @Override
            public void onFailed(int code) {
                logger.errorIfDebug("nimLogin failed ==" + code);
                postLoginFailed();
            }

            @Override
            public void onException(Throwable exception) {
                logger.errorIfDebug("nimLogin exception ==" + exception);
                postLoginFailed();
            }
        });
    }

    /**
     * Fetches the emergency contacts using the current token, language and app version. Only code
     * 0 with a non-null list reaches saveEmergencyContacts; other responses and errors leave the
     * stored contacts untouched. If the app version cannot be read, no request is sent.
     */
    private void requestEmergencyContacts() {
        try {
            ensureEmergencyApi();
            EmergencyContactsRequest request = emergencyApi.getEmergencyContacts();

            String token = UserProfileManager.getInstance().getNetToken();
            String version = AppInfoUtils.getAppVersion(SkiApplication.instance);
            request.setLang(LocaleUtils.getCurrentLanguage(SkiApplication.instance)
            ).setVersion(version).setToken(token);
            // The Disposable returned by subscribe is kept so the callbacks can release it through
            // disposeEmergencyRequest.
            emergencyDisposable = request.getContacts()
                    .subscribeOn(Schedulers.io())// 指定Observable自身在哪个调度器上执行
                    .subscribe(new Consumer<ApiResponse<List<ContactData>>>() {
                        @Override
                        public void accept(ApiResponse<List<ContactData>> response) throws Exception {
                            disposeEmergencyRequest();
                            if (response != null) {
                                logger.errorIfDebug("requestEmergencyData ==" + response);
                                int code = response.getCode();
                                if (code == 0) {
                                    List<ContactData> list = response.getData();
                                    if (list != null) {
                                        saveEmergencyContacts(list);
                                    }
                                }
                            }
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError(String err) throws Exception {
                            logger.errorIfDebug("requestEmergencyData ==" + err);
                            disposeEmergencyRequest();
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Called after the user row is saved and the success events are posted, ending the pending
     * login.
     */
    private void clearPendingLogin() {
        loginResult = null;
        loginParam = null;
    }

    /**
     * Replaces the user's stored contacts: every row for the current user id is deleted, then each
     * item is inserted as a new ContactData stamped with that id. Two items give len 2 and notify
     * true; an empty list deletes all rows and notifies false.
     */
    private void saveEmergencyContacts(List<ContactData> list) {
        if (list != null) {
            String user_id = UserProfileManager.getInstance().getUserId();
            int index = DataManager.getInstance().deleteContact(user_id);
            logger.errorIfDebug("delAllContact----index ==" + index);
            boolean isSetupEmergency = false;//是否设置了紧急联系人
            int len = 0;
            for (ContactData info : list) {

                ContactData contact = new ContactData(info.getName(), info.getMobile(), info.getZone(), info.getEc_id(), user_id, info.getEmail());
                long contact_id = DataManager.getInstance().insertContact(contact);
                logger.errorIfDebug("添加紧急联系人----index ==" + contact_id);

                len += 1;
            }
            if (len > 0) {

                isSetupEmergency = true;
            }
            EmergencyManager.getInstance().notifySetupEmergency(isSetupEmergency);

        }
    }

    /**
     * Stores the NIM account and token through the NIM Preferences helper; logout wipes them with
     * Preferences.clear().
     */
    private void saveAccountCredentials(String account, String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    /**
     * Builds the user row from the login result, inserts it on the io scheduler, then moves
     * default records to this user. Only after that succeeds are the LoginEvent and
     * LoginStatusEvent successes posted and the pending login cleared. An error is only logged, so
     * no login event follows.
     */
    private void saveUserToDb(LoginResult loginData) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                UserData userData = new UserData();
                userData.setHeight(loginData.getHeight());
                userData.setWeight(loginData.getWeight());
                userData.setGender(loginData.getGender());
                userData.setDatetime(loginData.getDatetime());
                userData.setUser_id(loginData.getUser_id());
                userData.setBirth(loginData.getBirth());
                userData.setAvatar(loginData.getAvatar());
                userData.setLast_logintime(loginData.getLast_logintime());
                userData.setNick(loginData.getNick());
                userData.setReg_time(loginData.getReg_time());


                long i = DataManager.getInstance().insertUser(userData);
                logger.errorIfDebug("saveUserDataToDB ==" + i);
                String user_id = String.valueOf(loginData.getUser_id());
                if (!TextUtils.isEmpty(user_id)) {
                    transformDefaultRecord(user_id);
                }
                // The insert's row id is narrowed to int only to be logged in the consumer.
                emitter.onNext((int) i);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        logger.errorIfDebug("saveUserDataToDB ==" + integer);
                        postLoginSuccess();
                        postLoginStatusSuccess();
                        clearPendingLogin();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.errorIfDebug("saveUserDataToDB ==" + throwable.getMessage());

                    }
                });
    }

    /**
     * Passes the current user id together with "00000", the same id that logout writes to
     * app_user_id.
     */
    private void transformDefaultRecord(String userId) {
        int i = DataManager.getInstance().updateRecordUser(SkiApplication.instance, userId, "00000");
        logger.errorIfDebug("transformDefaultRecordToCurrUser i ==" + i);
    }


    // ============================================

    void login(AccountParam param) {
        // Marks the login flow first so handleLoginResponse reports to LoginEvent. register()
        // calls this after its own success, so the flow goes back to 1 there too.
        loginFlow = 1;

        // Cancels any unfinished login so that only the latest request reports a result.
        disposeLoginRequest();
        LoginRequest request = accountApi.login();
        // param.uuid is sent as both the uuid and the union id.
        request.setName(param.account).setZone(param.zone).setPassword(param.password)
                .setUuid(param.uuid).setUnionId(param.uuid).setLoginType(String.valueOf(param.loginType))
                .setVersion(param.version).setNick(param.nick).setLang(param.language);
        loginDisposable = request.login()
                .subscribeOn(Schedulers.io())// 指定Observable自身在哪个调度器上执行
                .subscribe(new Consumer<ApiResponse<LoginResult>>() {
                    @Override
                    public void accept(ApiResponse<LoginResult> response) throws Exception {
                        disposeLoginRequest();
                        handleLoginResponse(response, param);
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(String err) throws Exception {
                        logger.errorIfDebug("login==" + err);
                        postLoginFailed();
                        disposeLoginRequest();
                    }
                });
    }


    /**
     * Sends the server logout with the current token, deletes the user's local data, then resets
     * the session and preferences: login type -1, empty token and third-party fields, and user id
     * "00000". The token and user id are read before clearSession runs. NIM credentials are
     * cleared, NIM is logged out if needed, and listeners get a LoginStatusEvent failure.
     */
    void logout() {
        String token = UserProfileManager.getInstance().getNetToken();
        requestLogout(token);

        final String userId = UserProfileManager.getInstance().getUserId();
        clearUserData(userId);

        UserProfileManager.getInstance().clearSession();
        PrefsHelper.putIntPref(SkiApplication.instance, "LOGIN_TYPE", -1);
        PrefsHelper.putStringPref(SkiApplication.instance, "app_net_token", "");
        PrefsHelper.putStringPref(SkiApplication.instance, "app_user_id", "00000");
        PrefsHelper.putStringPref(SkiApplication.instance, "KEY_THIRD_PLATFORM_UID", "");
        PrefsHelper.putStringPref(SkiApplication.instance, "KEY_THIRD_PLATFORM_NICK", "");

        Preferences.clear();
        logoutNimIfNeeded();
        postLoginStatusFailed();
    }


    /**
     * Starts the NIM login and keeps the returned future in loginRequest; the result reaches the
     * caller through the callback attached to that future.
     */
    void loginNimSdk(String account, String token, RequestCallback<LoginInfo> callback) {
        // 登录
        LoginInfo loginInfo = new LoginInfo(account, token);
        loginRequest = NIMClient.getService(AuthService.class).login(loginInfo);
        loginRequest.setCallback(callback);
    }


    /**
     * Registration is its own request. On code 0 it posts RegisterEvent success and then runs
     * login(param) with the same parameters, which resets loginFlow to 1, so the rest is reported
     * as a login. A non-zero code is posted as errorCode, and a null response or network error as
     * a plain RegisterEvent failure.
     */
    void register(AccountParam param) {

        loginFlow = 2;
        RegisterRequest request = accountApi.register();
        request.setName(param.account).setZone(param.zone)
                .setPassword(param.password).setType(String.valueOf(param.loginType))
                .setCode(param.verifyCode).setVersion(param.version).setLang(param.language);
        request.register()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        registerDisposable = disposable;
                    }
                })
                .subscribe(new Consumer<ApiResponse<LoginResult>>() {
                    @Override
                    public void accept(ApiResponse<LoginResult> response) throws Exception {
                        disposeRegisterRequest();
                        if (response != null) {

                            int code = response.getCode();
                            if (code == 0) {
                                postRegisterSuccess();
                                login(param);
                            } else {

                                postRegisterError(code);
                            }
                        } else {
                            postRegisterFailed();
                        }

                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(String err) throws Exception {

                        disposeRegisterRequest();
                        postRegisterFailed();
                        logger.errorIfDebug("register ==" + err);
                    }
                });
    }


    /**
     * Asks the server to end the session for the given token; the result is only logged. A
     * previous unfinished logout is cancelled first, and if the app version cannot be read nothing
     * is sent.
     */
    void requestLogout(String token) {
        try {
            disposeLogoutRequest();

            String version = AppInfoUtils.getAppVersion(SkiApplication.instance);
            String lang = LocaleUtils.getCurrentLanguage(SkiApplication.instance);
            // The logout call is built from a login request with only version, language and token
            // set.
            LoginRequest request = accountApi.login();
            request.setVersion(version).setLang(lang).setToken(token);
            request.logout()
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            logoutDisposable = disposable;
                        }
                    })
                    .subscribe(new Consumer<ApiResponse>() {
                        @Override
                        public void accept(ApiResponse response) throws Exception {
                            logger.errorIfDebug("reqLogout===" + response);
                            disposeLogoutRequest();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            logger.errorIfDebug("reqLogout===" + throwable.getMessage());
                            disposeLogoutRequest();
                        }
                    });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a mail code to param.account with param.type as the type. The outcome is an
     * AccountEvent of type 1 (-100 on errors), and a repeated call cancels the pending one.
     */
    void requestEmailCode(AccountParam param) {
        ensureVerifyCodeApi();

        disposeIfNeeded(emailCodeDisposable);

        VerifyCodeRequest request = verifyCodeApi.requestVerifyCode();
        request.setEmail(param.account)
                .setType(String.valueOf(param.type)).setVersion(param.version).setLang(param.language);
        request.sendEmailCode()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        emailCodeDisposable = disposable;
                    }
                })
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        disposeIfNeeded(emailCodeDisposable);
                        emailCodeDisposable = null;
                        handleAccountResponse(response, 1);

                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(String err) throws Exception {
                        disposeIfNeeded(emailCodeDisposable);
                        emailCodeDisposable = null;
                        postAccountFailed(1, -100);

                    }
                });

    }

    /**
     * Sends an SMS code to the phone in param.account and param.zone, with the ticket and random
     * string the request needs. It is reported like requestEmailCode, as an AccountEvent of type 1
     * with -100 on errors, and a repeated call cancels the pending one.
     */
    void requestCodeWithTicket(AccountParam param) {
        ensureVerifyCodeApi();

        disposeIfNeeded(ticketDisposable);

        VerifyCodeRequest request = verifyCodeApi.requestVerifyCode();
        request.setMobile(param.account).setType(String.valueOf(param.type))
                .setZone(param.zone).setTicket(param.ticket)
                .setRandStr(param.randomStr)
                .setVersion(param.version).setLang(param.language);
        request.sendSmsCode()
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ticketDisposable = disposable;
                    }
                })
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse response) throws Exception {
                        disposeIfNeeded(ticketDisposable);
                        ticketDisposable = null;
                        handleAccountResponse(response, 1);


                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(String err) throws Exception {
                        disposeIfNeeded(ticketDisposable);
                        ticketDisposable = null;

                        logger.errorIfDebug("requestPhoneCode ==" + err);
                        postAccountFailed(1, -100);

                    }
                });

    }
}
