/*
 * Holds the current account's session state (network token, user id and cached profile) in a
 * process-wide singleton. Preferences are the fallback store: until saveSession runs, hasNetToken
 * reloads the token from them, and loadUserInfo rebuilds the profile from the user id in
 * preferences plus the local database row. autoLogin reuses the stored credentials of the last
 * login type to sign in again through AccountManager, limited by a time-based gate keyed per
 * profile. saveSession and clearSession move the state between the signed-in and signed-out
 * defaults.
 */
package app.account;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.dao.DataManager;
import app.prefs.PrefsHelper;
import app.util3.CountryUtils;
import app.util3.AppInfoUtils;
import app.util3.LocaleUtils;
import app.util3.TagLogger;
import app.util3.ThrottleGate;

import com.zaltarix.SkiApplication;
import com.zaltarix.data.AccountParam;
import com.zaltarix.data.UserData;
import com.zaltarix.data.UserInfo;

import java.util.concurrent.TimeUnit;

public class UserProfileManager {
    private static final class InstanceHolder {
        static final UserProfileManager instance = new UserProfileManager();
    }
    public static UserProfileManager getInstance() {
        return InstanceHolder.instance;
    }
    private UserProfileManager(){}

    /**
     * Empty means no token. Reads of this field only see a stored token after hasNetToken or
     * saveSession has filled it.
     */
    private String netToken="";
    /**
     * "00000" is the sentinel for no user; loadUserInfo and clearSession treat it that way.
     */
    private String userId="00000";
    private UserInfo userInfo;

    private TagLogger logger = new TagLogger("NordpeakUserProfile");
    /**
     * Throttle gate with a five-hour period. It is keyed by one fixed string and shared by
     * autoLogin, saveSession and clearSession.
     */
    private ThrottleGate<String> tokenCache = new ThrottleGate(5, TimeUnit.HOURS);
    private boolean sessionSaved;

    // Re-logs in with the stored credentials, at most once per throttle period
    public void autoLogin() throws PackageManager.NameNotFoundException {
        if(!tokenCache.tryAcquire("LivallUserProfile")){
            logger.errorIfDebug("已登录======");
            return;
        }
        // Checks the cached field, not preferences, so a token saved in an earlier run only counts
        // once hasNetToken has loaded it.
        if (!TextUtils.isEmpty(netToken)) {
            int loginType = PrefsHelper.getIntPref(SkiApplication.appContext, "LOGIN_TYPE", -1);
            // -1 means no login type was ever stored, so there are no credentials to replay.
            if (loginType == -1) return;
            AccountParam param = new AccountParam();
            param.version = AppInfoUtils.getAppVersion(SkiApplication.appContext);
            param.language = LocaleUtils.getCurrentLanguage(SkiApplication.appContext);
            param.loginType = loginType;
            // Types 2 and 3 replay an account and password (phone or mail) together with the
            // stored country code and country. Any other type is a third-party login and needs a
            // stored platform uid.
            if (loginType == 2 || loginType == 3) {
                if (loginType == 2) {
                    param.account = PrefsHelper.getStringPref(SkiApplication.appContext, "KeyLoginInitPhone", "");
                    param.password = PrefsHelper.getStringPref(SkiApplication.appContext, "KeyLoginInitPhonePwd", "");
                } else {
                    param.account = PrefsHelper.getStringPref(SkiApplication.appContext, "KeyLoginInitMail", "");
                    param.password = PrefsHelper.getStringPref(SkiApplication.appContext, "KeyLoginInitMailPwd", "");
                }
                param.zone = PrefsHelper.getStringPref(SkiApplication.appContext, "KeyLoginInitCountryCode", "");
                param.region = PrefsHelper.getStringPref(SkiApplication.appContext, "KeyLoginInitCountry", "");
                AccountManager.getInstance().login(param);
            } else {
                param.uuid = PrefsHelper.getStringPref(SkiApplication.appContext, "KEY_THIRD_PLATFORM_UID", "");
                param.nick = PrefsHelper.getStringPref(SkiApplication.appContext, "KEY_THIRD_PLATFORM_NICK", "");
                if (!TextUtils.isEmpty(param.uuid)) {
                    AccountManager.getInstance().login(param);
                }
            }
        }
    }
    public String getNetToken(){
        return netToken;
    }
    public String getUserId() {
        return userId;
    }
    public UserInfo getUserInfo() {
        return userInfo;
    }
    public String getNickName() {
        // Prefers this manager's profile when a token exists, otherwise the profile from
        // UserSession. hasNetToken may reload the token as a side effect. The method falls back to
        // a fixed default name when neither source has a profile.
        if (getInstance().hasNetToken()) {
            UserInfo userInfo = getInstance().getUserInfo();
            if (null != userInfo) {
                return userInfo.nickName;
            }
        } else if (UserSession.getInstance().isLoggedIn()) {
            UserInfo userInfo = UserSession.getInstance().getUserInfo();
            if (userInfo != null) {
                return userInfo.nickName;
            }
        }
        return "Nordpeak";
    }
    // Until a session is saved, the token is reloaded from preferences
    public boolean hasNetToken(){
        // Once a session is saved this returns true whatever netToken holds. clearSession resets
        // the flag.
        if(!sessionSaved){
            netToken= PrefsHelper.getStringPref(SkiApplication.appContext,"app_net_token","");
            return !TextUtils.isEmpty(netToken);
        }
        return true;
    }
    public void loadUserInfo(){
        userId= PrefsHelper.getStringPref(SkiApplication.appContext,"app_user_id","00000");
        // A profile is built only with a token and a real user id. If no database row exists, the
        // method returns early, skips the log line and keeps the previous userInfo.
        if (hasNetToken() && !userId.equals("00000")) {
            UserData userData = DataManager.getInstance().queryUser(userId);
            if(userData==null){
                return;
            }
            UserInfo userInfo = new UserInfo();
            // Long.valueOf throws NumberFormatException if the stored id is not numeric.
            userInfo.userId = Long.valueOf(userId);
            userInfo.avatar = userData.getAvatar();
            userInfo.birthday = userData.getBirth();
            String weight = userData.getWeight();
            if (!TextUtils.isEmpty(weight)) {
                // Strips the unit and all whitespace before parsing, so "65 kg" becomes "65" and
                // then 65. A value that is not numeric leaves weight unset.
                String replace = weight.replace("kg", "").replaceAll("\\s*", "").trim();
                if (CountryUtils.isNumeric(replace)) {
                    userInfo.weight = Integer.parseInt(replace);
                }
            }
            String height = userData.getHeight();
            if (!TextUtils.isEmpty(height)) {
                // Same cleanup for height: "175 cm" becomes 175.
                String heightSub = height.replace("cm", "").replaceAll("\\s*", "").trim();
                if (CountryUtils.isNumeric(heightSub)) {
                    userInfo.height = Integer.parseInt(heightSub);
                }
            }
            userInfo.nickName = userData.getNick();
            userInfo.gender = userData.getGender();
            setUserInfo(userInfo);
        }
        logger.errorIfDebug("initUserInfo ==="+userId);
    }
    void saveSession(String token, String userId){
        // Releasing and then re-acquiring the key leaves the gate held from the time of this save,
        // which is the state autoLogin checks before it logs in again.
        tokenCache.release("LivallUserProfile");
        tokenCache.tryAcquire("LivallUserProfile");
        sessionSaved=true;
        netToken=token;
        this.userId=userId;
    }
    void clearSession(){
        // Releases the gate key and restores the defaults. After this, hasNetToken goes back to
        // reading preferences.
        tokenCache.release("LivallUserProfile");
        userInfo=null;
        sessionSaved=false;
        netToken="";
        userId="00000";
    }
    void setUserInfo(UserInfo info){
        userInfo=info;
    }
}
