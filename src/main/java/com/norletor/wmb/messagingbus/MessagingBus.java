package com.norletor.wmb.messagingbus;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DatabaseReference;
import com.norletor.wmb.messagingbus.diagnostics.Logger;
import com.norletor.wmb.messagingbus.diagnostics.Metrics;
import com.norletor.wmb.messagingbus.diagnostics.Tracer;
import com.norletor.wmb.messagingbus.exceptions.ParseException;
import com.norletor.wmb.messagingbus.exceptions.WmbApiException;
import com.norletor.wmb.messagingbus.listeners.SessionEventListener;
import com.norletor.wmb.messagingbus.model.AnonymousUserLockResponse;
import com.norletor.wmb.messagingbus.model.IsPasswordEnabledResponse;
import com.norletor.wmb.messagingbus.model.PermacodeDescriptor;
import com.norletor.wmb.messagingbus.model.UserInfo;
import com.norletor.wmb.messagingbus.model.config.AnonymousUserInfo;
import com.norletor.wmb.messagingbus.model.responses.FirebaseDiscontinuedResponse;
import com.norletor.wmb.messagingbus.model.responses.LoginResponse;
import com.norletor.wmb.messagingbus.model.responses.RefreshSessionGrantResponse;
import com.norletor.wmb.messagingbus.model.responses.UserMetadataResponse;
import com.norletor.wmb.messagingbus.model.responses.permacodes.EvaluatePermacodesResponse;
import com.norletor.wmb.messagingbus.model.responses.permacodes.PermacodeDescriptorResponse;
import com.norletor.wmb.messagingbus.model.results.CreateAnonymousSessionResult;
import com.norletor.wmb.messagingbus.providers.AnonymousUserAccessTokenProvider;
import com.norletor.wmb.messagingbus.providers.SmartIDAuthTokenProvider;
import com.norletor.wmb.messagingbus.services.RecoveryService;
import com.norletor.wmb.messagingbus.services.SessionService;
import com.norletor.wmb.messagingbus.services.ShardService;
import com.norletor.wmb.messagingbus.session.SessionFeatures;
import com.norletor.wmb.messagingbus.session.WMBSession;
import com.norletor.wmb.messagingbus.util.EnvironmentUtility;
import com.norletor.wmb.messagingbus.util.IWebLog;
import com.norletor.wmb.messagingbus.util.JsonUtility;
import com.norletor.wmb.messagingbus.util.SessionUtility;
import com.norletor.wmb.messagingbus.util.WebRequest;
import com.norletor.wmb.messagingbus.util.WmbRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdeferred.Deferred;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;

/**
 * The entry point to MessagingBus. Applications should utilize a single instance of this class.
 */
public class MessagingBus {
    /**
     * Guards the one-time setup in both initialise overloads. compareAndSet lets only the first
     * call win, and reset() sets it back to false so the bus can be initialised again after logout
     * or a failed login.
     */
    private AtomicBoolean initialised = new AtomicBoolean(false);
    private String wmbDomain; // The domain of the WMB REST API we are connecting to
    private SmartIDAuthTokenProvider smartIDAuthTokenProvider; // The provider of SmartID tokens

    /**
     * Non-null only after initialise(AnonymousUserInfo). While it is set, login() and
     * getPrimaryUserInfo() delegate to it. reset() clears its session and nulls it.
     */
    private MessagingBusAnonymous messagingBusAnonymous; // The MessagingBus needed to support anonymous user
    /**
     * Written under the MessagingBus class lock in login(). It is null before a successful login
     * and again after reset().
     */
    private UserInfo primaryUserInfo;

    private IWebLog webLog;

    /**
     * Creates a MessagingBus for the specified wmbDomain.
     * @param wmbDomain The fully-qualified address of the WMB REST API we are connecting to.
     */
    public MessagingBus(final String wmbDomain, Context applicationContext, IWebLog webLog, String secret) {
        this.webLog = webLog;
        // Logging, metrics and the request secret are process-wide statics keyed off this domain
        // or secret. They are set before the services are created below.
        Logger.initialise(applicationContext, wmbDomain);
        Metrics.create(wmbDomain, webLog);
        this.wmbDomain = wmbDomain;
        WmbRequest.setIpSecret(secret);

        // Registers a placeholder Firebase app if none has been initialised yet.
        if (FirebaseApp.getApps(applicationContext).isEmpty()) {
            FirebaseApp.initializeApp(applicationContext, new FirebaseOptions.Builder()
                    .setApiKey("undefined")
                    .setApplicationId("undefined")
                    .setDatabaseUrl("undefined")
                    .setGaTrackingId("undefined")
                    .setGcmSenderId("undefined")
                    .setProjectId("undefined")
                    .setStorageBucket("undefined")
                    .build());
        }

        // These services are created here and reached later only through getInstance(). The
        // constructor must therefore run before initialise or any other method.
        ShardService.create(wmbDomain);
        RecoveryService.create();
        SessionService.create(wmbDomain);
    }

    /**
     * Initialize a MessagingBus with an SmartID token provider.
     * @param smartIDAuthTokenProvider The provider of tokens which will be used for user authorization.
     */
    public void initialise(SmartIDAuthTokenProvider smartIDAuthTokenProvider) {
        // Only the first initialise call of either overload takes effect. A later call, even one
        // switching between SmartID and anonymous mode, is ignored until reset() runs.
        if (this.initialised.compareAndSet(false, true)) {
            this.smartIDAuthTokenProvider = smartIDAuthTokenProvider;
            SessionService.getInstance().initialise(smartIDAuthTokenProvider);
            ShardService.getInstance().initialise(smartIDAuthTokenProvider);
        }
    }

    /**
     * Initialize MessagingBus to use anonymous user to connect to the server
     *
     * @param anonymousUserInfo
     *                          The AnonymousUserInfo holding the anonymous user connection details
     */
    public void initialise(AnonymousUserInfo anonymousUserInfo) {
        // Same one-shot guard as the SmartID overload. Only one of the two modes can be active
        // between resets.
        if (this.initialised.compareAndSet(false, true)) {

            // Create AnonymousUserAccessTokenProvider for the MessagingBus
            smartIDAuthTokenProvider = new AnonymousUserAccessTokenProvider();

            // New MessagingBus instance to support anonymous user
            messagingBusAnonymous = new MessagingBusAnonymous(this.wmbDomain, (AnonymousUserAccessTokenProvider) smartIDAuthTokenProvider);

            // Initialize MessagingBus to support anonymous user
            messagingBusAnonymous.initialise(anonymousUserInfo);

            // The services get the same anonymous provider instance that was handed to
            // MessagingBusAnonymous. Every token request therefore goes through the anonymous
            // user.
            SessionService.getInstance().initialise(smartIDAuthTokenProvider);
            ShardService.getInstance().initialise(smartIDAuthTokenProvider);
        }
    }

    /**
     * Logs in the user whose credentials are associated with the {@link MessagingBus}.
     * If the login fails, the {@link MessagingBus} is reset.
     * @return A promise which resolves with the user information
     */
    public Promise<UserInfo, WmbApiException, Void> login() {
        // The field is read once into a local. A concurrent reset() that nulls it between the
        // check and the call cannot cause a NullPointerException.
        MessagingBusAnonymous messagingBusAnonymous = this.messagingBusAnonymous;
        if (messagingBusAnonymous != null) {
            return messagingBusAnonymous.login(webLog);
        }

        Tracer.trace("MessagingBus", "login", "Logging in");
        // Requires a prior initialise(SmartIDAuthTokenProvider). After reset() the provider is
        // null until initialise runs again.
        return this.smartIDAuthTokenProvider.getToken().then(new DonePipe<String, UserInfo, WmbApiException, Void>() {
            @Override
            public Promise pipeDone(String token) {
                return WmbRequest.initNew(webLog).post(wmbDomain, "/api/v1/auth/login", token)
                        .then(new DonePipe<String, UserInfo, WmbApiException, Void>() {
                    @Override
                    public Promise pipeDone(String result) {
                        Tracer.tracePromiseSuccess("MessagingBus", "login", "Successfully logged in");
                        Deferred deferred;
                        try {
                            // Deserialisation and the assignment happen together under the class
                            // lock. The parsed user info is kept in a local to resolve the
                            // promise.
                            UserInfo parsedUserInfo;
                            synchronized (MessagingBus.class) {
                                LoginResponse loginResponse = JsonUtility.deserialize(result, LoginResponse.class);
                                parsedUserInfo = loginResponse.getUserInfo();
                                primaryUserInfo = parsedUserInfo;
                            }
                            deferred = new DeferredObject<>().resolve(parsedUserInfo);
                        } catch (ParseException e) {
                            Tracer.traceException("MessagingBus", "login", e);
                            deferred = new DeferredObject<>().reject(e);
                        }
                        return deferred;
                    }
                }).then(new DonePipe<UserInfo, UserInfo, Throwable, Void>() {
                    @Override
                    public Promise<UserInfo, Throwable, Void> pipeDone(final UserInfo userInfo) {
                        // SessionService only receives the user info after the response parsed
                        // successfully.
                        SessionService.getInstance().setUserInfo(userInfo);
                        return new DeferredObject<UserInfo, Throwable, Void>().resolve(userInfo);
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object o) {
                        Tracer.tracePromiseFail("MessagingBus", "login", "Login failed, Resetting messagingBus.");
                        reset();
                    }
                });
            }
        });
    }

    /**
     * Logs the user out of this {@link MessagingBus}. All sessions are left and the {@link MessagingBus} is reset.
     * @return A promise which resolves when this {@link MessagingBus} has logged out its user.
     */
    @SuppressWarnings("unchecked")
    public Promise logout() {
        // reset() runs only when every session has been left. If leaving fails, the returned
        // promise rejects and the bus keeps its state.
        return SessionService.getInstance().leaveAllSessions()
                .then(new DonePipe<MultipleResults, MultipleResults, Throwable, Void>() {
                    @Override
                    public Promise<MultipleResults, Throwable, Void> pipeDone(MultipleResults results) {
                        reset();
                        // Resolves with null rather than the leave results.
                        return new DeferredObject<MultipleResults, Throwable, Void>().resolve(null);
                    }
                });
    }

    public Promise<Boolean, WmbApiException, Void> getFirebaseDiscontinued() {
        Tracer.trace("MessagingBus", "getFirebaseDiscontinued", "Checking if Firebase is discontinued");
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();
        // No token is sent, so this works without initialise or login.
        return WmbRequest.initNew(webLog).get(wmbDomain, "/api/firebase/discontinued", new WebRequest.Headers(), queryParams)
                .then((DonePipe<String, Boolean, WmbApiException, Void>) result -> {
                FirebaseDiscontinuedResponse discontinuedResponse =
                        JsonUtility.deserialize(result, FirebaseDiscontinuedResponse.class);
                Tracer.tracePromiseSuccess("MessagingBus", "getFirebaseDiscontinued",
                        "Successfully fetched Firebase discontinued status");
                return new DeferredObject<Boolean, WmbApiException, Void>()
                        .resolve(discontinuedResponse.isFirebaseDiscontinued());
            });
    }

    /**
     * Creates an anonymous WMB session. If the session is being recovered, the recovery promise is returned instead.
     *
     * @return A promise which resolves when the session has been created
     */
    public Promise<CreateAnonymousSessionResult, WmbApiException, Void> createAnonymousSession(
            String sessionId,
            String discriminator,
            String productId,
            Map<String, String> resources,
            SessionEventListener sessionEventListener,
            SessionFeatures sessionFeatures) {
        Tracer.trace("MessagingBus", "createAnonymousSession", "Creating anonymous session: " + sessionId);
        RecoveryService recoveryService = RecoveryService.getInstance();
        // A session that is being recovered is not created again. The existing recovery promise is
        // returned, and productId, resources, listener and features are not used.
        if (recoveryService.isSessionInRecovery(sessionId, discriminator)) {
            return recoveryService.getSessionRecoveryPromise(sessionId, discriminator);
        }
        return SessionService.getInstance().createAnonymousSession(sessionId, discriminator, productId, resources, sessionEventListener, sessionFeatures, webLog);
    }
    /**
     * Creates an additional WMB session. If the session is being recovered, the recovery promise is returned instead.
     * @param sessionId The id of the session.
     * @param discriminator The discriminator used in the sessionId
     * @param productId The product id of the session
     * @param resources The parameters in the format of key/value pairs
     * @param sessionEventListener A listener which will receive session events for this newly created session.
     * @return A promise which resolves when the session has been created and fails if an error occurs during session creation.
     *
     */
    public Promise<CreateAnonymousSessionResult, WmbApiException, Void> createAdditionalSession(
            String sessionId,
            String discriminator,
            String productId,
            Map<String, String> resources,
            SessionEventListener sessionEventListener,
            SessionFeatures sessionFeatures) {
        Tracer.trace("MessagingBus", "createAdditionalSession", "Creating additional session: " + sessionId);
        RecoveryService recoveryService = RecoveryService.getInstance();
        // Same recovery short-circuit as createAnonymousSession. The creation arguments are not
        // used while recovery is in progress.
        if (recoveryService.isSessionInRecovery(sessionId, discriminator)) {
            return recoveryService.getSessionRecoveryPromise(sessionId, discriminator);
        }
        return SessionService.getInstance().createAdditionalSession(sessionId, discriminator, productId, resources, sessionEventListener, sessionFeatures, webLog);
    }

    /**
     * Refreshes an existing Session Grant for the provided {@code resources}.
     *
     * @param sessionId    The sessionId to check against
     * @param productId    The product id for the sessionId to check against
     * @param resources The parameters for checking the Session Grant (in format of key/value pairs)
     * @return A promise which resolves with the refreshed grant.
     */
    public Promise<RefreshSessionGrantResponse, WmbApiException, Void> refreshSessionGrant(
            String sessionId,
            String productId,
            Map<String, String> resources) {
        Tracer.trace("MessagingBus", "refreshSessionGrant", "Refreshing grant for session: " + sessionId);
        return SessionService.getInstance().refreshSessionGrant(sessionId, productId, resources, webLog);
    }

    /**
     * Revoke an existing Session Grant for this session so it is no longer valid
     *
     * @param sessionId The sessionId for the grant we are revoking
     * @return A promise which resolves when the Session Grant has been revoked
     */
    public Promise<Void, WmbApiException, Void> revokeSessionGrant(String sessionId) {
        Tracer.trace("MessagingBus", "revokeSessionGrant", "Revoking grant for session: " + sessionId);
        return SessionService.getInstance().revokeSessionGrant(sessionId, webLog);
    }

    /**
     * Joins an existing WMB session.
     * @param sessionId The unique key used to identify the session.
     * @param discriminator The discriminator used to for the specified session requested.
     * @param sessionEventListener A listener which will receive session events for this newly joined session.
     * @return A promise which resolves when the session has been joined and fails if an error occurs during the join.
     */
    public Promise<WMBSession, WmbApiException, Void> joinSession(String sessionId, String discriminator, String password, SessionEventListener sessionEventListener, SessionFeatures sessionFeatures) {
        Tracer.trace("MessagingBus", "joinSession", "Joining session: " + sessionId + ", " + discriminator);
        RecoveryService recoveryService = RecoveryService.getInstance();
        // While recovery is in progress the password, listener and features passed here are not
        // used. The caller gets the recovery promise instead.
        if (recoveryService.isSessionInRecovery(sessionId, discriminator)) {
            return recoveryService.getSessionRecoveryPromise(sessionId, discriminator);
        }
        return SessionService.getInstance().join(sessionId, discriminator, password, sessionEventListener, sessionFeatures, webLog);
    }

    /**
     * Operates on a list of permacodes and returns data for each code about its availability.
     * @param permacodes one or more permacodes to evaluate
     * @return A promise which resolves with a map consisting of an entry for each tested permacode. The keys of this
     * map are the permacodes, and the values are the permacode status, represented as a string.
     */
    public Promise<Map<String, String>, WmbApiException, Void> evaluatePermacodes(final Iterable<String> permacodes) {
        Tracer.trace("MessagingBus", "evaluatePermacodes", "Evaluating permacodes");
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();
        // Codes are sent as one comma-joined parameter. For example, ["A1", "B2"] becomes "A1,B2",
        // and an empty iterable sends an empty string.
        queryParams.put("permacodes", TextUtils.join(",", permacodes));
        return WmbRequest.initNew(webLog).get(wmbDomain, "/api/v1/permacodes/evaluate", new WebRequest.Headers(), queryParams)
                .then(new DonePipe<String, Map<String, String>, Void, Void>() {
                    @Override
                    public Promise<Map<String, String>, Void, Void> pipeDone(String result) {
                        EvaluatePermacodesResponse evaluatePermacodesResponse = JsonUtility.deserialize(
                                result, EvaluatePermacodesResponse.class);
                        Tracer.tracePromiseSuccess("MessagingBus", "evaluatePermacodes", "Successfully evaluated permacodes");
                        return new DeferredObject<Map<String, String>, Void, Void>().resolve(evaluatePermacodesResponse.getResults());
                    }
                });
    }

    /**
     * Hits the same endpoint as evaluatePermacodes but resolves with the regions from the response
     * instead of the results.
     */
    public Promise<Map<String, String>, WmbApiException, Void> evaluatePermacodesRegion(final Iterable<String> permacodes) {
        Tracer.trace("MessagingBus", "evaluatePermacodesRegion", "Evaluating regions in permacodes");
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();
        queryParams.put("permacodes", TextUtils.join(",", permacodes));
        return WmbRequest.initNew(webLog).get(wmbDomain, "/api/v1/permacodes/evaluate", new WebRequest.Headers(), queryParams)
                .then(new DonePipe<String, Map<String, String>, Void, Void>() {
                    @Override
                    public Promise<Map<String, String>, Void, Void> pipeDone(String result) {
                        EvaluatePermacodesResponse evaluatePermacodesResponse = JsonUtility.deserialize(
                                result, EvaluatePermacodesResponse.class);
                        Tracer.tracePromiseSuccess("MessagingBus", "evaluatePermacodes", "Successfully evaluated permacodes");
                        // getRegions() replaces getResults(). This is the only difference from
                        // evaluatePermacodes.
                        return new DeferredObject<Map<String, String>, Void, Void>().resolve(evaluatePermacodesResponse.getRegions());
                    }
                });
    }

    /**
     * Returns descriptive metadata about one or more permacodes.
     * @param permacodes one or more permacodes
     * @return A promise which resolves with a map consisting of all supplied permacodes. The values are PermacodeDescriptors.
     */
    public Promise<Map<String, PermacodeDescriptor>, WmbApiException, Void> fetchPermacodeDescriptors(final Iterable<String> permacodes) {
        Tracer.trace("MessagingBus", "fetchPermacodeDescriptors", "Fetching permacode descriptors");
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();
        queryParams.put("permacodes", TextUtils.join(",", permacodes));
        // Unauthenticated like the evaluate calls. The values in the resolved map are
        // PermacodeDescriptor objects.
        return WmbRequest.initNew(webLog).get(wmbDomain, "/api/v1/permacodes/getDescriptors", new WebRequest.Headers(), queryParams)
                .then(new DonePipe<String, Map<String, String>, Void, Void>() {
                    @Override
                    public Promise pipeDone(String result) {
                        PermacodeDescriptorResponse permacodeDescriptorResponse = JsonUtility.deserialize(
                                result, PermacodeDescriptorResponse.class);
                        Tracer.tracePromiseSuccess("MessagingBus", "fetchPermacodeDescriptors", "Successfully fetched permacodes descriptors");
                        return new DeferredObject<>().resolve(permacodeDescriptorResponse.getDescriptors());
                    }
                });
    }

    /**
     * This and the calls below need an initialised token provider. The parameters are built before
     * the token is fetched and captured by the callback.
     */
    public Promise<Boolean, WmbApiException, Void> getAnonymousBlockState(final String permacode) {
        Tracer.trace("MessagingBus", "getAnonymousBlockState", "Fetching anonymous user block state");
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();
        queryParams.put("permacode", permacode);

        // Requires initialise first. After reset() the provider is null until initialise runs
        // again.
        return smartIDAuthTokenProvider.getToken().then(new DonePipe<String, Boolean, WmbApiException, Void>() {
            @Override
            public Promise pipeDone(String authToken) {
                return WmbRequest.initNew(webLog).get(wmbDomain, "/api/v1/permacodes/getAnonymousLock", authToken, queryParams)
                        .then(new DonePipe<String, Map<String, String>, Void, Void>() {
                            @Override
                            public Promise pipeDone(String result) {
                                AnonymousUserLockResponse anonymousUserLockResponse = JsonUtility.deserialize(
                                        result, AnonymousUserLockResponse.class);
                                Tracer.tracePromiseSuccess("MessagingBus", "getAnonymousBlockState", "Successfully fetched anonymous user block state");
                                return new DeferredObject<>().resolve(anonymousUserLockResponse.isLocked());
                            }
                        });
            }
        });
    }

    public Promise<Void, WmbApiException, Void> setAnonymousBlockState(final String sessionId, final Boolean isBlocked) {
        Tracer.trace("MessagingBus", "setAnonymousBlockState", "setting anonymous user block state");
        WebRequest.PostParams queryParams = new WebRequest.PostParams();
        queryParams.put("sessionId", sessionId);
        // A null isBlocked throws here, before any token is requested. The flag goes to the server
        // as the string "true" or "false" under "isEnable".
        queryParams.put("isEnable", isBlocked.toString());

        return smartIDAuthTokenProvider.getToken().then(new DonePipe<String, Void, WmbApiException, Void>() {
            @Override
            public Promise pipeDone(String authToken) {
                // Resolves with whatever the POST resolves with. No response body is parsed.
                return WmbRequest.initNew(webLog).post(wmbDomain, "/api/v1/permacodes/setAnonymousLock", authToken, queryParams);
            }
        });
    }

    public Promise<Boolean, WmbApiException, Void> getPasswordProtectionState(final String permacode) {
        Tracer.trace("MessagingBus", "getPasswordProtectionState", "Fetching password-protection state");
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();
        queryParams.put("permacode", permacode);

        return smartIDAuthTokenProvider.getToken().then(new DonePipe<String, Boolean, WmbApiException, Void>() {
            @Override
            public Promise pipeDone(String authToken) {
                return WmbRequest.initNew(webLog).get(wmbDomain, "/api/v1/permacodes/isPasswordEnabled", authToken, queryParams)
                        .then(new DonePipe<String, Map<String, String>, Void, Void>() {
                            @Override
                            public Promise pipeDone(String result) {
                                IsPasswordEnabledResponse isPasswordEnabledResponse = JsonUtility.deserialize(
                                        result, IsPasswordEnabledResponse.class);
                                Tracer.tracePromiseSuccess("MessagingBus", "getPasswordProtectionState", "Successfully fetched password protection state");
                                return new DeferredObject<>().resolve(isPasswordEnabledResponse.isEnabled());
                            }
                        });
            }
        });
    }

    /**
     * The password travels as a POST parameter next to the sessionId, authenticated with the
     * current user's token.
     */
    public Promise<Void, WmbApiException, Void> setSessionPassword(final String sessionId, final String password) {
        Tracer.trace("MessagingBus", "setSessionPassword", "setting password for session");
        WebRequest.PostParams queryParams = new WebRequest.PostParams();
        queryParams.put("sessionId", sessionId);
        queryParams.put("password", password);

        return smartIDAuthTokenProvider.getToken().then(new DonePipe<String, Void, WmbApiException, Void>() {
            @Override
            public Promise pipeDone(String authToken) {
                return WmbRequest.initNew(webLog).post(wmbDomain, "/api/v1/permacodes/setSessionPassword", authToken, queryParams);
            }
        });
    }

    public Promise<Void, WmbApiException, Void> deleteSessionPassword(final String sessionId) {
        Tracer.trace("MessagingBus", "deleteSessionPassword", "deleting password for session");
        WebRequest.PostParams queryParams = new WebRequest.PostParams();
        queryParams.put("sessionId", sessionId);

        return smartIDAuthTokenProvider.getToken().then(new DonePipe<String, Void, WmbApiException, Void>() {
            @Override
            public Promise pipeDone(String authToken) {
                return WmbRequest.initNew(webLog).post(wmbDomain, "/api/v1/permacodes/deleteSessionPassword", authToken, queryParams);
            }
        });
    }

    public Promise<Void, WmbApiException, Void> setPrimaryUserMetadata(String sessionId, Map<String, String> metadata) {
        WebRequest.PostParams postParams = new WebRequest.PostParams();
        // The server expects the prefixed form of the session id. The caller passes the plain id.
        postParams.put("sessionId", SessionUtility.prefixSessionId(sessionId));
        // Metadata is sent as a single JSON string parameter, not as separate fields.
        postParams.put("metadata", JsonUtility.serialize(metadata));

        return smartIDAuthTokenProvider.getToken().then(new DonePipe<String, Void, WmbApiException, Void>() {
            @Override
            public Promise pipeDone(String token) {
                return WmbRequest.initNew(webLog).post(wmbDomain, "/api/v1/session/user/setMetadata", token, postParams);
            }
        });
    }

    public Promise<Map<String, String>, WmbApiException, Void> getPrimaryUserMetadata(final String sessionId) {
        WebRequest.QueryParams queryParams = new WebRequest.QueryParams();
        // Prefixed the same way as in setPrimaryUserMetadata, so both calls address the same
        // session key.
        queryParams.put("sessionId", SessionUtility.prefixSessionId(sessionId));

        return smartIDAuthTokenProvider.getToken().then(new DonePipe<String, String, WmbApiException, Void>() {
            @Override
            public Promise pipeDone(String token) {
                return WmbRequest.initNew(webLog).get(wmbDomain, "/api/v1/session/user/getMetadata", token, queryParams);
            }
        }).then(new DonePipe<String, Map<String, String>, WmbApiException, Void>() {
            @Override
            public Promise<Map<String, String>, WmbApiException, Void> pipeDone(String result) {
                Tracer.tracePromiseSuccess("MessagingBus", "getPrimaryUserMetadata", "Successfully fetched user metadata for session: " + sessionId);

                UserMetadataResponse userMetadataResponse = JsonUtility.deserialize(result, UserMetadataResponse.class);
                // A response without metadata resolves with an empty map. Callers never get null
                // from this promise.
                Map<String, String> metadata = userMetadataResponse.getMetadata() != null ?
                        userMetadataResponse.getMetadata() : new HashMap<>();
                return new DeferredObject<Map<String, String>, WmbApiException, Void>().resolve(metadata);
            }
        });
    }

    /**
     * Gets the user information associated with the user whose credentials are associated with the {@link MessagingBus}.
     * If this MessagingBus has not yet been logged in, returns null
     * When using anonymous user, the anonymous user's information is returned
     * @return The user information
     */
    public UserInfo getPrimaryUserInfo() {
        Tracer.trace("MessagingBus", "getPrimaryUserInfo", "Getting primary user info");

        // If we are using anonymous user, then return its user info
        MessagingBusAnonymous messagingBusAnonymous = this.messagingBusAnonymous;
        // In anonymous mode the anonymous user's info is returned, even if primaryUserInfo was set
        // by an earlier SmartID login.
        if (messagingBusAnonymous != null) {
            return messagingBusAnonymous.getPrimaryUserInfo();
        }

        // Null until login succeeds and again after reset().
        return primaryUserInfo;
    }

    /**
     * Enables tracing for the provided token, <b>token</b>.
     *
     * @param token The token used to identify the channel where the server will broadcast traces to.
     * @return The result returned by the tracer.
     */
    public String enableTracing(String token) {

        return Tracer.getInstance().enableTracing(token);
    }

    /**
     * Enables tracing using the default trace token.
     *
     * @return The result returned by the tracer.
     */
    public String enableTracing() {
        // Fixed token used when the caller does not supply one.
        String traceRegistryToken = "auto_trace_token";
        return Tracer.getInstance().enableTracing(traceRegistryToken);
    }


    /**
     * Disables tracing.
     *
     */
    public void disableTracing() {
        Tracer.getInstance().disableTracing();
    }

    /**
     * goOnline and goOffline are static. They switch the realtime database connection for the
     * whole process, not just for this bus.
     */
    public void enableRealtimeConnection(boolean enable) {
        if (enable) {
            DatabaseReference.goOnline();
        } else {
            DatabaseReference.goOffline();
        }
    }

    /**
     * Called after a failed SmartID login and after a successful logout.
     */
    private void reset() {
        MessagingBusAnonymous messagingBusAnonymous = this.messagingBusAnonymous;
        if (messagingBusAnonymous != null) {
            // The anonymous bus clears its own session before the reference is dropped. Otherwise
            // its state could not be reached afterwards.
            messagingBusAnonymous.clearSession();
            this.messagingBusAnonymous = null;
        }
        smartIDAuthTokenProvider = null;
        primaryUserInfo = null;
        RecoveryService.getInstance().clearSession();
        SessionService.getInstance().clearSession();
        // The flag is cleared last. A new initialise can only pass compareAndSet after the
        // provider, user info and service sessions have been cleared.
        initialised.set(false);
    }

    public String getEnvironment() {
        // Derived solely from the domain passed to the constructor. No request is made.
        return EnvironmentUtility.extractEnvironment(wmbDomain);
    }
}
