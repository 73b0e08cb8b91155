package t4;

import com.zaltarix.http.record.rest.RecordRest;

import api.ApiConfig;
import n4.BaseApi;

import recordrequest.RecordUploadBuilder;

public class RecordRestFactory extends BaseApi {
    /**
     * Hands the config to BaseApi, which createRequest relies on to build the service.
     */
    public RecordRestFactory(ApiConfig apiConfig) {
        super(apiConfig);
    }

    /**
     * Each call creates a new RecordRest service and a new builder bound to this factory.
     */
    public RecordUploadBuilder createRequest() {
        RecordRest rest = createService(RecordRest.class);
        return new RecordUploadBuilder(rest, this);
    }
}
