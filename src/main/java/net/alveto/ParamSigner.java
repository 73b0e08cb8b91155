/*
 * Adds signing parameters to requests bound for hosts listed by ApiConfig2.getSignHosts. It puts
 * in a timestamp from the server-aligned clock, the device type, the app version and the language.
 * Then it adds a sign digest over a fixed prefix plus all parameters, joined in key order because
 * TreeMap sorts them. Requests to other hosts are returned untouched.
 */
package net.alveto;

import android.content.pm.PackageManager;

import app.util3.AppInfoUtils;
import app.util3.LocaleUtils;

import http.HttpClient;

import java.util.TreeMap;

import api.ApiConfig2;
import altitude.config.AppConfig;
import api.SignUtils;

import easyhttp.interceptor.BaseDynamicInterceptor;

public class ParamSigner extends BaseDynamicInterceptor<ParamSigner> {
    private String language;
    private String version;

    /**
     * Language and version are read once here; if the version lookup throws, version stays null.
     */
    public ParamSigner() {
        try {
            language = LocaleUtils.getCurrentLanguage(HttpClient.getContext());
            version = AppInfoUtils.getAppVersion(HttpClient.getContext());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public TreeMap<String, String> dynamic(TreeMap<String, String> params) {
        try {
            String host = getHttpUrl().url().getHost();
            boolean isNeedSignHost = ApiConfig2.getSignHosts().contains(host);
            if (isNeedSignHost) {
                long currentTime = ServerClock.getInstance().getServerTimeSeconds();
                params.put("timestamp", String.valueOf(currentTime));
                params.put("device", String.valueOf(AppConfig.deviceType));
                params.put("version", version);
                params.put("lang", language);
                // sign is computed after the four fields above are inserted, so the digest covers
                // them.
                String signString = "SIGN_SECRET_PLACEHOLDER" + SignUtils.joinParams(params.entrySet());
                params.put("sign", SignUtils.digest(signString));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}
