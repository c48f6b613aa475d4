/*
 * Derives an environment label from a domain string by testing fixed substrings in a set order,
 * with "local" as the fallback.
 */
package com.norletor.wmb.messagingbus.util;

public class EnvironmentUtility {
    private static final String eu = "-eu";

    private EnvironmentUtility() {
    }

    public static String extractEnvironment(String wmbDomain) {
        // Markers are tried in the order prod, uat, preprod, dev; "-eu" anywhere adds the suffix,
        // so "api-uat-eu.x" gives "uat-eu".
        if (wmbDomain.contains("-prod")) {
            return wmbDomain.contains(eu) ? "prod-eu" : "prod";
        } else if (wmbDomain.contains("-uat")) {
            return wmbDomain.contains(eu) ? "uat-eu" : "uat";
        } else if (wmbDomain.contains("-preprod")) {
            return wmbDomain.contains(eu) ? "preprod-eu" : "preprod";
        } else if (wmbDomain.contains("-dev")) {
            return wmbDomain.contains(eu) ? "dev-eu" : "dev";
        } else {
            return "local";
        }
    }
}
