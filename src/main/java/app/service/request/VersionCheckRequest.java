package app.service.request;

import com.zaltarix.data.VersionData;
import com.zaltarix.http.other.rest.VersionRest;

import io.reactivex.Observable;

import app.http.api.RestApi;
import app.http.api.base.BaseApi;
import app.http.api.base.ParamsBuilder;
import app.http.api.model.ApiResponse;

public class VersionCheckRequest extends BaseApi {
    private final VersionRest versionRest;
    private final RestApi requestFactory;

    public VersionCheckRequest(VersionRest rest, RestApi requestFactory) {
        this.versionRest = rest;
        this.requestFactory = requestFactory;
    }

    /**
     * params is rebuilt on each call from device, version and lang only.
     */
    public Observable<ApiResponse<VersionData>> fetchVersion() {
        buildParams();
        return versionRest.checkVersion(device
                , version
                , lang
                , params);
    }

    protected void buildParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        params = builder.build();
    }
}
