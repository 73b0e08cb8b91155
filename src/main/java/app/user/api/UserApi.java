/*
 * Builds user-related request objects. Each method makes a rest interface through BaseApi's
 * createRest and wraps it in the matching request type, which callers configure with chained
 * setters before running it. The account fragments create a new UserApi from ApiClient.getConfig()
 * for each request.
 */
package app.user.api;

import app.api.request.CancelAccountRequest;
import app.api.request.LoginRequest;
import app.api.request.RegisterRequest;
import app.api.request.ResetPasswordRequest;
import app.api.request.UpdateUserInfoRequest;
import app.api.request.UploadAvatarRequest;
import app.api.request.UserInfoRequest;

import com.zaltarix.http.user.rest.AcquireUserInfoRest;
import com.zaltarix.http.user.rest.FindPwdRest;
import com.zaltarix.http.user.rest.LoginRest;
import com.zaltarix.http.user.rest.RegisterRest;
import com.zaltarix.http.user.rest.UpdateUserInfoRest;
import com.zaltarix.http.user.rest.UserAvatarRest;
import com.zaltarix.http.user.rest.UserImplApi;

import api.ApiConfig;
import n4.BaseApi;

public class UserApi extends BaseApi {

    public UserApi(ApiConfig apiConfig) {
        super(apiConfig);
    }

    /**
     * Only this factory pre-fills its request, with the token, user id and zone.
     */
    public UserInfoRequest acquireUserInfo(String token, String userId, String zone) {
        return (UserInfoRequest) new UserInfoRequest(createRest(AcquireUserInfoRest.class), this)
                .setToken(token)
                .setUserId(userId)
                .setZone(zone);
    }

    public LoginRequest login() {
        return new LoginRequest(createRest(LoginRest.class), this);
    }

    public RegisterRequest register() {
        return new RegisterRequest(createRest(RegisterRest.class), this);
    }

    public ResetPasswordRequest findPassword() {
        return new ResetPasswordRequest(createRest(FindPwdRest.class), this);
    }

    public UploadAvatarRequest userAvatar() {
        return new UploadAvatarRequest(createRest(UserAvatarRest.class), this);
    }

    public UpdateUserInfoRequest updateUserInfo() {
        return new UpdateUserInfoRequest(createRest(UpdateUserInfoRest.class), this);
    }

    /**
     * Unlike the other factories, it passes only the rest interface, not this UserApi. The same
     * request type serves both the code check (verifyCode) and the final cancel (cancelAccount).
     */
    public CancelAccountRequest cancelAccount() {
        return new CancelAccountRequest(createRest(UserImplApi.class));
    }
}
