/*
 * Carries the three inputs endpoint setup needs as one immutable value: each field is final, set
 * once in the constructor and handed back unchanged by its getter.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

/**
 * What endpoint setup is built from: the endpoint, the device and the app's configuration.
 */
public final class SdkInputData {

    private final EndpointInfo endpointInfo;
    private final ClientConfig clientConfig;
    private final ApiConfiguration apiConfiguration;

    /**
     * No argument is checked, so a null passed here comes back from the matching getter.
     */
    public SdkInputData(EndpointInfo endpointInfo, ClientConfig clientConfig, ApiConfiguration apiConfiguration) {
        this.endpointInfo = endpointInfo;
        this.clientConfig = clientConfig;
        this.apiConfiguration = apiConfiguration;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }
}
