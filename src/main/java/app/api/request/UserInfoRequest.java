/*
 * Fetches user info through AcquireUserInfoRest for the inherited token. fetchUserInfo builds
 * params from the inherited device, version, lang and token, then passes params along with the raw
 * values.
 */
package app.api.request;

import com.zaltarix.http.user.model.LoginResult;
import com.zaltarix.http.user.rest.AcquireUserInfoRest;

import response.ApiResponse;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import app.user.api.UserApi;

import io.reactivex.Observable;

public class UserInfoRequest extends BaseRequest {
    private final UserApi userStore;
    private AcquireUserInfoRest userInfoApi;

    public UserInfoRequest(AcquireUserInfoRest userInfoApi, UserApi store) {
        this.userStore = store;
        this.userInfoApi = userInfoApi;
    }

    /**
     * There are no setters here, so token and the other base values must already hold values in
     * the inherited fields before this call.
     */
    public Observable<ApiResponse<LoginResult>> fetchUserInfo() {
        buildParams();
        return userInfoApi.acquireUserInfo(device, version, lang, token, params);
    }


    protected void buildParams() {
        ParamsBuilder buildParams = new ParamsBuilder();
        buildParams.put("device", device);
        buildParams.put("version", version);
        buildParams.put("lang", lang);
        buildParams.put("token", token);
        params = buildParams.build();
    }

}
