/*
 * Sends the two account-cancellation calls: verifyCode sends code, mobile, zone and email, and
 * cancelAccount sends authorize. Callers set fields through the chained setters and then call one
 * of the two methods. Each method first rebuilds the shared params field from the inherited
 * device, version, lang and token plus its own fields, then passes params and the same raw values
 * to userApi.
 */
package app.api.request;

import com.zaltarix.data.CancelAccountBean;
import com.zaltarix.http.user.rest.UserImplApi;

import response.ApiResponse;
import app.http.BaseRequest;
import app.http.ParamsBuilder;

import io.reactivex.Observable;

public class CancelAccountRequest extends BaseRequest {
    private final UserImplApi userApi;
    private String mobile;
    private String zone;
    private String code;
    private String email;
    private String authorize;



    public CancelAccountRequest(UserImplApi userApi){
        this.userApi=userApi;

    }
    /**
     * Puts only token and authorize beyond the base keys, so mobile, zone, code and email set on
     * the same object never reach this call.
     */
    private void buildCancelParams(){
        ParamsBuilder buildParams = newParamsBuilder();
        buildParams.put("device", device);
        buildParams.put("version", version);
        buildParams.put("lang", lang);
        addParam(buildParams,"token", token);
        addParam(buildParams,"authorize", authorize);
        params = buildParams.build();
    }
    /**
     * Uses the same base keys as buildCancelParams, with code, mobile, zone and email in place of
     * authorize.
     */
    private void buildVerifyParams() {
        ParamsBuilder buildParams = newParamsBuilder();
        buildParams.put("device", device);
        buildParams.put("version", version);
        buildParams.put("lang", lang);
        addParam(buildParams,"token", token);
        addParam(buildParams,"code", code);
        addParam(buildParams,"mobile", mobile);
        addParam(buildParams,"zone", zone);
        addParam(buildParams,"email", email);
        params = buildParams.build();
    }
    /**
     * params is rebuilt here because verifyCode writes the same field; without this step the
     * cancel call would carry the verification parameters.
     */
    public Observable<ApiResponse> cancelAccount(){
        buildCancelParams();
        return userApi.cancelAccount( token, device, version, params,lang,authorize);
    }
    public Observable<ApiResponse<CancelAccountBean>> verifyCode( ) {
        buildVerifyParams();
        return userApi.verifyCode( token, device, version, params,lang,mobile,zone, code,email);
    }
    public CancelAccountRequest setAuthorize(String authorize){
        this.authorize=authorize;
        return this;
    }
    public CancelAccountRequest setEmail(String email) {
        this.email= email;
        return this;
    }
    public CancelAccountRequest setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }
    public CancelAccountRequest setCode(String code) {
        this.code = code;
        return this;
    }
    public CancelAccountRequest setZone(String zone) {
        this.zone = zone;
        return this;
    }

}
