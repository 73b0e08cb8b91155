/*
 * Requests a verification code by email or by SMS. Setters fill type and the contact fields, and
 * each send method clears the other channel's fields before rebuilding params, so params carries
 * email only on the email path and zone and mobile only on the SMS path. Optional fields that are
 * null or empty are left out of params but still passed to the REST call as they are.
 */
package app.service.request;

import android.text.TextUtils;

import com.zaltarix.http.other.rest.VerifyCodeRest;

import io.reactivex.Observable;

import app.http.api.RestApi;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import response.ApiResponse;

/***
 * 验证码的请求
 */
public class VerifyCodeRequest extends BaseRequest {
    private final VerifyCodeRest verifyCodeRest;
    private final RestApi requestFactory;

    private String type;
    private String zone;
    private String mobile;
    private String email;//邮箱
    private String randStr;//随机字符串(有可能没有)
    private String ticket;//(有可能没有)

    public VerifyCodeRequest(VerifyCodeRest verifyCodeRest, RestApi requestFactory) {
        this.verifyCodeRest = verifyCodeRest;
        this.requestFactory = requestFactory;
    }

    protected void buildParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        // type is put unconditionally, even when null.
        builder.put("type", type);

        // sendEmailCode does not clear rand_str or ticket, so they still go into its params if
        // set, though only sendSmsCode passes them as call arguments.
        if (!TextUtils.isEmpty(randStr)) {
            builder.put("rand_str", randStr);
        }

        if (!TextUtils.isEmpty(ticket)) {
            builder.put("ticket", ticket);
        }

        if (!TextUtils.isEmpty(zone)) {
            builder.put("zone", zone);
        }

        if (!TextUtils.isEmpty(email)) {
            builder.put("email", email);
        }

        if (!TextUtils.isEmpty(mobile)) {
            builder.put("mobile", mobile);
        }

        params = builder.build();
    }

    public Observable<ApiResponse> sendEmailCode() {
        // Clearing zone and mobile lasts on this instance, so a later sendSmsCode needs them set
        // again.
        zone = null;
        mobile = null;
        buildParams();
        return verifyCodeRest.requestEmailVerifyCode(device
                , version
                , lang
                , params
                , type
                , email);
    }

    public Observable<ApiResponse> sendSmsCode() {
        // Likewise, email stays cleared after this call.
        email = null;
        buildParams();
        return verifyCodeRest.requestSmsVerifyCodeV1(device
                , version
                , lang
                , params
                , type
                , zone
                , randStr
                , ticket
                , mobile);
    }

    public VerifyCodeRequest setType(String type) {
        this.type = type;
        return this;
    }

    public VerifyCodeRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public VerifyCodeRequest setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public VerifyCodeRequest setRandStr(String randStr) {
        this.randStr = randStr;
        return this;
    }

    public VerifyCodeRequest setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    public VerifyCodeRequest setZone(String zone) {
        this.zone = zone;
        return this;
    }
}
