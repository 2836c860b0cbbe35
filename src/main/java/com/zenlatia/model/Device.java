package com.zenlatia.model;

/**
 * A registered device, as the backend returns it (Gson): its id and its secret.
 */
public class Device {
    private String id;
    private String secret;

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }
}
