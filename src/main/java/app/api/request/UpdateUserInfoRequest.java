/*
 * Sends profile changes through UpdateUserInfoRest. Callers set birth, nick, gender, height and
 * weight, all as strings, and then call update. update rebuilds params from those fields plus the
 * inherited device, version, lang and token, and passes params with each raw value.
 */
package app.api.request;

import com.zaltarix.http.user.rest.UpdateUserInfoRest;

import response.ApiResponse;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import app.user.api.UserApi;

import io.reactivex.Observable;

public class UpdateUserInfoRequest extends BaseRequest {
    private final UpdateUserInfoRest updateApi;
    private final UserApi store;

    private String birth;
    private String nick;
    private String weight;
    private String height;
    private String gender;

    public UpdateUserInfoRequest(UpdateUserInfoRest updateApi
            , UserApi store) {
        this.updateApi = updateApi;
        this.store = store;
    }

    /**
     * Every field is put even if its setter never ran, so a partial update still lists all five
     * profile keys in params.
     */
    protected void buildParams() {
        ParamsBuilder buildParams = new ParamsBuilder();
        buildParams.put("device", device);
        buildParams.put("version", version);
        buildParams.put("token", token);
        buildParams.put("lang", lang);
        buildParams.put("birth", birth);
        buildParams.put("nick", nick);
        buildParams.put("gender", gender);
        buildParams.put("height", height);
        buildParams.put("weight", weight);
        params = buildParams.build();
    }

    public Observable<ApiResponse> update() {
        buildParams();
        // The raw values go in the order nick, birth, gender, height, weight, which is not the put
        // order above, so a new field must be matched by name.
        return updateApi.updateUserInfo(device, version, lang, params, token, nick, birth, gender, height, weight);
    }


    public UpdateUserInfoRequest setBirth(String birth) {
        this.birth = birth;
        return this;
    }

    public UpdateUserInfoRequest setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public UpdateUserInfoRequest setHeight(String height) {
        this.height = height;
        return this;
    }

    public UpdateUserInfoRequest setNick(String nick) {
        this.nick = nick;
        return this;
    }

    public UpdateUserInfoRequest setWeight(String weight) {
        this.weight = weight;
        return this;
    }


}
