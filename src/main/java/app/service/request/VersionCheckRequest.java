/*
 * Asks the server for version data: fetchVersion rebuilds params from the inherited device,
 * version and lang, then sends these three values and params through VersionRest.checkVersion.
 */
package app.service.request;

import com.zaltarix.data.VersionData;
import com.zaltarix.http.other.rest.VersionRest;

import io.reactivex.Observable;

import app.http.api.RestApi;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import response.ApiResponse;

public class VersionCheckRequest extends BaseRequest {
    private final VersionRest versionRest;
    private final RestApi requestFactory;

    public VersionCheckRequest(VersionRest rest, RestApi requestFactory) {
        this.versionRest = rest;
        this.requestFactory = requestFactory;
    }

    public Observable<ApiResponse<VersionData>> fetchVersion() {
        buildParams();
        return versionRest.checkVersion(device
                , version
                , lang
                , params);
    }

    /**
     * Only device, version and lang go into params, so params repeats the other three arguments of
     * the call.
     */
    protected void buildParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        params = builder.build();
    }
}
