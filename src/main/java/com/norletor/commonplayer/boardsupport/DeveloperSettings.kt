package com.norletor.commonplayer.boardsupport

/**
 * A class that holds developer-specific settings related to the Player application.
 * These settings are primarily used for testing and debugging purposes, allowing developers
 * to configure certain behaviors of the app without altering the production environment.
 */
class DeveloperSettings {

    /**
     * An optional string that specifies the subdomain for a static Lab URL.
     * This is typically used during development to point to different backend environments
     * for debugging purposes.
     */
    var debugStaticLabSubdomain: String? = null

}
