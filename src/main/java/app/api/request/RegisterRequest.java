/*
 * Sends a registration through RegisterRest. Callers set type, name, zone, password and code with
 * the chained setters and then call register. register fills the inherited params field and passes
 * it along with each raw value, including the inherited deviceToken.
 */
package app.api.request;

import com.zaltarix.http.user.model.LoginResult;
import com.zaltarix.http.user.rest.RegisterRest;

import response.ApiResponse;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import app.user.api.UserApi;

import io.reactivex.Observable;

public class RegisterRequest extends BaseRequest {
    private final UserApi store;
    private final RegisterRest registerApi;

    private String type;
    private String name;
    private String zone;
    private String password;
    private String code;

    public RegisterRequest(RegisterRest registerApi, UserApi store) {
        this.registerApi = registerApi;
        this.store = store;
    }

    /**
     * Every field is put unconditionally, so one left unset is put as null; ResetPasswordRequest,
     * by contrast, drops an empty zone.
     */
    protected void buildParams() {
        ParamsBuilder buildParams = new ParamsBuilder();
        buildParams.put("device", device);
        buildParams.put("deviceToken", deviceToken);
        buildParams.put("version", version);
        buildParams.put("lang", lang);
        buildParams.put("name", name);
        buildParams.put("zone", zone);
        buildParams.put("password", password);
        buildParams.put("code", code);
        buildParams.put("type", type);
        params = buildParams.build();
    }

    /**
     * params is built immediately before the call, so it reflects the setters applied up to this
     * point; setters called afterwards affect only the next register.
     */
    public Observable<ApiResponse<LoginResult>> register() {
        buildParams();
        return registerApi.register(device, version, lang, params, type, name, zone, password,deviceToken, code);
    }

    public RegisterRequest setCode(String code) {
        this.code = code;
        return this;
    }

    public RegisterRequest setName(String name) {
        this.name = name;
        return this;
    }

    public RegisterRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterRequest setType(String type) {
        this.type = type;
        return this;
    }

    public RegisterRequest setZone(String zone) {
        this.zone = zone;
        return this;
    }


}
