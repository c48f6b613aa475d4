/*
 * Settles jdeferred deferreds only while they are still pending, records Firebase DatabaseError
 * codes as metrics before rejecting, and wraps a promise so it settles within a time limit.
 * FirebaseUtility's listeners go through resolve and reject, so a second callback on an already
 * settled deferred is ignored instead of making jdeferred throw.
 */
package com.norletor.wmb.messagingbus.util;

import com.google.firebase.database.DatabaseError;
import com.norletor.wmb.messagingbus.diagnostics.Metrics;
import com.norletor.wmb.messagingbus.diagnostics.Tracer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class PromiseUtility {

    private PromiseUtility() {
    }

    /**
     * Does nothing when the deferred has already settled, and returns its promise either way.
     */
    public static Promise resolve(Deferred deferred, Object objectToResolve) {
        if (deferred.isPending()) {
            deferred.resolve(objectToResolve);
        }

        return deferred.promise();
    }

    /**
     * The metric is counted only when the object's class is exactly DatabaseError and the deferred
     * is still pending; rejection itself happens for any object, null included.
     */
    public static Promise reject(Deferred deferred, Object objectToReject) {

        if (objectToReject != null && deferred.isPending() && objectToReject.getClass().equals(DatabaseError.class)) {

            DatabaseError error = (DatabaseError)objectToReject;

            switch (error.getCode()) {
                case DatabaseError.WRITE_CANCELED:  Metrics.count("Wmb", "Firebase", "writeCancelled"); break;
                case DatabaseError.NETWORK_ERROR:   Metrics.count("Wmb", "Firebase", "networkError");   break;
                case DatabaseError.DISCONNECTED:    Metrics.count("Wmb", "Firebase", "disconnected");   break;
                case DatabaseError.EXPIRED_TOKEN:   Metrics.count("Wmb", "Firebase", "expiredToken");   break;
                case DatabaseError.INVALID_TOKEN:   Metrics.count("Wmb", "Firebase", "invalidToken");   break;
                case DatabaseError.MAX_RETRIES:     Metrics.count("Wmb", "Firebase", "maxRetries");     break;
                case DatabaseError.OVERRIDDEN_BY_SET:Metrics.count("Wmb","Firebase", "overriddenBySet");break;
                case DatabaseError.UNAVAILABLE:     Metrics.count("Wmb", "Firebase", "unavailable");    break;
                case DatabaseError.USER_CODE_EXCEPTION:Metrics.count("Wmb", "Firebase", "userCodeException");break;
                case DatabaseError.OPERATION_FAILED:Metrics.count("Wmb", "Firebase", "operationFailed");break;
                case DatabaseError.PERMISSION_DENIED:Metrics.count("Wmb","Firebase","permissionDenied");break;

                // Unlisted codes are named from the message, e.g. "Index not defined" counts
                // "unknownError.index-not-defined".
                default:
                    String message = error.getMessage();
                    if (message != null) {
                        message = message.trim().replaceAll("\\s+", "-").toLowerCase();
                        Metrics.count("Wmb", "Firebase", "unknownError." + message);
                    } else {
                        Metrics.count("Wmb", "Firebase", "unknownError");
                    }
                    break;
            }
        }

        if (deferred.isPending()) {
            deferred.reject(objectToReject);
        }

        return deferred.promise();
    }

    /**
     * Polls the promise in 100 ms waits on a fresh single-thread executor until it settles or the
     * timeout passes. The outcome is kept but its value is replaced by null, and a timeout of 0 or
     * less rejects at once. Calling shutdown right after submit lets the queued task finish before
     * the thread ends.
     */
    public static Promise waitTimeout(final Promise promise, final long timeout) {

        ExecutorService executor = Executors.newSingleThreadExecutor();

        final Deferred deferred = new DeferredObject();

        executor.submit(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                boolean completed = false;

                while (!completed && System.currentTimeMillis() - start < timeout) {
                    try {
                        promise.waitSafely(100);
                    } catch (InterruptedException e) {

                    }

                    // Checked after every wait, so a promise that settles mid-wait is seen within
                    // about 100 ms.
                    if (!promise.isPending()) {
                        if (promise.isResolved()) {
                            deferred.resolve(null);
                        } else if (promise.isRejected()) {
                            deferred.reject(null);
                        }

                        completed = true;
                    }
                }

                // Reached only when the deadline passed before settlement; a trace is written,
                // then the deferred is rejected with null.
                if (!completed) {
                    Tracer.trace("PromiseUtility", "waitTimeout", "Timeout while waiting for promise to complete");
                    deferred.reject(null);
                }
            }
        });

        executor.shutdown();

        return deferred.promise();

    }
}
