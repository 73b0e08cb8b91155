/*
 * Lazily created singleton that forwards each account operation to the one AccountManager2 it
 * holds for its lifetime. Most methods pass their arguments straight through. login first
 * initialises the Nim SDK through NimHandle and then delegates, so the SDK is set up before the
 * session logs in.
 */
package app.account;

import com.zaltarix.data.AccountParam;
import com.netease.nim.NimHandle;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class AccountManager {
    private final AccountManager2 session = new AccountManager2();

    private static AccountManager instance;

    private AccountManager() {

    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void findPassword(AccountParam param) {
        session.findPasswordByType(param);
    }

    /**
     * 登陆
     */
    public void login(AccountParam param) {
        // Runs before session.login so the SDK is initialised when the session starts its login.
        NimHandle.getInstance().initNimSDK();
        session.login(param);
    }

    public void logout() {
        session.logout();
    }

    public void disposeLoginRequest() {
        session.disposeLoginRequest();
    }

    public void logoutNimIfNeeded() {
        session.logoutNimIfNeeded();
    }

    public void register(AccountParam param) {
        session.register(param);
    }

    /**
     * Goes directly to the session's loginNimSdk with the given user id and token, and the handler
     * receives the LoginInfo result.
     */
    public void loginWithCredentials(String userId, String token, RequestCallback<LoginInfo> handler) {
        session.loginNimSdk(userId, token, handler);
    }

    public void requestLogout(String token) {
        session.requestLogout(token);
    }

    public void requestEmailCode(AccountParam param) {
        session.requestEmailCode(param);
    }

    public void requestCodeWithTicket(AccountParam param) {
        session.requestCodeWithTicket(param);
    }
}
