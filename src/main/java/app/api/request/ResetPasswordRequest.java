/*
 * Sends a password reset through FindPwdRest. Callers set type, name, zone, password and code,
 * then call resetPassword. resetPassword rebuilds params and passes it with the raw values to
 * resetApi.restPwd.
 */
package app.api.request;

import android.text.TextUtils;

import com.zaltarix.http.user.rest.FindPwdRest;

import response.ApiResponse;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import app.user.api.UserApi;

import io.reactivex.Observable;

public class ResetPasswordRequest extends BaseRequest {

    private final UserApi store;
    private final FindPwdRest resetApi;

    private String type;
    private String name;
    private String zone;
    private String password;
    private String code;

    public ResetPasswordRequest(FindPwdRest resetApi, UserApi store) {
        this.resetApi = resetApi;
        this.store = store;
    }

    protected void buildParams() {
        ParamsBuilder buildParams = new ParamsBuilder();
        buildParams.put("device", device);
        buildParams.put("version", version);
        buildParams.put("lang", lang);
        buildParams.put("type", type);
        buildParams.put("name", name);
        // TextUtils.isEmpty is true for null or a length of zero, and in those cases zone is left
        // out of params. For example, setZone("") gives params with no zone key, while restPwd
        // still receives the empty zone as its own argument.
        if (!TextUtils.isEmpty(zone))
            buildParams.put("zone", zone);
        buildParams.put("password", password);
        buildParams.put("code", code);
        logger.errorIfDebug("restPwd ==" + type);
        params = buildParams.build();
    }

    public Observable<ApiResponse> resetPassword() {
        // Rebuilding on every call lets one instance be reused after its fields change.
        buildParams();
        return resetApi.restPwd(device, version, lang, params, type, name, zone, password, code);
    }

    public ResetPasswordRequest setCode(String code) {
        this.code = code;
        return this;
    }

    public ResetPasswordRequest setName(String name) {
        this.name = name;
        return this;
    }

    public ResetPasswordRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public ResetPasswordRequest setType(String type) {
        this.type = type;
        return this;
    }

    public ResetPasswordRequest setZone(String zone) {
        this.zone = zone;
        return this;
    }

}
