/*
 * Maps an environment name to one of nine fixed websocket URLs for the Document Service STOMP
 * connection. Each constant keeps its URL in a final field set by the constructor.
 * getByEnvironment picks the constant whose Lookups.Environment key matches the given string, so
 * adding an environment needs both a new constant here and a new case there.
 */
package com.norletor.wmb.messagingbus.config;

/**
 *  The possible endpoints for the Document Service websocket over STOMP connection for a given
 *  environment/namespce's driver configuration.
 */
public enum DocumentServiceBroker {
    LOCAL(
            "ws://android-session.vendor-local.example:8080/api/sessions/ws"),

    DEV(
            "wss://ds-session-svc-us1.vendor-dev.example/api/sessions/ws"),
    DEV_EU(
            "wss://ds-session-svc-eu1.vendor-dev.example/api/sessions/ws"),

    UAT(
            "wss://ds-session-svc-us1.vendor-uat.example/api/sessions/ws"),
    UAT_EU(
            "wss://ds-session-svc-eu1.vendor-uat.example/api/sessions/ws"),

    PREPROD(
            "wss://ds-session-svc-us1.vendor-preprod.example/api/sessions/ws"),
    PREPROD_EU(
            "wss://ds-session-svc-eu1.vendor-preprod.example/api/sessions/ws"),

    PROD(
            "wss://ds-session-svc-us1.vendor-prod.example/api/sessions/ws"),
    PROD_EU(
            "wss://ds-session-svc-eu1.vendor-prod.example/api/sessions/ws");

    private final String url;

    DocumentServiceBroker(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The match is exact and case-sensitive: "prod-eu" gives PROD_EU, while "PROD" or any unknown
     * name falls through to LOCAL, as "local" does. A null argument throws NullPointerException,
     * because a switch on a String calls hashCode on it. Case labels must be compile-time
     * constants, so the Lookups.Environment fields cannot become computed values.
     */
    public static DocumentServiceBroker getByEnvironment(String environment) {
        switch (environment) {
            case Lookups.Environment.Dev:
                return DEV;
            case Lookups.Environment.DevEu:
                return DEV_EU;
            case Lookups.Environment.Uat:
                return UAT;
            case Lookups.Environment.UatEu:
                return UAT_EU;
            case Lookups.Environment.Preprod:
                return PREPROD;
            case Lookups.Environment.PreprodEu:
                return PREPROD_EU;
            case Lookups.Environment.Prod:
                return PROD;
            case Lookups.Environment.ProdEu:
                return PROD_EU;
            case Lookups.Environment.Local:
            default:
                return LOCAL;
        }
    }
}
