package app.http;

import java.util.TreeMap;

import api.SignUtils;

/**
 * Collects a request's params in key order and signs them the way ParamSigner does: the digest of
 * the secret followed by the joined params. A null value is signed as "".
 */
public class ParamsBuilder {
    private final TreeMap<String, String> params = new TreeMap<>();

    public ParamsBuilder put(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    public String build() {
        return SignUtils.digest("SIGN_SECRET_PLACEHOLDER" + describe());
    }

    public String sign() {
        return build();
    }

    public String describe() {
        return SignUtils.joinParams(params.entrySet());
    }
}
