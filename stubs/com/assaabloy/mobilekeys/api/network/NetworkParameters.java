/* Stand-in for the proprietary mobile-keys SDK (com.assaabloy.mobilekeys.api, not served): called members only. */
package com.assaabloy.mobilekeys.api.network;

public class NetworkParameters {
    private final int connectTimeoutMillis;
    private final int packetTimeoutMillis;

    public NetworkParameters(int connectTimeoutMillis) {
        this(connectTimeoutMillis, 0);
    }

    public NetworkParameters(int connectTimeoutMillis, int packetTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.packetTimeoutMillis = packetTimeoutMillis;
    }

    public int connectionTimeout() {
        return connectTimeoutMillis;
    }

    public int packetTimeout() {
        return packetTimeoutMillis;
    }

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }
}
