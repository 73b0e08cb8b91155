package api;

/**
 * Holds the one ApiConfig, made on first use for the base URL then set (ApiHost).
 */
public final class ApiClient {
    private static volatile ApiConfig config;

    private ApiClient() {
    }

    public static ApiConfig getInstance() {
        if (config == null) {
            synchronized (ApiClient.class) {
                if (config == null) {
                    config = new ApiConfig(ApiHost.getBaseUrl());
                }
            }
        }
        return config;
    }

    public static ApiConfig getClient() {
        return getInstance();
    }

    public static ApiConfig getConfig() {
        return getInstance();
    }
}
