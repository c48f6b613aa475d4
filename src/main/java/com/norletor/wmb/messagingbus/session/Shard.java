/*
 * Shard manages one Firebase Realtime Database connection and tracks whether it is connected,
 * signed in and in service. authenticate() runs the whole setup: it gets a SmartID token,
 * exchanges it at the WMB service for namespace credentials, creates a named FirebaseApp, and
 * signs in with the returned JWT. It then waits for the connection node to report true and
 * registers the connection, service-health and auth-state listeners. The connected and healthy
 * flags are written by those listener callbacks, and changes are posted on this shard's own
 * EventBus. firebaseAuth and firebaseUtility stay null until authWithFirebase reaches
 * initialiseFirebaseApp, so getFirebase, the register methods and isInService with health checks
 * enabled depend on authentication having progressed that far.
 */
package com.norletor.wmb.messagingbus.session;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.norletor.wmb.messagingbus.diagnostics.Metrics;
import com.norletor.wmb.messagingbus.diagnostics.Tracer;
import com.norletor.wmb.messagingbus.events.ConnectionEvent;
import com.norletor.wmb.messagingbus.events.FirebaseAuthenticationEvent;
import com.norletor.wmb.messagingbus.events.FirebaseShardStatusEvent;
import com.norletor.wmb.messagingbus.exceptions.ConnectionException;
import com.norletor.wmb.messagingbus.exceptions.WmbException;
import com.norletor.wmb.messagingbus.model.responses.FetchNamespaceCredentials;
import com.norletor.wmb.messagingbus.providers.SmartIDAuthTokenProvider;
import com.norletor.wmb.messagingbus.util.FirebaseUtility;
import com.norletor.wmb.messagingbus.util.IWebLog;
import com.norletor.wmb.messagingbus.util.JsonUtility;
import com.norletor.wmb.messagingbus.util.PromiseUtility;
import com.norletor.wmb.messagingbus.util.WebRequest;
import com.norletor.wmb.messagingbus.util.WmbRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;

public class Shard {
    private final String wmbBaseUrl;
    private final String shardUrl;
    private final String databaseName;
    private SmartIDAuthTokenProvider smartIDAuthTokenProvider;
    private IWebLog webLog;
    private boolean firebaseHealthCheckEnabled;

    /**
     * Changed only by attachSession and detachSession; nothing else in this class reads it.
     */
    private AtomicInteger attachedSessionCount;
    /**
     * Last auth state the listener acted on, so only transitions post events. It starts false, so
     * the first signed-in callback posts a true event.
     */
    private AtomicBoolean authEventState;
    /**
     * Written from listener callbacks, never by callers; read by isInServiceShallow and by the
     * shallow part of isInService.
     */
    private boolean connected;
    private boolean healthy;
    private FirebaseApp firebaseApp;
    private FirebaseAuth firebaseAuth;
    /**
     * Package-private and replaced on sign-out. A caller holding an earlier promise from
     * waitForAuth sees it rejected, not moved to the new sign-in.
     */
    Deferred authDeferred;
    private FirebaseUtility firebaseUtility;
    private final EventBus eventBus;
    private long connectionStartTime;
    private long readyStateStartTime;
    private long authStartTime;

    private FirebaseAuth.AuthStateListener authStateListener;
    private ValueEventListener connectionListener;
    private ValueEventListener serviceConnectionsValueListener;
    private ChildEventListener serviceConnectionsChildListener;

    /**
     * Lets the anonymous callbacks in authenticate resolve with the shard itself, since this
     * inside them refers to the callback object.
     */
    final Shard self = this;

    /**
     * Does no network work. connectionStartTime is taken here, so the first connected metric
     * measures from construction.
     */
    public Shard(String wmbBaseUrl, String firebaseDatabaseUrl, String databaseName, SmartIDAuthTokenProvider smartIDAuthTokenProvider, IWebLog webLog, boolean firebaseHealthCheckEnabled) {
        this.wmbBaseUrl = wmbBaseUrl;
        this.shardUrl = firebaseDatabaseUrl;
        this.databaseName = databaseName;
        this.smartIDAuthTokenProvider = smartIDAuthTokenProvider;
        this.webLog = webLog;
        this.firebaseHealthCheckEnabled = firebaseHealthCheckEnabled;

        attachedSessionCount = new AtomicInteger(0);
        authEventState = new AtomicBoolean(false);
        connected = healthy = false;
        authDeferred = new DeferredObject<>();
        eventBus = new EventBus();

        connectionStartTime = new Date().getTime();
        authStartTime = 0L;
        readyStateStartTime = 0L;
        authEventState.set(false);

    }

    /**
     * With health checks disabled this resolves true at once and never touches firebaseUtility.
     * Otherwise the flags are checked first, and the health node's children are queried only when
     * a child check is wanted and both flags are true. For example, ignoreChildCountCheck false
     * with connected and healthy true resolves to the hasChildren result; connected false resolves
     * false with no query.
     */
    public Promise isInService(boolean ignoreChildCountCheck) {
        if (!firebaseHealthCheckEnabled) return new DeferredObject().resolve(true);
        final boolean checkChildren = !ignoreChildCountCheck;
        Tracer.trace("Shard", "isInService", "Checking if the shard is in service");
        return firebaseUtility.getServiceHealthNode().then(new DonePipe<DatabaseReference, Boolean, Void, Void>() {
            @Override
            public Promise<Boolean, Void, Void> pipeDone(final DatabaseReference node) {
                // Read inside the callback, after the health node resolves, so it uses the flag
                // values current at that moment.
                boolean shallowChecks = connected && healthy;
                if (!checkChildren || !shallowChecks) {
                    return new DeferredObject().resolve(shallowChecks);
                }
                return firebaseUtility.hasChildren(node).then(new DonePipe<Boolean, Boolean, Void, Void>() {
                    @Override
                    public Promise<Boolean, Void, Void> pipeDone(Boolean result) {
                        return new DeferredObject().resolve(result);
                    }
                });
            }
        });
    }

    public void setAuthTokenProvider(SmartIDAuthTokenProvider smartIDAuthTokenProvider) {
        this.smartIDAuthTokenProvider = smartIDAuthTokenProvider;
    }

    public Promise isInService() {
        return this.isInService(false);
    }

    /**
     * Reads only the two flags, so it can be called before authentication, unlike isInService with
     * health checks on.
     */
    public boolean isInServiceShallow() {
        return connected && healthy;
    }

    public Promise waitForAuth() {
        Tracer.trace("Shard", "waitForAuth", "Waiting on auth to complete");
        return this.authDeferred.promise();
    }

    public void attachSession() {
        this.attachedSessionCount.incrementAndGet();
    }

    /**
     * Only the returned value is clamped. The counter itself can go below zero: from 0 a detach
     * leaves it at -1 and returns 0, and a later attach brings it back to 0.
     */
    public int detachSession() {
        return Math.max(this.attachedSessionCount.decrementAndGet(), 0);
    }

    /**
     * Depends on firebaseUtility, which is created during authWithFirebase.
     */
    public DatabaseReference getFirebase() {
        return firebaseUtility.getFirebaseRef();
    }

    public String getUrl() {
        return shardUrl;
    }

    public boolean isConnected() {
        return connected;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Runs in order authWithFirebase, then waitForReadiness, then the three listener registrations
     * together. Success resolves both authDeferred and the returned promise with this shard.
     * Failure at any stage rejects only the returned promise, so waitForAuth callers keep waiting
     * until a later run succeeds.
     */
    public Promise authenticate() {
        Tracer.trace("Shard", "authenticate", "Authing and connecting to firebase");
        final Deferred deferred = new DeferredObject();
        authWithFirebase().then(new DoneCallback() {
            @Override
            public void onDone(Object result) {
                Tracer.tracePromiseSuccess("Shard", "authenticate", "Authenticated, waiting for the Firebase connection to be established");
                waitForReadiness().then(new DoneCallback() {
                    @Override
                    public void onDone(Object result) {
                        Tracer.tracePromiseSuccess("Shard", "authenticate", "Connection established, registering listeners");
                        DefaultDeferredManager manager = new DefaultDeferredManager();
                        // when resolves after all three promises resolve and fails if any fails.
                        // The auth listener resolves immediately, the connection listener on its
                        // first value, and the health subscription on its first value or at once
                        // when disabled.
                        manager.when(subscribeToServiceConnectionsNode(), registerConnectionListener(), registerAuthListener())
                                .then(new DoneCallback<MultipleResults>() {
                                    @Override
                                    public void onDone(MultipleResults result) {
                                        PromiseUtility.resolve(authDeferred, null);
                                        PromiseUtility.resolve(deferred, self);
                                    }
                                }).fail(new FailCallback() {
                            @Override
                            public void onFail(Object result) {
                                Tracer.tracePromiseFail("Shard", "authenticate", "Failed to add listeners for shard: " + shardUrl);
                                PromiseUtility.reject(deferred, result);
                            }
                        });
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        Tracer.tracePromiseFail("Shard", "authenticate", "Failed to connect to shard: " + shardUrl);
                        PromiseUtility.reject(deferred, result);
                    }
                });
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                Tracer.tracePromiseFail("Shard", "authenticate", "Failed to authenticate shard: " + result.toString());
                PromiseUtility.reject(deferred, result);
            }
        });
        return deferred.promise();
    }

    /**
     * The listener is created and added only once. Later authenticate runs, including those it
     * triggers itself, return at once without adding another.
     */
    final Promise registerAuthListener() {
        Tracer.trace("Shard", "registerAuthListener", "Registering the listener");
        if (authStateListener == null) {
            authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth authData) {
                    // The listener always receives the FirebaseAuth instance; a signed-in user marks authentication
                    boolean authenticated = authData != null && authData.getCurrentUser() != null;
                    Tracer.tracePromiseSuccess("Shard", "registerAuthListener", "Auth state changed to: " + authenticated);
                    // Acts only on changes. On sign-out it rejects the old authDeferred, installs
                    // a fresh one and starts authenticate again, and that run resolves the new
                    // deferred when it completes.
                    if (authenticated != authEventState.get()) {
                        authEventState.set(authenticated);
                        eventBus.post(new FirebaseAuthenticationEvent(authenticated));
                        if (!authenticated) {
                            Tracer.tracePromiseSuccess("Shard", "registerAuthListener", "Reauthing with firebase");
                            if (authDeferred != null) {
                                PromiseUtility.reject(authDeferred, new WmbException("Resetting auth deferred"));
                            }
                            authDeferred = new DeferredObject();
                            authenticate();
                        }
                    }
                }
            };
            firebaseAuth.addAuthStateListener(authStateListener);
        }
        return new DeferredObject().resolve(null);
    }

    /**
     * Any earlier connection listener is removed before a new one is added, so repeated
     * authenticate runs do not stack listeners. The returned promise settles on the first value or
     * on cancellation. Later values still update connected, log the metric and post a
     * ConnectionEvent.
     */
    final Promise registerConnectionListener() {
        Tracer.trace("Shard", "registerConnectionListener", "Registering...");
        final Deferred deferred = new DeferredObject();
        firebaseUtility.getConnectionNode().then(new DoneCallback<DatabaseReference>() {
            @Override
            public void onDone(final DatabaseReference node) {
                if (connectionListener != null) {
                    node.removeEventListener(connectionListener);
                }
                connectionListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Tracer.tracePromiseSuccess("Shard", "registerConnectionListener", "Got a value event on the Connection node");
                        connected = dataSnapshot.getValue(Boolean.class);
                        logConnectionMetric(connected);
                        eventBus.post(new ConnectionEvent(connected));
                        PromiseUtility.resolve(deferred, null);
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        Tracer.trace("Shard", "registerConnectionListener", "Connection listener cancelled");
                        // Cleared so the next registration does not try to remove a listener
                        // Firebase has already cancelled.
                        connectionListener = null;
                        PromiseUtility.reject(deferred, new ConnectionException(firebaseError.getMessage()));
                    }
                };
                node.addValueEventListener(connectionListener);
            }
        });
        return deferred.promise();
    }

    /**
     * Adds a temporary listener that stays until the connection node reports true, allowing at
     * most 20 * 1000 = 20000 ms through PromiseUtility.waitTimeout. The wrapped promise is
     * returned, and its failure also removes the temporary listener so it does not outlive the
     * wait.
     */
    final Promise waitForReadiness() {
        final Deferred deferred = new DeferredObject();
        final Promise timeout = PromiseUtility.waitTimeout(deferred.promise(), 20 * 1000);
        firebaseUtility.getConnectionNode().then(new DoneCallback<DatabaseReference>() {
            @Override
            public void onDone(final DatabaseReference node) {
                final ValueEventListener readinessListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        connected = dataSnapshot.getValue(Boolean.class);
                        if (connected) {
                            // Removes only this readiness listener; the long-lived
                            // connectionListener is registered separately afterwards.
                            node.removeEventListener(this);
                            PromiseUtility.resolve(deferred, null);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        PromiseUtility.reject(deferred, new ConnectionException(firebaseError.getMessage()));
                    }
                };
                node.addValueEventListener(readinessListener);
                timeout.fail(new FailCallback() {
                    @Override
                    public void onFail(Object result) {
                        node.removeEventListener(readinessListener);
                    }
                });

            }
        });
        return timeout;
    }

    /**
     * Puts two listeners on the service health node, each created only while its field is null. A
     * child removal triggers a status check that counts children. A value change sets healthy and
     * triggers a check without the count. The promise resolves on the first value event, or at
     * once if the value listener already exists.
     */
    final Promise subscribeToServiceConnectionsNode() {
        final Deferred deferred = new DeferredObject();
        if (!firebaseHealthCheckEnabled) {
            // Nothing to subscribe to; let callers waiting on all listeners proceed
            PromiseUtility.resolve(deferred, null);
            return deferred.promise();
        }
        Tracer.trace("Shard", "subscribeToServiceConnectionsNode", "Subscribing to the service connections node");
        firebaseUtility.getServiceHealthNode().then(new DonePipe<DatabaseReference, DatabaseReference, Void, Void>() {
            @Override
            public Promise<DatabaseReference, Void, Void> pipeDone(DatabaseReference node) {
                if (serviceConnectionsChildListener == null) {
                    serviceConnectionsChildListener = new ChildEventListener() {
                        @Override
                        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        }

                        @Override
                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                        }

                        @Override
                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                            // Removing a child can leave the node empty, which the flags alone
                            // would not show, so this check counts children.
                            notifyHealthUpdate(true);
                        }

                        @Override
                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {
                            // Cleared so a later subscription adds a new child listener.
                            serviceConnectionsChildListener = null;
                            onServiceHealthCancelled();
                        }
                    };
                    node.addChildEventListener(serviceConnectionsChildListener);
                }
                return new DeferredObject().resolve(node);
            }
        }).then(new DoneCallback<DatabaseReference>() {
            @Override
            public void onDone(DatabaseReference node) {
                if (serviceConnectionsValueListener == null) {
                    serviceConnectionsValueListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // An absent node gives a null value and makes the shard unhealthy. A
                            // node with at least one child makes it healthy, and an existing node
                            // with no children counts as unhealthy.
                            healthy = dataSnapshot.getValue() != null && dataSnapshot.hasChildren();
                            Tracer.tracePromiseSuccess("Shard", "onServiceHealthUpdated", "Service health node updated, health: " + healthy);
                            notifyHealthUpdate(false);
                            PromiseUtility.resolve(deferred, null);
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {
                            Tracer.tracePromiseSuccess("Shard", "onServiceHealthUpdated", "Service health node updated, health: " + healthy);
                            serviceConnectionsValueListener = null;
                            onServiceHealthCancelled();
                            PromiseUtility.reject(deferred, firebaseError);
                        }
                    };
                    node.addValueEventListener(serviceConnectionsValueListener);
                } else {
                    PromiseUtility.resolve(deferred, null);
                }
            }
        });
        return deferred.promise();
    }

    /**
     * Cancellation is treated as losing health, and listeners are told through the usual status
     * event.
     */
    private void onServiceHealthCancelled() {
        healthy = false;
        notifyHealthUpdate(false);
    }

    /**
     * performChildCount true calls isInService(false), which may query the health node's children.
     * The result is posted as a FirebaseShardStatusEvent. A failed check is only traced, and no
     * event is posted.
     */
    private void notifyHealthUpdate(boolean performChildCount) {
        Tracer.trace("Shard", "notifyHealthUpdate", "Notifying health listeners, performing child count: " + performChildCount);
        isInService(!performChildCount).then(new DoneCallback<Boolean>() {
            @Override
            public void onDone(Boolean inService) {
                Tracer.tracePromiseSuccess("Shard", "notifyHealthUpdate", "Shard service check result is " + inService);
                eventBus.post(new FirebaseShardStatusEvent(inService));
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                Tracer.tracePromiseFail("Shard", "notifyHealthUpdate", "Shard service check failed: " + result.toString());
            }
        });
    }

    /**
     * On connect, the latency is timed from connectionStartTime. On disconnect, the start time
     * moves to now, so the next connect measures how long reconnecting took.
     */
    private void logConnectionMetric(boolean connected) {
        if (connected) {
            Tracer.trace("Shard", "logConnectionMetric", "Logging connection metric, state: connected");
            Metrics.time("Wmb", "Latencies", "firebaseConnection", connectionStartTime);
        } else {
            Tracer.trace("Shard", "logConnectionMetric", "Resetting connection start time, state: disconnected");
            connectionStartTime = new Date().getTime();
        }
    }

    /**
     * On success, latency from authStartTime is recorded both in general and under the shard URL's
     * host. A malformed shardUrl silently skips only the host-specific metric. The start times are
     * then zeroed so the next authWithFirebase starts a fresh timing. On failure, the start time
     * moves to now so a retry is measured from the failure.
     */
    private void logAuthenticationMetric(boolean authenticated) {
        if (authenticated) {
            Tracer.trace("Shard", "logAuthenticationMetric", "Logging authentication metric, state: authenticated");
            if (readyStateStartTime != 0L) {
                Metrics.time("Wmb", "Latencies", "readyState", readyStateStartTime);
            }
            Metrics.time("Wmb", "Latencies", "firebaseAuthentication", authStartTime);

            try {
                URL url = new URL(shardUrl);
                Metrics.time("Wmb", "Latencies", "firebaseAuthentication." + url.getHost(), authStartTime);
            } catch (MalformedURLException e) {
            }
            readyStateStartTime = 0L;
            authStartTime = 0L;
        } else {
            Tracer.trace("Shard", "logAuthenticationMetric", "Resetting authentication start time, state: unauthenticated");
            authStartTime = new Date().getTime();
        }
    }

    private Promise authWithFirebase() {
        Tracer.trace("Shard", "authWithFirebase", "Authenticating with Firebase");
        // Only set when zero, so a retry after a failure keeps the time
        // logAuthenticationMetric(false) recorded.
        if (authStartTime == 0L) {
            authStartTime = new Date().getTime();
        }
        // Chain: SmartID token, then a GET to fetchNamespaceCredentials with the token and
        // databaseName, then credentials deserialized, then the Firebase app initialised, then
        // sign-in with the custom JWT. A failure at any step rejects the returned promise.
        return smartIDAuthTokenProvider.getToken()
                .then(new DonePipe<String, Object, Void, Void>() {
                    @Override
                    public Promise pipeDone(String smartIdAccessToken) {
                        WebRequest.QueryParams params = new WebRequest.QueryParams();
                        params.put("databaseName", databaseName);

                        return WmbRequest.initNew(webLog).get(wmbBaseUrl, "/api/v1/auth/fetchNamespaceCredentials", smartIdAccessToken, params)
                                .then(new DonePipe<String, Void, Void, Void>() {
                                    @Override
                                    public Promise<Void, Void, Void> pipeDone(String result) {
                                        Tracer.tracePromiseSuccess("Shard", "authWithFirebase", "Got JWT, authing with Firebase...");
                                        FetchNamespaceCredentials response = JsonUtility.deserialize(result, FetchNamespaceCredentials.class);
                                        // Must run before firebaseAuth is used on the next line,
                                        // because firebaseAuth is assigned there on the first
                                        // call.
                                        initialiseFirebaseApp(response);

                                        // Resolved only from the complete listener on success and
                                        // rejected only from the failure listener, so each sign-in
                                        // settles it once.
                                        final Deferred deferred = new DeferredObject();
                                        firebaseAuth.signInWithCustomToken(response.getJwt())
                                                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                                    @Override
                                                    public void onComplete(Task<AuthResult> task) {
                                                        // Failures are handled by the failure listener
                                                        if (!task.isSuccessful()) {
                                                            return;
                                                        }
                                                        Tracer.tracePromiseSuccess("Shard", "authWithFirebase", "Authentication succeeded");
                                                        logAuthenticationMetric(true);
                                                        PromiseUtility.resolve(deferred, null);
                                                    }
                                                })
                                                .addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(Exception e) {
                                                        Tracer.tracePromiseSuccess("Shard", "authWithFirebase", "Authentication failed: " + e.getMessage());
                                                        logAuthenticationMetric(false);
                                                        PromiseUtility.reject(deferred, e);
                                                    }
                                                });

                                        return deferred.promise();
                                    }
                                });
                    }
                });
    }

    /**
     * Runs its body only on the first call. Later re-authentications reuse the same app and the
     * API key from the first credentials. The app takes its Android context from the default
     * FirebaseApp and is named by databaseName, so each Shard in a process needs a distinct
     * databaseName, or Firebase refuses the second app with that name.
     */
    private void initialiseFirebaseApp(FetchNamespaceCredentials response) {
        if (this.firebaseApp == null) {
            this.firebaseApp = FirebaseApp.initializeApp(
                    FirebaseApp.getInstance().getApplicationContext(),
                    new FirebaseOptions.Builder()
                            .setApiKey(response.getApiKey())
                            .setApplicationId("undefined")
                            .setDatabaseUrl(shardUrl)
                            .build(),
                    this.databaseName
            );
            this.firebaseAuth = FirebaseAuth.getInstance(this.firebaseApp);

            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(this.firebaseApp);
            // All node lookups (connection node, service health node, root reference) go through
            // this wrapper around the database root.
            this.firebaseUtility = new FirebaseUtility(firebaseDatabase.getReference());
        }
    }
}
