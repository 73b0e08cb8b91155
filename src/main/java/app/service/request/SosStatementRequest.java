/*
 * Fetches a statement text. The identification sent is always sos_contact_statement, because the
 * field has no setter. fetchStatement rebuilds params from it plus device, version and lang before
 * calling SosStatement.fetchContent.
 */
package app.service.request;

import com.zaltarix.http.other.model.SosStatementContent;
import com.zaltarix.http.other.rest.SosStatement;

import io.reactivex.Observable;

import app.http.BaseRequest;
import app.http.ParamsBuilder;
import response.ApiResponse;

/**
 * 获取SOS声明的请求
 */

public class SosStatementRequest extends BaseRequest {
    private final SosStatement sosStatementRest;
    private String statementType = "sos_contact_statement";

    public SosStatementRequest(SosStatement rest) {
        this.sosStatementRest = rest;
    }

    protected void buildParams() {
        // Built through BaseRequest's createParamsBuilder and addParam instead of a direct
        // ParamsBuilder.
        ParamsBuilder builder = createParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        addParam(builder, "identification", statementType);
        params = builder.build();
    }

    public Observable<ApiResponse<SosStatementContent>> fetchStatement() {
        buildParams();
        // The same statementType is sent both inside params and as its own argument.
        return sosStatementRest.fetchContent(device, version, lang, params, statementType);
    }
}
