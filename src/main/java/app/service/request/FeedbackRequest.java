/*
 * Sends a feedback submission. Setters collect email, content, OS version and photo URL, and
 * return this so they can be chained. submit first rebuilds params from these and the inherited
 * device, version and lang, then passes every value plus params to FeedbackRest.feedback.
 */
package app.service.request;

import com.zaltarix.http.other.rest.FeedbackRest;

import io.reactivex.Observable;

import app.http.api.RestApi;
import app.http.BaseRequest;
import app.http.ParamsBuilder;
import response.ApiResponse;

public class FeedbackRequest extends BaseRequest {
    private final FeedbackRest feedbackRest;
    private final RestApi requestFactory;

    public FeedbackRequest(FeedbackRest feedbackRest, RestApi requestFactory) {
        this.feedbackRest = feedbackRest;
        this.requestFactory = requestFactory;
    }

    public Observable<ApiResponse> submit() {
        // params is derived from the current field values, so it is rebuilt on every submit; a
        // submit after a setter changes a value then sends matching params.
        buildParams();
        return feedbackRest.feedback(device
                , version
                , lang
                , params
                , email
                , photoUrl
                , content
                , osVersion);
    }

    private String photoUrl;
    private String osVersion;
    private String email;
    private String content;

    public FeedbackRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public FeedbackRequest setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        return this;
    }

    public FeedbackRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public FeedbackRequest setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    /**
     * The param keys osversion and photourl are lowercase, unlike the field names; null values are
     * handed to ParamsBuilder as they are.
     */
    protected void buildParams() {
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("device", device);
        builder.put("version", version);
        builder.put("lang", lang);
        builder.put("email", email);
        builder.put("content", content);
        builder.put("osversion", osVersion);
        builder.put("photourl", photoUrl);
        params = builder.build();
    }
}
