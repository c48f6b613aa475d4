package com.norletor.commonplayer.boardsupport

/**
 * A helper class that encapsulates the logic for fetching the appropriate static Lab URL
 * based on the provided subdomain and an optional debug-specific subdomain. This class
 * simplifies the URL construction process and allows for flexible environment switching
 * (such as between debug, staging, and production environments).
 *
 * @param resolvedSubdomain The primary subdomain to be used for constructing the static Lab URL.
 * @param debugStaticLabSubdomain An optional subdomain for debug purposes. If provided, this
 * subdomain takes precedence over the `resolvedSubdomain`.
 */
class StaticLabUrlHelper(
    private val resolvedSubdomain: String,
    private val debugStaticLabSubdomain: String?
) {

    /**
     * Fetches the static Lab URL based on the provided subdomains.
     * The function determines which subdomain to use, either from the debug subdomain
     * or the primary `resolvedSubdomain`, and constructs the full URL accordingly.
     * If neither is valid, or the `resolvedSubdomain` is the default, it defaults to the
     * production static Lab URL.
     *
     * @return The fully-constructed static Lab URL as a [String].
     */
    fun fetchStaticLabUrl(): String {
        // Use debugStaticLabSubdomain if it is provided and not empty, otherwise use resolvedSubdomain.
        if (!debugStaticLabSubdomain.isNullOrEmpty()) {
            // A debug subdomain replaces the whole host prefix and gets no "-static-aws" suffix.
            return "https://${debugStaticLabSubdomain}.eduportal.example"
        }

        // Empty and "prod" both give the unprefixed host; any other value is prefixed, so "qa"
        // gives "qa-static-aws".
        return if (resolvedSubdomain.isNotEmpty() && resolvedSubdomain != "prod") {
            "https://${resolvedSubdomain}-static-aws.eduportal.example"
        } else {
            "https://static-aws.eduportal.example"
        }
    }
}
