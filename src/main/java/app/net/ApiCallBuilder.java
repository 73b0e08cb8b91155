package app.net;

import com.zaltarix.http.talk.rest.TalkRest;

import api.ApiConfig;
import n4.BaseApi;
import request.ApiRequest;

/**
 * Factory for talk requests: each build() gives a new request on a new TalkRest.
 */
public class ApiCallBuilder extends BaseApi {

    public ApiCallBuilder(ApiConfig apiConfig) {
        super(apiConfig);
    }

    public ApiRequest build() {
        return new ApiRequest(createRest(TalkRest.class));
    }
}
