/*
 * Runs HTTP GET and POST calls through HttpURLConnection on a shared static thread pool, and
 * reports each outcome through a jdeferred promise. get and post build the URI with query
 * parameters, set headers and optionally write a body. handleResponse then reads the status and
 * body, and its promise is forwarded into the one returned to the caller. Success resolves with
 * the body as a string; any failure rejects with a WmbApiException. An optional IWebLog sees each
 * connection before sending and after receiving.
 */
package com.norletor.wmb.messagingbus.util;

import android.net.Uri;

import com.norletor.wmb.messagingbus.diagnostics.Tracer;
import com.norletor.wmb.messagingbus.exceptions.WmbApiException;
import com.norletor.wmb.messagingbus.model.errors.WmbError;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class WebRequest {
    private static final int THREAD_POOL_MIN = 0;
    private static final int THREAD_POOL_MAX = 2;
    private static final int THREAD_POOL_KEEP_TIME = 30;
    /**
     * With an unbounded queue the pool only starts a thread when none is alive, so queued requests
     * run one at a time. Idle threads end after 30 seconds, since the core size is zero.
     */
    private static final Executor REQUEST_EXECUTOR = new ThreadPoolExecutor(THREAD_POOL_MIN, THREAD_POOL_MAX, THREAD_POOL_KEEP_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            // Thread names are numbered from 1 in creation order.
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    });

    /**
     * This stays null when the no-argument constructor is used, so every use is null-checked.
     */
    private IWebLog webLog;

    protected WebRequest() {
    }

    protected WebRequest(IWebLog webLog) {
        this.webLog = webLog;
    }

    public static WebRequest initNew(IWebLog webLog) {
        return new WebRequest(webLog);
    }


    /**
     * Make http get request
     *
     * @param url         the url to access
     * @param headers     the request headers
     * @param queryParams the query parameters
     * @return a promise that delivery the body/error of the response
     */
    public Promise get(final String url, final Headers headers, final QueryParams queryParams) {
        // The returned promise is settled from the pool thread, never from the caller's thread.
        final Deferred deferred = new DeferredObject();
        REQUEST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Query values must be Strings; the cast inside buildQueryUri throws
                    // otherwise, and the catch below turns that into a rejection.
                    Uri target = buildQueryUri(url, queryParams);

                    HttpURLConnection urlConnection = (HttpURLConnection) (new URL(target.toString()).openConnection());
                    addHeaders(urlConnection, headers);
                    urlConnection.setRequestMethod("GET");

                    if (null != webLog) {
                        webLog.sending(urlConnection);
                    }

                    // handleResponse runs synchronously and settles its promise before returning,
                    // so these callbacks just forward the result or error into the outer deferred.
                    handleResponse(urlConnection)
                            .then(new DoneCallback<String>() {
                                @Override
                                public void onDone(String result) {
                                    PromiseUtility.resolve(deferred, result);
                                }
                            })
                            .fail(new FailCallback() {
                                @Override
                                public void onFail(Object result) {
                                    PromiseUtility.reject(deferred, result);
                                }
                            });
                } catch (Exception e) {
                    // Any failure before the response is handled, such as a malformed URL or a
                    // non-String header, rejects with code web_request_error and the exception
                    // message.
                    Tracer.traceException("WebRequest", "get", e);
                    PromiseUtility.reject(deferred, new WmbApiException("web_request_error", e.getMessage()));
                }
            }
        });
        return deferred.promise();
    }

    public Promise postJson(final String url, final Headers headers, final QueryParams queryParams, final PostParams postParams) {
        // The parameter map is serialized to JSON and sent as the raw body.
        return post(url, headers, queryParams, JsonUtility.serialize(postParams), true);
    }

    public Promise postJson(final String url, final Headers headers, final QueryParams queryParams, final String postBody) {
        return post(url, headers, queryParams, postBody, true);
    }

    /**
     * Make http post request with form encoded parameters
     *
     * @param url         the url to access
     * @param headers     the request headers
     * @param queryParams the query parameters
     * @return a promise that delivery the body/error of the response
     */
    public Promise post(final String url, final Headers headers, final QueryParams queryParams, final PostParams postParams) {
        // The parameters are form-encoded; an empty map yields an empty string, so no body is
        // written.
        return post(url, headers, queryParams, addPostParams(postParams), false);
    }

    /**
     * Make http post request
     *
     * @param url         the url to access
     * @param headers     the request headers
     * @param queryParams the query parameters
     * @return a promise that delivery the body/error of the response
     */
    protected Promise post(final String url, final Headers headers, final QueryParams queryParams, final String requestBody, final boolean isJson) {
        final Deferred deferred = new DeferredObject();
        REQUEST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri target = buildQueryUri(url, queryParams);

                    HttpURLConnection urlConnection = (HttpURLConnection) (new URL(target.toString()).openConnection());
                    String contentTypeField = isJson ? "application/json" : "application/x-www-form-urlencoded";
                    urlConnection.setRequestMethod("POST");
                    // The content type is set under two header names. addHeaders runs afterwards,
                    // and setRequestProperty replaces existing values, so a caller header with
                    // either name wins.
                    urlConnection.addRequestProperty("ContentType", contentTypeField);
                    urlConnection.addRequestProperty("Content-Type", contentTypeField);

                    addHeaders(urlConnection, headers);

                    // The log sees the connection before any body is written.
                    if (null != webLog) {
                        webLog.sending(urlConnection);
                    }

                    // With an empty body, output is never enabled; the request is sent later, when
                    // handleResponse asks for the response code. A null body throws here and is
                    // rejected by the outer catch.
                    if (requestBody.length() > 0) {
                        urlConnection.setDoOutput(true);
                        // A chunk length of 0 selects the default chunk size, so the body is
                        // streamed with chunked transfer encoding instead of a Content-Length.
                        urlConnection.setChunkedStreamingMode(0);

                        try {
                            OutputStream outputStream = urlConnection.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                            try {
                                writer.write(requestBody);

                                writer.flush();
                            } finally {
                                writer.close();
                                outputStream.close();
                            }

                            urlConnection.connect();
                        } catch (IOException writeError) {
                            // The connection is dropped before rethrowing, so the outer catch
                            // rejects with web_request_error.
                            urlConnection.disconnect();
                            throw writeError;
                        }
                    }

                    handleResponse(urlConnection)
                            .then(new DoneCallback<String>() {
                                @Override
                                public void onDone(String result) {
                                    PromiseUtility.resolve(deferred, result);
                                }
                            })
                            .fail(new FailCallback() {
                                @Override
                                public void onFail(Object result) {
                                    PromiseUtility.reject(deferred, result);
                                }
                            });
                } catch (Exception e) {
                    Tracer.traceException("WebRequest", "post", e);
                    PromiseUtility.reject(deferred, new WmbApiException("web_request_error", e.getMessage()));
                }
            }
        });
        return deferred.promise();
    }

    /**
     * This runs on the calling pool thread and returns an already settled promise; the connection
     * is always disconnected before it returns.
     */
    protected Promise handleResponse(HttpURLConnection urlConnection) {
        Deferred deferred = new DeferredObject();
        try {
            // getResponseCode sends the request if it has not been sent yet, so any network
            // failure surfaces here.
            int status = urlConnection.getResponseCode();

            if (null != webLog) {
                webLog.receiving(urlConnection);
            }


            // Statuses 200 through 298 count as success; everything else, including redirects that
            // were not followed, is read as an error.
            if (status >= 200 && status < 299) {
                PromiseUtility.resolve(deferred, readResponse(urlConnection.getInputStream(), urlConnection));
            } else {
                // The error body is expected to be a JSON WmbError. If the server sent no error
                // stream, the reader construction throws and the catch below rejects instead.
                String errorBody = readResponse(urlConnection.getErrorStream(), urlConnection);
                WmbApiException error = new WmbApiException(JsonUtility.deserialize(errorBody, WmbError.class));
                PromiseUtility.reject(deferred, error);
            }
        } catch (Exception e) {
            Tracer.traceException("WebRequest", "post", e);

            // The log also sees connections that failed before or while reading the response; a
            // failure after the earlier receiving call reports the connection twice.
            if (null != webLog) {
                webLog.receiving(urlConnection);
            }

            // Failures while reading the response use code wmb_api_error, which separates them
            // from web_request_error raised in get and post.
            PromiseUtility.reject(deferred, new WmbApiException("wmb_api_error", e.getMessage()));
        } finally {
            urlConnection.disconnect();
        }
        return deferred.promise();
    }

    protected void addHeaders(final HttpURLConnection urlConnection, Headers headers) {
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            // Values must be Strings. setRequestProperty replaces an earlier value for the same
            // key rather than adding a second one.
            urlConnection.setRequestProperty(entry.getKey(), (String) entry.getValue());
        }
    }

    protected Uri buildQueryUri(String url, QueryParams queryParams) {
        // Parameters are URL-encoded by the builder and appended after any query already in the
        // URL.
        Uri.Builder builder = Uri.parse(url).buildUpon();

        for (Map.Entry<String, Object> entry : queryParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), (String) entry.getValue());
        }
        return builder.build();
    }

    /**
     * This builds key=value pairs joined by "&", each URL-encoded in UTF-8; for example, {a: "x
     * y"} gives "a=x+y".
     */
    protected String addPostParams(PostParams postParams) {
        StringBuilder formString = new StringBuilder();

        for (Map.Entry<String, Object> entry : postParams.entrySet()) {
            if (!formString.toString().isEmpty()) {
                formString.append("&");
            }

            try {
                formString.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                formString.append("=");
                formString.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported by Java, so this wrap exists only to satisfy the
                // checked exception.
                throw new WmbApiException("unknown_error", e.getMessage());
            }
        }

        return formString.toString();
    }

    /**
     * The stream is decoded with the platform default charset. readLine strips line terminators,
     * so "a\nb" is returned as "ab".
     */
    protected String readResponse(InputStream stream, HttpURLConnection urlConnection) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream));
        String inputLine;
        StringBuilder response = new StringBuilder();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response.toString();
    }

    /**
     * These typed maps let overloads tell query, form and header maps apart; their values are cast
     * to String when used.
     */
    public static final class QueryParams extends HashMap<String, Object> {
    }

    public static final class PostParams extends HashMap<String, Object> {
    }

    public static final class Headers extends HashMap<String, Object> {
    }
}
