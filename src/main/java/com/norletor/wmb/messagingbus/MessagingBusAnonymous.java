/*
 * Logs an anonymous user into the messaging bus for one session and keeps that login alive.
 * initialise must supply the session settings before login is called. login posts the parameters
 * from buildLoginParam, then on success stores the returned user info, gives its access token to
 * the token provider, registers it with SessionService and schedules a refresh login at 80% of the
 * token lifetime. On failure it either rethrows one of four error codes or schedules a retry with
 * a growing delay. The two executors, the backoff delay and the primary user info are instance
 * state shared by these paths, and clearSession cancels both executors and resets that state.
 */
package com.norletor.wmb.messagingbus;

import com.norletor.wmb.messagingbus.diagnostics.Metrics;
import com.norletor.wmb.messagingbus.diagnostics.Tracer;
import com.norletor.wmb.messagingbus.exceptions.ParseException;
import com.norletor.wmb.messagingbus.exceptions.WmbApiException;
import com.norletor.wmb.messagingbus.model.UserInfo;
import com.norletor.wmb.messagingbus.model.config.AnonymousUserInfo;
import com.norletor.wmb.messagingbus.model.responses.LoginResponse;
import com.norletor.wmb.messagingbus.providers.AnonymousUserAccessTokenProvider;
import com.norletor.wmb.messagingbus.providers.SmartIDAuthTokenProvider;
import com.norletor.wmb.messagingbus.services.SessionService;
import com.norletor.wmb.messagingbus.util.IWebLog;
import com.norletor.wmb.messagingbus.util.JsonUtility;
import com.norletor.wmb.messagingbus.util.WebRequest;
import com.norletor.wmb.messagingbus.util.WmbRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class MessagingBusAnonymous {

    /**
     * Base domain that the login POST is sent to.
     */
    private String wmbDomain;
    /**
     * User info from the most recent successful login; buildLoginParam reuses its id, and
     * clearSession does not clear it.
     */
    private UserInfo primaryUserInfo;
    /**
     * Session and listener settings from initialise; buildLoginParam and login dereference it, so
     * initialise must run first and again after clearSession.
     */
    private AnonymousUserInfo anonymousUserInfo;
    /**
     * Holds the single pending refresh login; it is replaced on each successful login and
     * cancelled at the start of every login.
     */
    private ScheduledExecutorService refreshExecutor;
    /**
     * Retry delay in milliseconds; it is 0 until a failure, grows by 10000 per failure up to
     * 45000, and is reset by initialise, a successful login and clearSession.
     */
    private long backoffTime;
    private ScheduledExecutorService backoffExecutor;
    /**
     * Receives the new access token on each successful login, where it is cast to
     * AnonymousUserAccessTokenProvider, so it must be that type; only the constructor sets it.
     */
    private SmartIDAuthTokenProvider tokenProvider;

    public MessagingBusAnonymous(String wmbDomain, SmartIDAuthTokenProvider tokenProvider) {
        this.wmbDomain = wmbDomain;
        this.tokenProvider = tokenProvider;
    }

    /**
     * Clears any backoff left from earlier failures but leaves already scheduled retry or refresh
     * executors running.
     */
    public void initialise(AnonymousUserInfo anonymousUserInfo) {
        this.anonymousUserInfo = anonymousUserInfo;
        backoffTime = 0;
    }

    /**
     * sessionId is always sent and username only when configured. A configured userId wins;
     * otherwise the id from the last successful login is used. So a first login without a
     * configured userId sends only sessionId (and username), and a later refresh or retry sends
     * the id the server returned.
     */
    public WebRequest.PostParams buildLoginParam() {
        final String sessionId = anonymousUserInfo.getSessionId();
        WebRequest.PostParams params = new WebRequest.PostParams();
        params.put("sessionId", sessionId);

        if (anonymousUserInfo.hasUsername()) {
            params.put("username", anonymousUserInfo.getUsername());
        }

        if (anonymousUserInfo.hasUserId()) {
            params.put("userId", anonymousUserInfo.getUserId());
        } else if (primaryUserInfo != null) {
            // reuse the primary user's userId (if there was one)
            params.put("userId", primaryUserInfo.getId());
        }

        return params;
    }

    /**
     * Returns the end of the chain, which carries the fail callback, so that callback runs both
     * for a failed POST and for a rejection from any pipe.
     */
    public Promise<UserInfo, WmbApiException, Void> login(final IWebLog webLog) {

        final String sessionId = anonymousUserInfo.getSessionId();
        WebRequest.PostParams params = buildLoginParam();

        // cancel any pending retry or refresh before a fresh login attempt
        cancelExecutor(backoffExecutor);
        backoffExecutor = null;
        cancelExecutor(refreshExecutor);
        refreshExecutor = null;

        // Attempt to login immediately
        Metrics.count("Wmb", "login", ".attempt");
        Tracer.trace("MessagingBusAnonymous", "login", "Anonymous user wants to log in with " + sessionId);

        return WmbRequest.initNew(webLog).post(wmbDomain, "/api/v1/auth/loginAnonymously", params)
                .then(new DonePipe<String, UserInfo, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(final String result) {
                        Promise returnPromise;
                        Tracer.tracePromiseSuccess("MessagingBusAnonymous", "login", "Successfully logged in as an anonymous user to session " + sessionId);

                        try {
                            LoginResponse response;
                            // Locking on MessagingBus.class makes the parse and the
                            // primaryUserInfo update one step with respect to other code that
                            // locks on that class.
                            synchronized (MessagingBus.class) {
                                response = JsonUtility.deserialize(result, LoginResponse.class);
                                primaryUserInfo = response.getUserInfo();
                            }

                            Metrics.count("Wmb", "login", ".succeeded");

                            // provide the anonymous user access token to the token provider
                            ((AnonymousUserAccessTokenProvider) tokenProvider).setAccessToken(response.getUserInfo().getAccessToken());

                            // Resolving a new deferred hands the parsed user info on to the
                            // SessionService pipe.
                            returnPromise = new DeferredObject<UserInfo, Throwable, Void>()
                                    .resolve(response.getUserInfo());

                        } catch (ParseException e) {
                            Tracer.traceException("MessagingBusAnonymous", "login", e);
                            // A parse failure rejects the chain. The listener hears -1 here, and
                            // the fail callback below then also runs: a ParseException is not a
                            // WmbApiException, so it counts the failure and schedules a retry.
                            returnPromise = new DeferredObject<UserInfo, Throwable, Void>()
                                    .reject(e);

                            if (anonymousUserInfo.hasAnonymousLoginListener()) {
                                anonymousUserInfo.getAnonymousUserListener().onLoginFailed(-1);
                            }
                        }

                        return returnPromise;
                    }
                })
                .then(new DonePipe<UserInfo, UserInfo, Throwable, Void>() {
                    @Override
                    public Promise<UserInfo, Throwable, Void> pipeDone(UserInfo userInfo) {
                        // Registers the logged-in user with the shared SessionService before the
                        // refresh is scheduled.
                        SessionService.getInstance().setUserInfo(userInfo);
                        return new DeferredObject<UserInfo, Throwable, Void>()
                                .resolve(userInfo);

                    }
                })
                .then(new DonePipe<UserInfo, UserInfo, Throwable, Void>() {
                    @Override
                    public Promise<UserInfo, Throwable, Void> pipeDone(UserInfo userInfo) {
                        // reset backoff state
                        backoffTime = 0;

                        //schedule the next anonymous user login token refresh
                        //at 80% of the access token expiry time
                        long refreshTime = (long) (userInfo.getAccessTokenExpiryInSeconds() * 0.80f);
                        // Example: an expiry of 3600 seconds gives 2880, so the refresh login runs
                        // after 2880 seconds. onLoginSucceded gets this delay in seconds, whereas
                        // onLoginFailed below gets milliseconds.
                        scheduleAnonymousUserTokenRefresh(sessionId, refreshTime, webLog);

                        if (anonymousUserInfo.hasAnonymousLoginListener()) {
                            anonymousUserInfo.getAnonymousUserListener().onLoginSucceded(refreshTime);
                            anonymousUserInfo.getAnonymousUserListener().onAccessTokenUpdated(userInfo.getAccessToken());
                        }

                        return new DeferredObject<UserInfo, Throwable, Void>()
                                .resolve(userInfo);
                    }


                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        Tracer.tracePromiseFail("MessagingBusAnonymous", "login", "Anonymous login failed for " + sessionId);

                        Metrics.count("Wmb", "login", ".failed");

                        //Check Error code and if it is appropriate, immediately throw the exception (passing to fail chain)
                        if (result instanceof WmbApiException) {
                            WmbApiException wmbEx = (WmbApiException) result;
                            // The four codes below are rethrown from the callback and get no
                            // retry; any other code falls through to the retry.
                            switch (wmbEx.getErrorCode()) {
                                case "PERMISSION_DENIED":
                                case "user_not_authorized":
                                case "anonymous_users_blocked":
                                case "forbidden":
                                    //These all represent serious problems with the params that cannot be resolved
                                    //with a retry, so let someone else know sooner rather than later.
                                    throw wmbEx;
                                default:
                                    break;
                            }
                        }

                        // schedule the anonymous login retry, increasing the retry time
                        // by 10 seconds, up to a maximum of 45 seconds.
                        backoffTime += 10000L;
                        // Example: successive failures give 10000, 20000, 30000, 40000, then 45000
                        // for every later one, because 50000 is capped.
                        backoffTime = Math.min(backoffTime, 45000L);


                        Tracer.tracePromiseFail("MessagingBusAnonymous", "login", "Retrying in " + backoffTime + " ms");

                        if (anonymousUserInfo.hasAnonymousLoginListener()) {
                            anonymousUserInfo.getAnonymousUserListener().onLoginFailed(backoffTime);
                        }

                        // Each retry gets a new single-thread executor, which the next login call
                        // cancels at its start.
                        backoffExecutor = Executors.newSingleThreadScheduledExecutor();
                        backoffExecutor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                login(webLog);
                            }
                        }, backoffTime, TimeUnit.MILLISECONDS);
                    }
                });
    }

    /**
     * Stops pending retry and refresh logins and drops the session settings and token provider;
     * primaryUserInfo is left as it was.
     */
    public void clearSession() {
        cancelExecutor(backoffExecutor);
        backoffExecutor = null;
        cancelExecutor(refreshExecutor);
        refreshExecutor = null;
        anonymousUserInfo = null;
        tokenProvider = null;
        backoffTime = 0;   //reset to default value
    }


    /**
     * Cancels the previous refresh executor before creating a new one, so one instance keeps at
     * most one refresh login pending.
     */
    private void scheduleAnonymousUserTokenRefresh(final String sessionId, long tokenTTLSeconds, final IWebLog webLog) {

        // The argument is already the delay in whole seconds.
        long refreshTime = tokenTTLSeconds;
        Tracer.trace("MessagingBusAnonymous", "scheduleAnonymousUserTokenRefresh ", "Scheduling anonymous login token refresh for " + sessionId + " in " + refreshTime + " seconds");

        cancelExecutor(refreshExecutor);
        refreshExecutor = Executors.newSingleThreadScheduledExecutor();
        refreshExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                login(webLog);

            }
        }, refreshTime, TimeUnit.SECONDS);
    }


    /**
     * shutdownNow interrupts a running task and discards queued ones. A null or already shut down
     * executor is skipped, so callers can pass the fields without checking them.
     */
    private void cancelExecutor(ExecutorService executor) {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    /**
     * Null until the first successful login.
     */
    public UserInfo getPrimaryUserInfo() {
        return primaryUserInfo;
    }

}
