/*
 * Keeps a process-wide registry of live messaging-bus sessions and runs the requests that create,
 * join, refresh and revoke them against the configured domain. Each network flow checks its input
 * locally, then gets a token from the SmartID provider set by initialise and posts form parameters
 * to a versioned endpoint. For create and join flows, the JSON reply goes to connectToSession,
 * which reuses or builds a session object, initialises it and stores it in a shared map keyed by
 * session identifier and discriminator. A stored session removes itself from the map once its
 * deletion promise completes. A failed join tries to schedule recovery for an active session
 * before rejecting the caller's promise. create must run first, then initialise, before any
 * network method.
 */
package com.norletor.wmb.messagingbus.services;

import com.norletor.wmb.messagingbus.diagnostics.Metrics;
import com.norletor.wmb.messagingbus.diagnostics.Tracer;
import com.norletor.wmb.messagingbus.exceptions.NotInitialisedException;
import com.norletor.wmb.messagingbus.exceptions.WmbApiException;
import com.norletor.wmb.messagingbus.listeners.SessionEventListener;
import com.norletor.wmb.messagingbus.model.UserInfo;
import com.norletor.wmb.messagingbus.model.errors.SessionError;
import com.norletor.wmb.messagingbus.model.responses.JoinSessionResponse;
import com.norletor.wmb.messagingbus.model.responses.RefreshSessionGrantResponse;
import com.norletor.wmb.messagingbus.model.results.CreateAnonymousSessionResult;
import com.norletor.wmb.messagingbus.model.results.JoinSessionResult;
import com.norletor.wmb.messagingbus.providers.SmartIDAuthTokenProvider;
import com.norletor.wmb.messagingbus.providers.SynapseUserTokenProvider;
import com.norletor.wmb.messagingbus.session.DocumentServiceBackedSession;
import com.norletor.wmb.messagingbus.session.Session;
import com.norletor.wmb.messagingbus.session.SessionFeatures;
import com.norletor.wmb.messagingbus.session.WMBSession;
import com.norletor.wmb.messagingbus.util.IWebLog;
import com.norletor.wmb.messagingbus.util.JsonUtility;
import com.norletor.wmb.messagingbus.util.PromiseUtility;
import com.norletor.wmb.messagingbus.util.SessionUtility;
import com.norletor.wmb.messagingbus.util.ThreadUtility;
import com.norletor.wmb.messagingbus.util.WebRequest;
import com.norletor.wmb.messagingbus.util.WmbRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jdeferred.Deferred;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;

public class SessionService {
    /**
     * Volatile so that the double-checked locking in create publishes a fully constructed instance
     * to threads that read it without the lock.
     */
    private static volatile SessionService instance;
    /**
     * Holds the user token from the most recent successful join or create reply. It is overwritten
     * on each one and reset to empty by initialise.
     */
    String synapseUserToken = "";
    /**
     * Maps the key from SessionUtility.getKey(identifier, discriminator) to the session object.
     * Entries are added by saveSession and removed when a session is deleted, when
     * connectToSession replaces a disposed one, or by clearSession.
     */
    private final ConcurrentMap<String, WMBSession> sessions;
    String wmbDomain;
    /**
     * Passed to each newly constructed session. Replacing it later does not change the reference
     * that sessions built earlier already received.
     */
    private UserInfo userInfo;
    /**
     * Must be set through initialise before joinSession, refreshSessionGrant or revokeSessionGrant
     * run, because each of them calls getToken on it directly.
     */
    private SmartIDAuthTokenProvider smartIDAuthTokenProvider;

    private SessionService(final String wmbDomain) {
        this.wmbDomain = wmbDomain;

        sessions = new ConcurrentHashMap<>();
    }

    /**
     * Only the first call builds the instance. Later calls return without effect, even with a
     * different base URL, so the first URL stays in use for the life of the process.
     */
    public static void create(final String wmbBaseUrl) {
        if (instance == null) {
            synchronized (SessionService.class) {
                if (instance == null) {
                    instance = new SessionService(wmbBaseUrl);
                }
            }
        }
    }

    /**
     * Throws NotInitialisedException until create has run at least once.
     */
    public static SessionService getInstance() {
        if (instance == null) {
            throw new NotInitialisedException("SessionService");
        }

        return instance;
    }

    /**
     * Replaces the token provider and clears the stored user token. Sessions already built keep
     * the provider they were constructed with.
     */
    public void initialise(final SmartIDAuthTokenProvider smartIdTokenProvider) {
        smartIDAuthTokenProvider = smartIdTokenProvider;
        synapseUserToken = "";
    }

    /**
     * Drops the user and every map entry without calling leave on the sessions. Use
     * leaveAllSessions first if the server should be told.
     */
    public void clearSession() {
        userInfo = null;
        sessions.clear();
    }

    /**
     * Locks on the instance only for the write. getUserInfo reads the field without the lock.
     */
    public void setUserInfo(final UserInfo userInfo) {
        synchronized (this) {
            this.userInfo = userInfo;
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Rejects at once if the prefixed id fails validation. Otherwise it follows the shared
     * joinSession path and turns the JoinSessionResult into the session plus the grant lifetime in
     * seconds from the server reply.
     */
    public Promise<CreateAnonymousSessionResult, WmbApiException, Void> createAnonymousSession(
            final String sessionId,
            final String discriminator,
            final String productId,
            final Map<String, String> resources,
            final SessionEventListener sessionEventListener,
            final SessionFeatures sessionFeatures,
            final IWebLog webLog) {
        Tracer.trace("SessionService", "createAnonymousSession", "Creating anonymous session " + sessionId);
        // The id is prefixed before validation, so prefixValidation sees the same string that is
        // posted as sessionId.
        final String prefixedSessionId = SessionUtility.prefixSessionId(sessionId);

        if (!SessionUtility.prefixValidation(prefixedSessionId)) {
            WmbApiException errorObject = new WmbApiException("synapse_api_error", String.format("Prefix in session id %s is not supported", sessionId));
            return new DeferredObject<CreateAnonymousSessionResult, WmbApiException, Void>().reject(errorObject);
        }

        final WebRequest.PostParams postParams = new WebRequest.PostParams();
        postParams.put("sessionId", prefixedSessionId);
        postParams.put("productId", productId);
        postParams.put("resources", JsonUtility.serialize(resources));
        // The component name sets the metric labels: the attempt counter here is anonymous.attempt
        // under CreateSession, and a success later counts anonymous.succeeded under JoinSession.
        final String componentName = "anonymous";

        Metrics.count("Wmb", "CreateSession", componentName + ".attempt");

        // Taken before the token request, so the end-to-end latency logged by
        // logJoinSessionMetrics includes the token fetch, the web request and session
        // initialisation.
        final Long joinStartTime = new Date().getTime();

        return joinSession("/api/v3/createSession/anonymous",
                discriminator,
                sessionEventListener,
                sessionFeatures,
                componentName,
                "createAnonymousSession",
                joinStartTime,
                postParams,
                webLog)
                .then(new DonePipe<JoinSessionResult, CreateAnonymousSessionResult, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(JoinSessionResult joinSessionResult) {
                        // Only the session and getGrantTTLSeconds are kept from the join result.
                        // The rest of the server reply is not passed to the caller.
                        final CreateAnonymousSessionResult createAnonymousSessionResult = new CreateAnonymousSessionResult(
                                joinSessionResult.getSession(),
                                joinSessionResult.getJoinSessionResponse().getGrantTTLSeconds());

                        final Promise<CreateAnonymousSessionResult, WmbApiException, Void> resultPromise = new DeferredObject<CreateAnonymousSessionResult, WmbApiException, Void>().resolve(createAnonymousSessionResult);

                        return resultPromise;
                    }
                });
    }

    /**
     * Same flow as createAnonymousSession. Only the endpoint, the component name used in metrics
     * and the trace method name differ.
     */
    public Promise<CreateAnonymousSessionResult, WmbApiException, Void> createAdditionalSession(
            final String sessionId,
            final String discriminator,
            final String productId,
            final Map<String, String> resources,
            final SessionEventListener sessionEventListener,
            final SessionFeatures sessionFeatures,
            final IWebLog webLog) {
        Tracer.trace("SessionService", "createAdditionalSession", "Creating additional session " + sessionId);
        final String prefixedSessionId = SessionUtility.prefixSessionId(sessionId);

        if (!SessionUtility.prefixValidation(prefixedSessionId)) {
            WmbApiException errorObject = new WmbApiException("synapse_api_error", String.format("Prefix in session id %s is not supported", sessionId));
            return new DeferredObject<CreateAnonymousSessionResult, WmbApiException, Void>().reject(errorObject);
        }

        final WebRequest.PostParams postParams = new WebRequest.PostParams();
        postParams.put("sessionId", prefixedSessionId);
        postParams.put("productId", productId);
        postParams.put("resources", JsonUtility.serialize(resources));
        // Metric labels become additional.attempt here and additional.succeeded on success. A
        // failure counts createAdditionalSession.failed, because the failure counter uses the
        // method name.
        final String componentName = "additional";

        Metrics.count("Wmb", "CreateSession", componentName + ".attempt");

        final Long joinStartTime = new Date().getTime();

        return joinSession("/api/v3/createSession/additional",
                discriminator,
                sessionEventListener,
                sessionFeatures,
                componentName,
                "createAdditionalSession",
                joinStartTime,
                postParams,
                webLog)
                .then(new DonePipe<JoinSessionResult, CreateAnonymousSessionResult, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(JoinSessionResult joinSessionResult) {
                        final CreateAnonymousSessionResult createAnonymousSessionResult = new CreateAnonymousSessionResult(
                                joinSessionResult.getSession(),
                                joinSessionResult.getJoinSessionResponse().getGrantTTLSeconds());

                        final Promise<CreateAnonymousSessionResult, WmbApiException, Void> resultPromise = new DeferredObject<CreateAnonymousSessionResult, WmbApiException, Void>().resolve(createAnonymousSessionResult);

                        return resultPromise;
                    }
                });
    }

    /**
     * Unlike the create paths, the prefixed id is posted without a prefixValidation check. A
     * failure of the token request or the post passes through the pipes unchanged to the returned
     * promise.
     */
    public Promise<RefreshSessionGrantResponse, WmbApiException, Void> refreshSessionGrant(String sessionId, String productId, Map<String, String> resources, final IWebLog webLog) {
        Tracer.trace("SessionService", "refreshSessionGrant", "Refreshing grant for session " + sessionId);
        final WebRequest.PostParams postParams = new WebRequest.PostParams();
        sessionId.split(":");
        postParams.put("sessionId", SessionUtility.prefixSessionId(sessionId));
        postParams.put("productId", productId);
        postParams.put("resources", JsonUtility.serialize(resources));

        return smartIDAuthTokenProvider.getToken()
                .then(new DonePipe<String, RefreshSessionGrantResponse, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(final String token) {
                        return WmbRequest
                                .initNew(webLog)
                                .post(wmbDomain, "/api/v2/auth/refreshSessionGrant", token, postParams)
                                .then(new DonePipe<String, RefreshSessionGrantResponse, WmbApiException, Void>() {
                                    @Override
                                    public Promise pipeDone(final String serverResponse) {
                                        // The traced session id comes from the deserialised reply,
                                        // not from the argument.
                                        final RefreshSessionGrantResponse response = JsonUtility.deserialize(serverResponse, RefreshSessionGrantResponse.class);
                                        Tracer.tracePromiseSuccess("SessionService", "refreshSessionGrant", "Successfully refreshed grant for session " + response.getSessionId());
                                        return new DeferredObject<RefreshSessionGrantResponse, WmbApiException, Void>().resolve(response);
                                    }
                                });
                    }
                });
    }

    /**
     * Posts only the prefixed session id. The server reply body is ignored, and the promise
     * resolves with null once the post succeeds.
     */
    public Promise<Void, WmbApiException, Void> revokeSessionGrant(String sessionId, final IWebLog webLog) {
        Tracer.trace("SessionService", "revokeSessionGrant", "Revoking grant for session " + sessionId);
        final WebRequest.PostParams postParams = new WebRequest.PostParams();
        // Built once so that the success trace inside the callback reports the same prefixed id
        // that was posted.
        final StringBuilder finalSessionId = new StringBuilder(SessionUtility.prefixSessionId(sessionId));
        postParams.put("sessionId", finalSessionId.toString());

        return smartIDAuthTokenProvider.getToken()
                .then(new DonePipe<String, Void, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(final String token) {
                        return WmbRequest
                                .initNew(webLog)
                                .post(wmbDomain, "/api/v1/auth/revokeSessionGrant", token, postParams)
                                .then(new DonePipe<String, Void, WmbApiException, Void>() {
                                    @Override
                                    public Promise pipeDone(final String serverResponse) {
                                        Tracer.tracePromiseSuccess("SessionService", "revokeSessionGrant", "Successfully revoked grant for session " + finalSessionId.toString());
                                        return new DeferredObject<Void, WmbApiException, Void>().resolve(null);
                                    }
                                });
                    }
                });
    }

    /**
     * Chooses an endpoint from the id prefix, waits for any existing session under the same key to
     * detach its user, then runs the shared joinSession flow and resolves with just the session.
     */
    public Promise<WMBSession, WmbApiException, Void> join(
            final String sessionId,
            final String discriminator,
            final String password,
            final SessionEventListener sessionEventListener,
            final SessionFeatures sessionFeatures,
            final IWebLog webLog) {
        Tracer.trace("SessionService", "joinSession", "Joining session " + sessionId);

        // The special id auto_session_id skips prefix parsing and is posted unchanged on the adhoc
        // endpoint.
        String prefixedSessionId = sessionId;
        String sessionPrefix = "adhoc";

        // The prefix is lowercased for the switch, but the id is posted as given. For example,
        // GROUP:x picks the group endpoint and posts GROUP:x. For abc, split returns abc, which
        // equals the whole id, so it is posted as adhoc:abc.
        if (!sessionId.equals("auto_session_id")) {
            sessionPrefix = sessionId.split(":")[0].toLowerCase();

            // A session id without a prefix is treated as an adhoc session
            if (sessionPrefix.equalsIgnoreCase(sessionId)) {
                prefixedSessionId = "adhoc:" + sessionId;
                sessionPrefix = "adhoc";
            }
        }

        final String endpoint;
        final String componentName;

        // Group uses the v2 endpoint and the others use v1. The component name becomes the label
        // for the attempt and success counters.
        switch (sessionPrefix) {
            case "adhoc":
                endpoint = "/api/v1/joinSession/adhoc";
                componentName = "adhoc";
                break;
            case "group":
                endpoint = "/api/v2/joinSession/group";
                componentName = "group";
                break;
            case "file":
                endpoint = "/api/v1/joinSession/file";
                componentName = "file";
                break;
            case "permacode":
                endpoint = "/api/v1/joinSession/permacode";
                componentName = "permacode";
                break;
            default:
                // An unknown prefix, such as team in team:x, rejects before any metric, wait or
                // request.
                WmbApiException errorObject = new WmbApiException("synapse_api_error", String.format("Prefix %s is not supported for Firebase session", sessionPrefix));
                return new DeferredObject<WMBSession, WmbApiException, Void>().reject(errorObject);
        }

        final WebRequest.PostParams postParams = new WebRequest.PostParams();
        postParams.put("sessionId", prefixedSessionId);
        postParams.put("password", password);

        Metrics.count("Wmb", "JoinSession", componentName + ".attempt");

        // The lookup key is built from the identifier taken from the prefixed id, so a join for a
        // key already in the map waits for that session's waitOnUserDetached before posting.
        return waitOnSessionUserDetached(SessionUtility.extractSessionIdentifer(prefixedSessionId), discriminator)
                .then(new DonePipe<Object, Session, WmbApiException, Object>() {
                    @Override
                    public Promise pipeDone(final Object result) {
                        Tracer.tracePromiseSuccess("SessionService", "joinSession", "Finished waiting for the user to be detached. Joining the session...");
                        // Timing starts after the wait, so time spent waiting for the detach is
                        // not counted in the join latency.
                        final Long joinStartTime = new Date().getTime();

                        return joinSession(
                                endpoint,
                                discriminator,
                                sessionEventListener,
                                sessionFeatures,
                                componentName,
                                "joinSession",
                                joinStartTime,
                                postParams,
                                webLog).then(new DonePipe<JoinSessionResult, Session, WmbApiException, Void>() {
                            @Override
                            public Promise pipeDone(JoinSessionResult joinSessionResult) {
                                return new DeferredObject<WMBSession, WmbApiException, Void>().resolve(joinSessionResult.getSession());
                            }
                        });
                    }
                });
    }

    /**
     * Calls leave on every mapped session and combines the promises through the deferred manager.
     * The result resolves when all leaves succeed.
     */
    public Promise leaveAllSessions() {
        final DeferredManager deferredManager = new DefaultDeferredManager();
        final List<Promise> promises = new ArrayList<>();

        for (final String sessionKey : sessions.keySet()) {
            promises.add(sessions.get(sessionKey).leave());
        }

        // The empty case resolves directly with null instead of passing an empty array to when.
        if (promises.isEmpty()) {
            return new DeferredObject<Object, Void, Void>().resolve(null);
        }

        return deferredManager.when(promises.toArray(new Promise[promises.size()]));
    }

    /**
     * Stores the session under the given key and arranges for that key to be removed once the
     * session's deletion promise resolves.
     */
    private void saveSession(final WMBSession session, final String sessionKey) {
        Tracer.trace("SessionService", "saveSession", "Saving session in map for session: " + session.getSessionId(false));
        sessions.put(sessionKey, session);

        // Removal runs on resolution only. If waitOnDeleted fails, the entry stays until it is
        // replaced or cleared.
        session.waitOnDeleted()
                .then(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        sessions.remove(sessionKey);
                    }
                });
    }

    /**
     * Resolves at once with null when the key is not in the map. Otherwise it returns the mapped
     * session's own detach promise, so the join waits for it.
     */
    private Promise waitOnSessionUserDetached(String sessionId, String discriminator) {
        final String sessionKey = SessionUtility.getKey(sessionId, discriminator);
        Tracer.trace("SessionService", "waitOnSessionUserDetached", "Waiting on user to be detached for session: " + sessionId);
        Promise promise;

        if (sessions.containsKey(sessionKey)) {
            Tracer.trace("SessionService", "waitOnSessionUserDetached", "Session exists in map");
            promise = sessions.get(sessionKey).waitOnUserDetached();
        } else {
            Tracer.trace("SessionService", "waitOnSessionUserDetached", "Session does not exist in map, continuing");
            promise = new DeferredObject<Object, Object, Void>().resolve(null);
        }

        return promise;
    }

    /**
     * Returns its own deferred rather than the chained promise. This lets the fail handler first
     * try recovery and convert any error into a WmbApiException before rejecting. The chain is
     * token, then post, then deserialise, then connectToSession, then metrics and resolve.
     */
    private Promise<JoinSessionResult, WmbApiException, Void> joinSession(final String endpoint,
                                                                          final String discriminator,
                                                                          final SessionEventListener sessionEventListener,
                                                                          final SessionFeatures sessionFeatures,
                                                                          final String componentName,
                                                                          final String componentMethod,
                                                                          final long joinStartTime,
                                                                          final WebRequest.PostParams postParams,
                                                                          final IWebLog webLog) {
        final Deferred<JoinSessionResult, WmbApiException, Void> joinSessionResultDeferred = new DeferredObject<>();

        smartIDAuthTokenProvider.getToken()
                .then(new DonePipe<String, Session, Object, Void>() {
                    @Override
                    public Promise pipeDone(final String smartIdToken) {
                        // The SmartID token authorises the post. Its failure skips the later pipes
                        // and reaches the fail handler below.
                        return WmbRequest.initNew(webLog).post(wmbDomain, endpoint, smartIdToken, postParams).then(new DonePipe<String, Session, Void, Void>() {
                            @Override
                            public Promise pipeDone(final String serverResponse) {
                                Tracer.tracePromiseSuccess("SessionService", "joinSession", "Web request completed OK, connecting to session...");
                                final JoinSessionResponse joinSessionResponse = JsonUtility.deserialize(serverResponse, JoinSessionResponse.class);

                                // Stored on the shared field before connecting, so
                                // getSynapseUserToken returns the newest token even if connecting
                                // later fails.
                                synapseUserToken = joinSessionResponse.getSynapseUserToken();
                                final SynapseUserTokenProvider synapseUserTokenProvider = new SynapseUserTokenProvider(synapseUserToken);
                                final Long initializeSessionStartTime = new Date().getTime();

                                return connectToSession(
                                        joinSessionResponse.getShardUrl(),
                                        joinSessionResponse.getDatabaseName(),
                                        joinSessionResponse.getSessionId(),
                                        joinSessionResponse.getEncodedSessionId(),
                                        joinSessionResponse.getConnectionId(),
                                        joinSessionResponse.getCreatorUserId(),
                                        discriminator,
                                        (String) postParams.get("password"),
                                        joinSessionResponse.getGroupMembers(),
                                        sessionEventListener,
                                        sessionFeatures,
                                        synapseUserTokenProvider,
                                        webLog)
                                        .then(new DonePipe<WMBSession, JoinSessionResult, Void, Void>() {
                                            @Override
                                            public Promise pipeDone(WMBSession session) {

                                                // Measures only the connect-and-initialise part,
                                                // from after the reply was deserialised. It is
                                                // separate from the full join latency.
                                                Metrics.time("Wmb", "Latencies", "connectToSession", initializeSessionStartTime);
                                                final JoinSessionResult joinSessionResult = new JoinSessionResult(session, joinSessionResponse);
                                                return new DeferredObject<JoinSessionResult, WmbApiException, Void>().resolve(joinSessionResult);
                                            }
                                        })
                                        .then(new DoneCallback<JoinSessionResult>() {
                                            @Override
                                            public void onDone(JoinSessionResult joinSessionResult) {
                                                // Metrics are logged before the caller's promise
                                                // resolves, so success counters are in place by the
                                                // time callers see the result.
                                                logJoinSessionMetrics(joinSessionResult.getSession(), componentMethod, componentName, joinStartTime);
                                                joinSessionResultDeferred.resolve(joinSessionResult);
                                            }
                                        });
                            }
                        });
                    }
                })
                .fail(new FailCallback<Object>() {
                    @Override
                    public void onFail(final Object errorResponse) {
                        // A null error still rejects the caller, using a generic unknown_error, so
                        // the returned promise always settles on failure.
                        if (errorResponse != null) {
                            final String sessionId = (String) postParams.get("sessionId");
                            Tracer.tracePromiseFail("SessionService", "joinSession", errorResponse.toString());
                            Metrics.count("Wmb", "JoinSession", componentMethod + ".failed");


                            // Recovery is tried before the rejection. A false result is only
                            // traced and does not change the error passed on.
                            if (!scheduleSessionRecovery(sessionId, discriminator, errorResponse, webLog)) {
                                Tracer.tracePromiseFail("SessionService", "joinSession", "Failed to schedule recovery for session: " + sessionId);
                            }

                            // WmbApiException errors pass through unchanged. Anything else is
                            // wrapped as unknown_error with its string form, which
                            // scheduleSessionRecovery would also have seen as having no error
                            // code.
                            if (errorResponse instanceof WmbApiException) {

                                PromiseUtility.reject(joinSessionResultDeferred, (WmbApiException) errorResponse);
                            } else {
                                PromiseUtility.reject(joinSessionResultDeferred, new WmbApiException("unknown_error", errorResponse.toString()));
                            }
                        } else {
                            Tracer.tracePromiseFail("SessionService", "joinSession", "Invalid error object");
                            PromiseUtility.reject(joinSessionResultDeferred, new WmbApiException("unknown_error", "Invalid error object"));
                        }
                    }
                });

        return joinSessionResultDeferred.promise();
    }

    /**
     * Reuses a session only if its key is mapped and not disposed. In that case reinstitute
     * receives the new creator, connection, shard, members and listener. A disposed entry is
     * dropped and a new object is built. Either way, the session is initialised and then saved
     * under the key.
     */
    final Promise<WMBSession, WmbApiException, Void> connectToSession(String shardUrl, String databaseName, String sessionId, String encodedSessionId, String connectionId, String creatorUserId, String discriminator, String password, List<UserInfo> groupMembers, SessionEventListener sessionEventListener, SessionFeatures sessionFeatures, SynapseUserTokenProvider synapseUserTokenProvider, IWebLog webLog) {
        final String sessionId2 = SessionUtility.extractSessionIdentifer(sessionId);
        final String sessionKey = SessionUtility.getKey(sessionId2, discriminator);

        WMBSession session;
        Tracer.trace("SessionService", "connectToSession", "Connecting to " + sessionId);

        // The key uses the identifier taken from the server's session id, matching the keys built
        // in join and scheduleSessionRecovery.
        if (isSessionActive(sessionKey)) {
            Tracer.trace("SessionService", "connectToSession", "Session object exists, reusing");
            session = sessions.get(sessionKey);
            session.reinstitute(creatorUserId, connectionId, shardUrl, groupMembers, sessionEventListener);
        } else {
            if (sessions.containsKey(sessionKey))
                sessions.remove(sessionKey);

            Tracer.trace("SessionService", "connectToSession", "Creating new session object");

            // DocumentService builds a DocumentServiceBackedSession. Any other backer value falls
            // to the default Session. Both receive the current userInfo and token provider.
            switch (sessionFeatures.sessionBacker()) {
                case DocumentService:
                    session = new DocumentServiceBackedSession(wmbDomain, sessionId, encodedSessionId, shardUrl, databaseName, connectionId, creatorUserId, discriminator, password, userInfo, groupMembers, sessionEventListener, smartIDAuthTokenProvider, sessionFeatures, webLog);
                    break;
                default:
                    session = new Session(wmbDomain, sessionId, encodedSessionId, shardUrl, databaseName, connectionId, creatorUserId, discriminator, password, userInfo, groupMembers, sessionEventListener, smartIDAuthTokenProvider, sessionFeatures, webLog);
                    break;
            }
        }

        final Long initializeSessionStartTime = new Date().getTime();
        // The session is saved only after initialise resolves, so a session whose initialisation
        // fails is not left in the map by this path.
        return session.initialise().then(new DonePipe<WMBSession, WMBSession, WmbApiException, Void>() {
            @Override
            public Promise<WMBSession, WmbApiException, Void> pipeDone(WMBSession session) {

                Metrics.time("Wmb", "Latencies", "initializeSession", initializeSessionStartTime);
                saveSession(session, sessionKey);
                return new DeferredObject<WMBSession, WmbApiException, Void>().resolve(session);
            }
        });
    }

    /**
     * Records the per-host and overall latency for the method, measured from joinStartTime, plus a
     * success counter under the component name. For example, a join that lands on host h records
     * joinSession.h and joinSession, and counts group.succeeded for a group id.
     */
    final void logJoinSessionMetrics(WMBSession session, final String componentMethod, final String componentName, final long joinStartTime) {
        String host = "unknown";

        try {
            // A shard URL that cannot be parsed leaves the host label as unknown instead of
            // failing the successful join.
            host = new URL(session.getShardUrl()).getHost();
        } catch (MalformedURLException e) {
            // Ignore
        }

        Metrics.count("Wmb", "Latencies", componentMethod + "." + host);
        Metrics.time("Wmb", "Latencies", componentMethod + "." + host, joinStartTime);
        Metrics.time("Wmb", "Latencies", componentMethod, joinStartTime);
        Metrics.count("Wmb", "JoinSession", componentName + ".succeeded");
    }

    /**
     * True only when the key is mapped and its session is not disposed. A missing key and a
     * disposed session are treated the same.
     */
    private boolean isSessionActive(final String sessionKey) {
        return (sessions.containsKey(sessionKey) && !sessions.get(sessionKey).isDisposed());
    }

    /**
     * Returns true only when recovery is scheduled. That needs an active session and one of five
     * recoverable error codes. Any other non-empty code reports an error to the session's listener
     * and returns false. An empty code does neither.
     */
    private boolean scheduleSessionRecovery(final String sessionId, final String discriminator, Object errorResponse, final IWebLog webLog) {
        boolean scheduled = false;
        // The session id here is the prefixed one from the post parameters, reduced to its
        // identifier so that the key matches the one saveSession used.
        final String sessionKey = SessionUtility.getKey(SessionUtility.extractSessionIdentifer(sessionId), discriminator);

        Tracer.trace("SessionService", "scheduleSessionRecovery", "Checking is a reschedule is required");

        if (isSessionActive(sessionKey)) {
            final WMBSession session = sessions.get(sessionKey);
            StringBuilder errorCode = new StringBuilder();
            // Only WmbApiException carries an error code. Any other error leaves the builder
            // empty, so nothing is scheduled or reported.
            if (errorResponse instanceof WmbApiException)
                errorCode.append(((WmbApiException) errorResponse).getErrorCode());

            Tracer.trace("SessionService", "scheduleSessionRecovery", "Session is active, checking error code of: " + errorCode);

            if (errorCode.length() > 0) {
                switch (errorCode.toString()) {
                    // These codes schedule recovery of the existing session through
                    // RecoveryService with false as the second argument, for example a failure
                    // with not_found on an active session.
                    case "no_shards_found":
                    case "wmb_api_error":
                    case "web_request_error":
                    case "not_found":
                    case "unknown_error":
                        Tracer.trace("SessionService", "scheduleSessionRecovery", "Rescheduling");
                        RecoveryService.getInstance().scheduleRecovery(session, false, webLog);
                        scheduled = true;
                        break;
                    default:
                        Tracer.trace("SessionService", "scheduleSessionRecovery", "Not rescheduling recovery due to unrecoverable error code: " + errorCode);

                        // The listener is called on the main thread, and it receives the code, the
                        // prefixed session id and the discriminator.
                        ThreadUtility.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                session.getSessionEventListener().onError(session, new SessionError(
                                        errorCode.toString(),
                                        sessionId,
                                        discriminator,
                                        "Not rescheduling recovery due to unrecoverable error code"));
                            }
                        });
                        break;
                }
            }
        } else {
            Tracer.trace("SessionService", "scheduleSessionRecovery", "Session not active, not rescheduling");
        }

        return scheduled;
    }

    /**
     * Empty after initialise until a join or create reply supplies a token.
     */
    public String getSynapseUserToken() {
        return synapseUserToken;
    }
}
