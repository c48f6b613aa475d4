/*
 * Wraps WebRequest for calls to a base URL plus an endpoint path, building headers from an
 * optional access token and a static secret. Each overload assembles headers and parameters, then
 * delegates to the inherited get or post. The secret is shared by all instances and is added as
 * the x-norletor-wltoken header whenever it is non-empty.
 */
package com.norletor.wmb.messagingbus.util;

import org.jdeferred.Promise;

public class WmbRequest extends WebRequest {
    /**
     * The secret is read when each request is built, so it must be set before requests are created
     * for them to carry it.
     */
    private static String ipSecret;

    private WmbRequest() {
    }

    private WmbRequest(IWebLog webLog) {
        super(webLog);
    }

    public static WmbRequest initNew(IWebLog webLog) {
        return new WmbRequest(webLog);
    }

    public static void setIpSecret(String secret) {
        ipSecret = secret;
    }

    public Promise get(String baseUrl,
                       String endpoint,
                       WebRequest.Headers headers,
                       WebRequest.QueryParams queryParams) {
        // This adds the secret to the caller's own headers map, so the caller sees the change.
        addSecret(headers);

        return get(baseUrl + endpoint, headers, queryParams);
    }

    public Promise get(String baseUrl,
                       String endpoint,
                       String accessToken) {
        WebRequest.Headers headers = initHeaders();
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();

        headers.put("access-token", accessToken);

        // The four-argument overload calls addSecret again, which just overwrites the same header
        // with the same value.
        return get(baseUrl, endpoint, headers, queryParams);
    }

    public Promise get(String baseUrl,
                       String endpoint,
                       String accessToken,
                       WebRequest.QueryParams queryParams) {
        WebRequest.Headers headers = initHeaders();

        headers.put("access-token", accessToken);

        // This calls the inherited three-argument get directly; the secret already comes from
        // initHeaders.
        return get(baseUrl + endpoint, headers, queryParams);
    }

    public Promise get(String baseUrl,
                       String endpoint) {
        WebRequest.Headers headers = initHeaders();
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();

        return get(baseUrl + endpoint, headers, queryParams);
    }

    public Promise post(String baseUrl,
                        String endpoint,
                        String accessToken) {
        WebRequest.Headers headers = initHeaders();
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();
        WebRequest.PostParams postParams = new WebRequest.PostParams();

        headers.put("access-token", accessToken);

        // The empty PostParams form-encode to an empty string, so this POST is sent without a
        // body.
        return post(baseUrl + endpoint, headers, queryParams, postParams);
    }

    public Promise post(String baseUrl,
                        String endpoint,
                        String accessToken,
                        WebRequest.PostParams postparams) {
        WebRequest.Headers headers = initHeaders();
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();

        headers.put("access-token", accessToken);

        return post(baseUrl + endpoint, headers, queryParams, postparams);
    }

    public Promise post(String baseUrl,
                        String endpoint,
                        WebRequest.PostParams postparams) {
        WebRequest.Headers headers = initHeaders();
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();

        return post(baseUrl + endpoint, headers, queryParams, postparams);
    }

    private void addSecret(WebRequest.Headers headers) {
        // A null or empty secret leaves the headers untouched, so no empty token header is ever
        // sent.
        if (null == ipSecret || ipSecret.isEmpty()) {
            return;
        }

        headers.put("x-norletor-wltoken", ipSecret);
    }

    /**
     * This starts every request's headers, so every overload except the one taking caller headers
     * gets the secret here.
     */
    private WebRequest.Headers initHeaders() {
        WebRequest.Headers headers = new WebRequest.Headers();
        addSecret(headers);

        return headers;
    }
}
