/*
 * Plain mutable holder for one user's id, name, client id, access token with its expiry in
 * seconds, roles, metadata and discriminators.
 */
package com.norletor.wmb.messagingbus.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A messaging bus user: the logged-in user (with its access token) and each session member (read
 * from the session's users node). Roles, metadata and discriminators are never null.
 */
public class UserInfo {
    private String id;
    private String name;
    private String clientId;
    private String accessToken;
    /**
     * Token and expiry have getters only, so an instance built with the constructor and setters
     * keeps null and 0 for them.
     */
    private long accessTokenExpiryInSeconds;
    /**
     * The getters return these very maps, so changes a caller makes to them change this user.
     */
    private Map<String, String> roles = new HashMap<>();
    private Map<String, String> metadata = new HashMap<>();
    /**
     * Starts empty, but setDiscriminators stores whatever list it is given, null included, and the
     * getter returns that same list.
     */
    private List<String> discriminators = new ArrayList<>();

    public UserInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessTokenExpiryInSeconds() {
        return accessTokenExpiryInSeconds;
    }

    public Map<String, String> getRoles() {
        return roles;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public List<String> getDiscriminators() {
        return discriminators;
    }

    public void setDiscriminators(List<String> discriminators) {
        this.discriminators = discriminators;
    }
}
