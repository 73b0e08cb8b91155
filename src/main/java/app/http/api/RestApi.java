/*
 * Hands out request objects for the app's REST calls: version check, feedback, SOS, picture
 * upload, verify code and weather. Each method builds a REST interface with createRest and wraps
 * it in a new request, and most also pass in this API object. The upload and weather requests come
 * back with their arguments already set.
 */
package app.http.api;

import com.zaltarix.http.other.rest.FeedbackRest;
import com.zaltarix.http.other.rest.SosStatement;
import com.zaltarix.http.other.rest.UploadPictureRest;
import com.zaltarix.http.other.rest.VerifyCodeRest;
import com.zaltarix.http.other.rest.VersionRest;
import com.zaltarix.http.other.rest.WeatherRest;

import java.io.File;

import api.ApiConfig;
import n4.BaseApi;

import app.service.request.FeedbackRequest;
import app.service.request.PictureUploadRequest;
import app.service.request.SosStatementRequest;
import app.service.request.VerifyCodeRequest;
import app.service.request.VersionCheckRequest;
import app.service.request.WeatherRequest;

public class RestApi extends BaseApi {
    public RestApi(ApiConfig config) {
        super(config);
    }

    /**
     * 请求版本
     */
    public VersionCheckRequest checkVersion() {
        return new VersionCheckRequest(createRest(VersionRest.class), this);
    }

    public FeedbackRequest submitFeedback() {
        return new FeedbackRequest(createRest(FeedbackRest.class), this);
    }

    public SosStatementRequest sendSos() {
        // Unlike the other requests, the SOS request is built from its REST interface alone,
        // without this API object.
        return new SosStatementRequest(createRest(SosStatement.class));
    }

    public PictureUploadRequest uploadPicture(String version, String countryCode, File file) {
        // The chain sets the file, version and country code, and its result is cast back to
        // PictureUploadRequest for the caller.
        return (PictureUploadRequest) new PictureUploadRequest(createRest(UploadPictureRest.class), this)
                .setFile(file)
                .setVersion(version)
                .setCountryCode(countryCode);

    }

    /**
     * 请求获得验证码
     */
    public VerifyCodeRequest requestVerifyCode() {
        return new VerifyCodeRequest(createRest(VerifyCodeRest.class), this);
    }

    /**
     * The location ("lng,lat"), version and country code are passed straight to the request without
     * checks.
     */
    public WeatherRequest getWeather(String version, String countryCode, String location) {
        // setLocation is called on the cast result of the version and country-code chain.
        return ((WeatherRequest) new WeatherRequest(createRest(WeatherRest.class), this)
                .setVersion(version)
                .setCountryCode(countryCode)).setLocation(location);
    }
}
