package com.norletor.wmb.messagingbus.session;

import com.norletor.wmb.messagingbus.config.SessionBacker;

/**
 * Holds information for session features to enable/disable certain operational mechanisms.
 */
public class SessionFeatures {

    private final boolean presence;
    private final boolean firebaseHealthCheckEnabled;
    private final SessionBacker sessionBacker;

    /**
     * The constructor is private, so instances come only from the builder and never change
     * afterwards.
     */
    private SessionFeatures(boolean presence, boolean firebaseHealthCheckEnabled, SessionBacker sessionBacker) {
        this.presence = presence;
        this.firebaseHealthCheckEnabled = firebaseHealthCheckEnabled;
        this.sessionBacker = sessionBacker;
    }

    /**
     * Presence boolean.
     *
     * @return true if presence is enabled.
     */
    public boolean presence() {
        return presence;
    }

    /**
     * Firebase health check enabled boolean.
     *
     * @return true if the firebase health check is enabled. It is enabled by default.
     */
    public boolean firebaseHealthCheckEnabled() {
        return firebaseHealthCheckEnabled;
    }

    /**
     * Gets the session backer for the session.
     *
     * @return The session backer
     */
    public SessionBacker sessionBacker() {
        return this.sessionBacker;
    }

    /**
     * The type Session features builder.
     */
    public static class SessionFeaturesBuilder {

        /**
         * Defaults: presence on, firebase health check on, and Firebase as backer. A builder with
         * no setters called yields exactly these.
         */
        private boolean presence = true;
        private boolean firebaseHealthCheckEnabled = true;
        private SessionBacker sessionBacker = SessionBacker.Firebase;

        /**
         * Builds the session features.
         *
         * @return The session features
         */
        public SessionFeatures build() {
            // Each build returns a new object holding copies of the current values. Later setter
            // calls on the same builder do not change objects already built.
            return new SessionFeatures(
                    presence,
                    firebaseHealthCheckEnabled,
                    sessionBacker
            );
        }

        /**
         * Sets whether to enable presence.
         *
         * @param enable The enable boolean
         * @return The session features builder
         */
        public SessionFeaturesBuilder presence(boolean enable) {
            this.presence = enable;
            return this;
        }

        /**
         * Enables the firebase health check feature.
         *
         * @param enable The enable boolean
         * @return The session features builder
         */
        public SessionFeaturesBuilder firebaseHealthCheckEnabled(boolean enable) {
            this.firebaseHealthCheckEnabled = enable;
            return this;
        }

        /**
         * Sets the session backer to use.
         *
         * @param sessionBacker The session backer
         * @return The session features builder
         */
        public SessionFeaturesBuilder sessionBacker(SessionBacker sessionBacker) {
            // No null check is made here, so a null backer passes through build unchanged.
            this.sessionBacker = sessionBacker;
            return this;
        }
    }

}
