/*
 * Assembles login and logout calls for LoginRest. Unlike the other request classes, it holds its
 * own device, version, lang and token fields instead of inheriting them. Callers chain the setters
 * and then call login or logout. Each of those fills the shared params string first and passes it
 * to loginApi together with the raw values.
 */
package app.api.request;

import com.zaltarix.http.user.model.LoginResult;
import com.zaltarix.http.user.rest.LoginRest;

import response.ApiResponse;
import app.http.ParamsBuilder;
import app.user.api.UserApi;
import app.util3.TagLogger;

import io.reactivex.Observable;

public class LoginRequest {
    private final UserApi userStore;
    private final LoginRest loginApi;
    private TagLogger logger = new TagLogger("LoginRequest");
    /**
     * device and deviceToken have no setters, so every request sends "android" for both.
     */
    private String device = "android";
    private String version;
    private String lang;
    private String token;
    private String loginType;
    private String password;
    private String name;
    private String zone;
    private String uuid;
    private String nick;
    /**
     * Holds whichever parameter string was built last; login and logout each overwrite it before
     * their call.
     */
    private String params;
    private String deviceToken = "android";
    private String unionId;

    public LoginRequest(LoginRest loginApi, UserApi store) {
        this.userStore = store;
        this.loginApi = loginApi;
    }

    /**
     * Only the four base values go in, so login fields left on the same object play no part in
     * logout.
     */
    private void buildLogoutParams() {
        ParamsBuilder buildParams = new ParamsBuilder();
        buildParams.put("device", device);
        buildParams.put("version", version);
        buildParams.put("lang", lang);
        buildParams.put("token", token);
        params = buildParams.build();
    }

    /**
     * All eleven values are put whether or not their setters ran, so unset ones are put as null.
     * The union id goes under the key "unionid", which differs in case from the field name.
     */
    private void buildLoginParams() {
        ParamsBuilder buildParams = new ParamsBuilder();
        buildParams.put("device", device);
        buildParams.put("deviceToken", deviceToken);
        buildParams.put("version", version);
        buildParams.put("lang", lang);
        buildParams.put("name", name);
        buildParams.put("zone", zone);
        buildParams.put("password", password);
        buildParams.put("uuid", uuid);
        buildParams.put("unionid", unionId);
        buildParams.put("nick", nick);
        buildParams.put("loginType", loginType);
        logger.errorIfDebug("login ===" + loginType);
        params = buildParams.build();
    }

    /**
     * The endpoint gets both the params string and each raw value, so a new login field must be
     * put in buildLoginParams and passed here as well.
     */
    public Observable<ApiResponse<LoginResult>> login() {
        buildLoginParams();
        return loginApi.login(device, version, lang, params, name, zone, password, uuid, unionId, nick, loginType, deviceToken);
    }

    public Observable<ApiResponse> logout() {
        buildLogoutParams();
        return loginApi.logout(device, version, lang, params, token);
    }

    public LoginRequest setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public LoginRequest setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    public LoginRequest setName(String name) {
        this.name = name;
        return this;
    }

    public LoginRequest setNick(String nick) {
        this.nick = nick;
        return this;
    }

    public LoginRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public LoginRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public LoginRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public LoginRequest setUnionId(String unionId) {
        this.unionId = unionId;
        return this;
    }

    public LoginRequest setVersion(String version) {
        this.version = version;
        return this;
    }

    public LoginRequest setZone(String zone) {
        this.zone = zone;
        return this;
    }

}
