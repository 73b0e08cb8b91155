package n4;

import api.ApiConfig;

/**
 * Base of the API factories: each makes its REST interfaces from the shared ApiConfig.
 */
public abstract class BaseApi {
    private final ApiConfig apiConfig;

    protected BaseApi(ApiConfig apiConfig) {
        this.apiConfig = apiConfig;
    }

    protected <T> T createRest(Class<T> service) {
        return apiConfig.create(service);
    }

    protected <T> T createService(Class<T> service) {
        return createRest(service);
    }
}
