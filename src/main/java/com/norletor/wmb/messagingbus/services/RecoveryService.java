/*
 * Keeps one recovery record per session key and runs delayed rejoin attempts for dropped sessions
 * on a pool of ten scheduler threads shared by every session. scheduleRecovery creates or updates
 * the record's timeout, then schedules a task that cancels the pending timeout, detaches the
 * current user and rejoins through SessionService. On success the task resolves the record's
 * deferred; on failure it reports a recovery_error to the session's listener on the main thread.
 * cancelRecovery removes the record and settles its deferred, and the query methods let callers
 * check for an active recovery or wait on it. create must run before getInstance, which throws
 * otherwise.
 */
package com.norletor.wmb.messagingbus.services;

import com.norletor.wmb.messagingbus.diagnostics.Metrics;
import com.norletor.wmb.messagingbus.diagnostics.Tracer;
import com.norletor.wmb.messagingbus.exceptions.NotInitialisedException;
import com.norletor.wmb.messagingbus.listeners.SessionEventListener;
import com.norletor.wmb.messagingbus.model.Recovery;
import com.norletor.wmb.messagingbus.model.errors.SessionError;
import com.norletor.wmb.messagingbus.session.WMBSession;
import com.norletor.wmb.messagingbus.util.IWebLog;
import com.norletor.wmb.messagingbus.util.PromiseUtility;
import com.norletor.wmb.messagingbus.util.SessionUtility;
import com.norletor.wmb.messagingbus.util.ThreadUtility;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class RecoveryService {

    /**
     * Volatile so the double-checked locking in create publishes a fully built instance to other
     * threads.
     */
    private static volatile RecoveryService instance;

    /**
     * Keyed by SessionUtility.getKey of the session id and discriminator, so an entry means the
     * session is in recovery. Within this class, entries leave only through cancelRecovery or
     * clearSession, so a successful rejoin keeps its record.
     */
    final ConcurrentMap<String, Recovery> sessions = new ConcurrentHashMap<>();

    private final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

    /**
     * Only the first call builds the instance; later calls do nothing.
     */
    public static void create() {
        if (instance == null) {
            synchronized (RecoveryService.class) {
                if (instance == null) {
                    instance = new RecoveryService();
                }
            }
        }
    }

    public static RecoveryService getInstance() {
        if (instance == null) {
            throw new NotInitialisedException("RecoveryService");
        }
        return instance;
    }

    /**
     * Pending scheduled tasks are not cancelled here, and such a task still runs: it finds no key
     * and takes the plain join branch.
     */
    public void clearSession() {
        sessions.clear();
    }

    public void scheduleRecovery(final WMBSession session, final boolean enableInitialDelay, final IWebLog webLog) {
        scheduleRecovery(session, enableInitialDelay, null, webLog);
    }

    /**
     * Synchronized so the record lookup, timeout update and scheduling happen atomically with
     * cancelRecovery and with a running task's cancelTimeout.
     */
    public synchronized void scheduleRecovery(final WMBSession session, final boolean enableInitialDelay, final Long overrideTimeout, final IWebLog webLog) {
        boolean startScheduling = false;
        // The id fetched with false forms the map key and the rejoin id; the form fetched with
        // true appears only in trace text.
        final String sessionId = session.getSessionId(false);
        final String discriminator = session.getDiscriminator();
        final String key = SessionUtility.getKey(sessionId, discriminator);
        final String password = session.getPassword();
        Tracer.trace("RecoveryService", "scheduleRecovery", "Scheduling recovery for session " + session.getSessionId(true));
        if (sessions.containsKey(key)) {
            // An override cancels any pending task and reschedules at once with the given timeout,
            // whatever the backoff state.
            if (overrideTimeout != null) {
                cancelTimeout(key);
                sessions.get(key).setTimeout(overrideTimeout);
                startScheduling = true;
            } else {
                // Without an override, a new attempt is scheduled only if the record has no
                // pending future; otherwise the existing schedule is left alone.
                if (sessions.get(key).getScheduledFuture() == null) {
                    final Recovery recovery = sessions.get(key);
                    // The first repeat switches from the initial delay to SessionUtility's initial
                    // backoff; each later repeat derives the next value from the current timeout.
                    if (recovery.isFirstAttempt()) {
                        Tracer.trace("RecoveryService", "scheduleRecovery", "Completed first attempt, starting backoff");
                        recovery.setTimeout(SessionUtility.getInitialBackoff());
                        recovery.setFirstAttempt(false);
                    } else {
                        Tracer.trace("RecoveryService", "scheduleRecovery", "Recovery timeout, incrementing backoff timeout");
                        recovery.setTimeout(SessionUtility.getNextBackoff(recovery.getTimeout()));
                    }
                    startScheduling = true;
                }
            }
        } else {
            Tracer.trace("RecoveryService", "scheduleRecovery", "Starting recovery first attempt for session " + session.getSessionId(true));
            // With the delay enabled the wait is 60000 plus floor(random × 10000), so 60000 to
            // 69999 ms; a random of 0.25 gives 62500. Disabled, it is 1 ms.
            final long initialTimeout = calculateInitialRecoveryTimeout(enableInitialDelay);
            final Recovery recovery;
            // The fresh deferred is the one getSessionRecoveryPromise hands out, so callers
            // waiting on recovery share its outcome.
            sessions.put(key, (recovery = new Recovery(initialTimeout, true, session, new DeferredObject<>())));
            Metrics.count("Wmb", "recovery", "scheduled");
            startScheduling = true;
        }
        if (startScheduling) {
            // Read after the branches so it holds the override, backoff or initial value chosen
            // above.
            final long timeOut = sessions.get(key).getTimeout();
            Tracer.trace("RecoveryService", "scheduleRecovery", "Scheduling the rejoin in " + timeOut + " milliseconds");
            sessions.get(key).setScheduledFuture(scheduledThreadPoolExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    Metrics.count("Wmb", "recovery", "attempt");
                    Tracer.trace("RecoveryService", "scheduleRecovery",  "Clearing the timeout");
                    // The task runs on a pool thread, so it takes the service lock to serialise
                    // with scheduleRecovery and cancelRecovery.
                    synchronized (RecoveryService.this) {
                        cancelTimeout(key);
                    }
                    // The record may have been removed, or hold no session, by the time the task
                    // runs.
                    if (sessions.containsKey(key) && sessions.get(key).getSession() != null) {
                        Tracer.trace("RecoveryService", "scheduleRecovery",  "Detaching user");
                        // Detach runs first and the join is piped after it, so the join's promise
                        // decides which callback below fires.
                        sessions.get(key).getSession().detachCurrentUser("RECONNECT_ATTEMPT").then(new DonePipe() {
                            @Override
                            public Promise pipeDone(Object o) {
                                Tracer.tracePromiseSuccess("RecoveryService", "scheduleRecovery",  "Rejoining session: " + session.getSessionId(true));
                                return SessionService.getInstance().join(sessionId, discriminator, password, session.getSessionEventListener(), session.getSessionFeatures(), webLog);
                            }
                        }).then(new DoneCallback() {
                            @Override
                            public void onDone(Object o) {
                                // Looks the record up again at completion; the deferred is
                                // resolved but the record stays in the map.
                                PromiseUtility.resolve(sessions.get(key).getDeferred(), null);
                            }
                        }).fail(new FailCallback() {
                            @Override
                            public void onFail(final Object result) {
                                Tracer.tracePromiseFail("RecoveryService", "scheduleRecovery", "Error joining session: " + result.toString());
                                // The listener is called on the main thread rather than on the
                                // promise's callback thread.
                                ThreadUtility.runOnMainThread(new Runnable() {
                                    public void run() {
                                        SessionEventListener sessionEventListener = session.getSessionEventListener();
                                        sessionEventListener.onError(session, new SessionError("recovery_error", sessionId, discriminator, "Error joining session: " + result.toString()));
                                    }
                                });
                            }
                        });
                    } else {
                        Tracer.trace("RecoveryService", "scheduleRecovery", "No session object, attempting rejoin");
                        // The join's promise is not observed here, so this path never settles any
                        // deferred.
                        SessionService.getInstance().join(sessionId, discriminator, password, session.getSessionEventListener(), session.getSessionFeatures(), webLog);
                    }
                }
            }, timeOut, TimeUnit.MILLISECONDS));
        }
    }

    /**
     * The key is computed outside the lock; only the map work is synchronized.
     */
    public void cancelRecovery(WMBSession session, String reason) {
        final String sessionId = session.getSessionId(false);
        final String discriminator = session.getDiscriminator();
        final String key = SessionUtility.getKey(sessionId, discriminator);
        synchronized (this) {
            if (sessions.containsKey(key)) {
                Metrics.count("Wmb", "recovery", "cancelled");
                Tracer.trace("RecoveryService", "cancelRecovery", "Cancelling recovery for session: " + sessionId + ", " + discriminator);
                Recovery recovery = sessions.get(key);
                recovery.cancel();
                sessions.remove(key);
                // CONNECTED resolves the deferred; any other reason rejects it with a
                // user_exiting_session error carrying that reason text.
                switch (reason) {
                    case "CONNECTED":
                        PromiseUtility.resolve(recovery.getDeferred(), null);
                        break;
                    default:
                        PromiseUtility.reject(recovery.getDeferred(), new SessionError("user_exiting_session", sessionId, discriminator, reason));
                        break;
                }
            }
        }
    }

    public boolean isSessionInRecovery(WMBSession session) {
        String key = SessionUtility.getKey(session.getSessionId(false), session.getDiscriminator());
        return sessions.containsKey(key);
    }

    /**
     * Passes the id through extractSessionIdentifer before keying, whereas the session overload
     * keys on getSessionId(false).
     */
    public boolean isSessionInRecovery(String sessionId, String discriminator) {
        String key = SessionUtility.getKey(SessionUtility.extractSessionIdentifer(sessionId), discriminator);
        return sessions.containsKey(key);
    }

    /**
     * Returns null when no recovery is active, so callers must check before chaining on the
     * promise.
     */
    public Promise getSessionRecoveryPromise(String sessionId, String discriminator) {
        String key = SessionUtility.getKey(SessionUtility.extractSessionIdentifer(sessionId), discriminator);
        if (isSessionInRecovery(sessionId, discriminator)) {
            return sessions.get(key).getDeferred().promise();
        } else {
            return null;
        }
    }

    // ------------------------------------------------------------------------
    // Utility methods

    private RecoveryService() {
        // Ten core threads serve the delayed tasks of all sessions.
        scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(10);
    }

    /**
     * Both callers hold the service lock when calling this; an unknown key is a no-op.
     */
    final void cancelTimeout(String sessionKey) {
        if (sessions.containsKey(sessionKey)) {
            sessions.get(sessionKey).cancel();
        }
    }

    private long calculateInitialRecoveryTimeout(boolean enableInitialDelay) {
        return enableInitialDelay ? (long) Math.floor(Math.random() * 10000.0) + 60000 : 1;
    }

}
