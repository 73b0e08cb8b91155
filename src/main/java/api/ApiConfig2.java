package api;

import java.util.Collection;
import java.util.Collections;

import okhttp3.HttpUrl;

/**
 * Server settings read by the request code: the base URL that paths are appended to, the hosts
 * whose requests are signed, and the RTC app id.
 */
public final class ApiConfig2 {
    /** The RTC app id: none is given here, so RTC engines are created with an empty one. */
    public static final String AGORA_ID = "";

    private ApiConfig2() {
    }

    public static String getBaseUrl() {
        return ApiHost.getBaseUrl();
    }

    public static Collection<String> getSignHosts() {
        return Collections.singleton(HttpUrl.get(getBaseUrl()).host());
    }
}
