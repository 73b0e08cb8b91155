package app.http;

import android.text.TextUtils;

import app.util3.TagLogger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Base of the request builders: the common signed fields (device, version, lang, token), the
 * signature (params, or sign), the timestamp, and chainable setters for them. The language setters
 * take either name the callers use for it: lang, language, channel, countryCode or deviceId.
 */
public class BaseRequest {
    protected TagLogger logger = new TagLogger(getClass().getSimpleName());
    protected String device = "android";
    protected String deviceToken = "android";
    protected String version;
    protected String lang;
    protected String token;
    protected String userId;
    protected String zone;
    protected String params;
    protected String sign;
    protected long timestamp;

    protected void buildParams() {
    }

    protected ParamsBuilder newParamsBuilder() {
        return new ParamsBuilder();
    }

    protected ParamsBuilder createParamsBuilder() {
        return newParamsBuilder();
    }

    /** Puts the param only when it has a value. */
    protected void addParam(ParamsBuilder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.put(key, value);
        }
    }

    /** A multipart text part; none for a null value, which Retrofit then leaves out. */
    protected RequestBody toRequestBody(String value) {
        return value == null ? null : RequestBody.create(MediaType.parse("text/plain"), value);
    }

    public BaseRequest setVersion(String version) {
        this.version = version;
        return this;
    }

    public BaseRequest setVersionName(String version) {
        return setVersion(version);
    }

    public BaseRequest setAppVersion(String version) {
        return setVersion(version);
    }

    public BaseRequest setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public BaseRequest setLanguage(String lang) {
        return setLang(lang);
    }

    public BaseRequest setChannel(String channel) {
        return setLang(channel);
    }

    public BaseRequest setCountryCode(String countryCode) {
        return setLang(countryCode);
    }

    public BaseRequest setDeviceId(String deviceId) {
        return setLang(deviceId);
    }

    public BaseRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public BaseRequest setNetToken(String token) {
        return setToken(token);
    }

    public BaseRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public BaseRequest setZone(String zone) {
        this.zone = zone;
        return this;
    }
}
