/*
 * Holds the in-memory login token, user id and profile in a lazily created singleton, where a
 * non-empty token counts as logged in.
 */
package app.account;

import android.text.TextUtils;

import com.zaltarix.data.UserInfo;

public class UserSession {

    private static UserSession instance;
    private UserInfo userInfo;
    private String token;
    private String userId;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(token);
    }

    /**
     * Does nothing without a token; otherwise asks AccountManager for the NIM and server logout
     * before clearing the fields.
     */
    public void logout() {
        if (!TextUtils.isEmpty(token)) {
            AccountManager.getInstance().logoutNimIfNeeded();
            AccountManager.getInstance().requestLogout(token);
            clear();
        }
    }

    /**
     * token becomes empty rather than null, which isLoggedIn also treats as logged out.
     */
    public void clear() {
        token = "";
        userInfo = null;
        userId = null;
    }


    private UserSession() {
    }
}
