/*
 * Read-only holder for an API key, a JWT and a database name, with no constructor or setters
 * declared.
 */
package com.norletor.wmb.messagingbus.model.responses;

public class FetchNamespaceCredentials {

    private String apiKey;
    private String jwt;
    private String databaseName;

    public String getJwt() {
        return jwt;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
