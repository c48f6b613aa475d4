/*
 * Holds what is known about an anonymous user: a session id, an optional user id, an optional
 * username and an optional listener. Instances come only from the nested builder, because the
 * constructor is private. The builder takes the session id up front and the other fields through
 * chained setters that default to null. The constructor normalises the session id, and the has*
 * methods report which optional values were supplied.
 */
package com.norletor.wmb.messagingbus.model.config;

import com.norletor.wmb.messagingbus.listeners.AnonymousUserListener;

public class AnonymousUserInfo {
    private String sessionId;
    private String userId;
    private String username;
    private AnonymousUserListener anonymousUserListener;

    private AnonymousUserInfo(String sessionId, String userId, String username, AnonymousUserListener anonymousUserListener) {
        this.userId = userId;
        this.username = username;
        this.anonymousUserListener = anonymousUserListener;
        // A null session id throws NullPointerException here. Trailing empty parts are dropped by
        // split, so "abc:" also yields one element.
        String[] sessionArray = sessionId.split(":");

        // An id with no colon gets a prefix, so "abc123" becomes "adhoc:abc123", while
        // "class:abc123" is kept as is.
        if (sessionArray.length == 1) {
            this.sessionId = "adhoc:" + sessionId;
        } else {
            this.sessionId = sessionId;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public AnonymousUserListener getAnonymousUserListener() {
        return anonymousUserListener;
    }

    public boolean hasUserId() {
        return userId != null;
    }

    public boolean hasUsername() {
        return username != null;
    }

    /**
     * Tests the same anonymousUserListener field that anonymousLoginListener sets in the builder.
     */
    public boolean hasAnonymousLoginListener() {
        return anonymousUserListener != null;
    }


    /**
     * Only the session id is required; build can be called repeatedly and returns a new instance
     * each time.
     */
    public static class AnonymousUserInfoBuilder {
        private String sessionId;
        private String userId;
        private String username;
        private AnonymousUserListener anonymousUserListener;

        public AnonymousUserInfoBuilder(String sessionId) {
            this.sessionId = sessionId;
        }

        public AnonymousUserInfo build() {
            return new AnonymousUserInfo(sessionId, userId, username, anonymousUserListener);
        }

        public AnonymousUserInfoBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public AnonymousUserInfoBuilder username(String username) {
            this.username = username;
            return this;
        }

        /**
         * Stores the listener in the anonymousUserListener field; passing null makes
         * hasAnonymousLoginListener false.
         */
        public AnonymousUserInfoBuilder anonymousLoginListener(AnonymousUserListener anonymousUserListener) {
            this.anonymousUserListener = anonymousUserListener;
            return this;
        }
    }


}
