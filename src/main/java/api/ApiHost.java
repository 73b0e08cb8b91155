package api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import http.HttpClient;

/**
 * The server's base URL, a setting: the system property {@value #PROPERTY} when set, else the
 * application meta-data {@value #META_DATA} from the manifest. It ends with "/".
 */
public final class ApiHost {
    public static final String PROPERTY = "api.base.url";
    public static final String META_DATA = "api_base_url";

    private ApiHost() {
    }

    public static String getBaseUrl() {
        String url = System.getProperty(PROPERTY);
        Context context = HttpClient.getContext();
        if (url == null && context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                url = info.metaData != null ? info.metaData.getString(META_DATA) : null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return url == null || url.endsWith("/") ? url : url + "/";
    }
}
