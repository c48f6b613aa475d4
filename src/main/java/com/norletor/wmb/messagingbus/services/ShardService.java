/*
 * Keeps one Shard per URL, created and authenticated on first attach and reused afterwards.
 * attachToShard finds or creates the shard under the service lock, waits for its authentication,
 * marks a session attached and resolves with the shard; releaseShard detaches one session.
 * initialise stores the auth token provider for later shards and pushes it to existing ones. The
 * health-check flag and provider are read only when a shard is created, so they take effect for
 * shards created after they are set. isShardInService relays a known shard's status and rejects
 * with null for an unknown URL.
 */
package com.norletor.wmb.messagingbus.services;

import com.norletor.wmb.messagingbus.diagnostics.Tracer;
import com.norletor.wmb.messagingbus.exceptions.NotInitialisedException;
import com.norletor.wmb.messagingbus.exceptions.ShardAuthenticationException;
import com.norletor.wmb.messagingbus.providers.SmartIDAuthTokenProvider;
import com.norletor.wmb.messagingbus.session.Shard;
import com.norletor.wmb.messagingbus.util.IWebLog;
import com.norletor.wmb.messagingbus.util.PromiseUtility;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class ShardService {

    /**
     * Volatile so the double-checked locking in create publishes a fully built instance.
     */
    private static volatile ShardService instance;

    /**
     * Set once in the constructor and passed to every shard this service creates.
     */
    private String wmbDomain;
    private SmartIDAuthTokenProvider smartIDAuthTokenProvider;
    /**
     * Defaults to true in the constructor.
     */
    private boolean firebaseHealthCheckEnabled;

    /**
     * Keyed by shard URL; nothing in this class removes entries, so released shards stay available
     * for reuse.
     */
    private final ConcurrentMap<String, Shard> shards;

    /**
     * Only the first call's domain is used; later calls do nothing.
     */
    public static void create(String wmbDomain) {
        if (instance == null) {
            synchronized (ShardService.class) {
                if (instance == null) {
                    instance = new ShardService(wmbDomain);
                }
            }
        }
    }

    public static ShardService getInstance() {
        if (instance == null) {
            throw new NotInitialisedException("ShardService");
        }
        return instance;
    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    public ShardService setEnableFirebaseHealthChecks(boolean enabled) {
        this.firebaseHealthCheckEnabled = enabled;
        return this;
    }

    /**
     * Shards created before this call were built while the provider field was still null;
     * reinitialiseShards hands them the new provider.
     */
    public void initialise(SmartIDAuthTokenProvider smartIDAuthTokenProvider) {
        this.smartIDAuthTokenProvider = smartIDAuthTokenProvider;
        reinitialiseShards(smartIDAuthTokenProvider);
    }

    private void reinitialiseShards(SmartIDAuthTokenProvider smartIDAuthTokenProvider) {
        for (String key : shards.keySet()) {
            shards.get(key).setAuthTokenProvider(smartIDAuthTokenProvider);
        }
    }

    public Promise attachToShard(final String url, final String databaseName, final IWebLog webLog) {
        Tracer.trace("ShardService", "attachToShard", "Attaching to " + url);
        final Shard shard = findOrCreateShard(url, databaseName, webLog);
        // If authentication fails, the returned promise fails and no session is attached.
        return shard.waitForAuth().then(new DonePipe() {
            @Override
            public Promise pipeDone(Object o) {
                shard.attachSession();
                // A new resolved deferred is piped so the caller receives the shard itself as the
                // done value.
                return new DeferredObject<>().resolve(shard);
            }
        });
    }

    public void releaseShard(Shard shard) {
        Tracer.trace("ShardService", "releaseShard", "Releasing shard connected to " + shard.getUrl());
        // Only detaches; the shard stays in the map.
        shard.detachSession();
    }

    public Promise isShardInService(String shardUrl) {

        Shard shard = findShard(shardUrl);
        // A local deferred lets the unknown-URL case return a promise too.
        final Deferred deferred = new DeferredObject<>();

        if (shard != null) {
            shard.isInService().then(new DoneCallback<Boolean>() {
                @Override
                public void onDone(Boolean aBoolean) {
                    PromiseUtility.resolve(deferred, aBoolean);
                }
            }).fail(new FailCallback() {
                @Override
                public void onFail(Object o) {
                    deferred.reject(o);
                }
            });
        } else {
            // An unknown URL rejects with a null value rather than an error object.
            PromiseUtility.reject(deferred, null);
        }

        return deferred.promise();
    }

    // ------------------------------------------------------------------------
    // Utility methods

    private ShardService(String wmbDomain) {
        this.wmbDomain = wmbDomain;
        this.firebaseHealthCheckEnabled = true;
        this.shards = new ConcurrentHashMap<>();
    }

    private Shard findShard(String url) {
        // Returns null for a URL with no shard.
        return shards.containsKey(url) ? shards.get(url) : null;
    }

    private Shard findOrCreateShard(final String url, final String databaseName, final IWebLog webLog) {

        // Protect this block with a synchronized block to prevent
        // multiple sessions from creating multiple shards
        synchronized (this) {

            Shard shard = findShard(url);
            if (shard == null) {
                Tracer.trace("ShardService", "findOrCreateShard", "No shard found for " + databaseName + ", creating one");
                // Captures the current provider and health-check flag at creation time.
                shard = new Shard(wmbDomain, url, databaseName, smartIDAuthTokenProvider, webLog, firebaseHealthCheckEnabled);
                shards.put(url, shard);
                Tracer.tracePromiseSuccess("ShardService", "findOrCreateShard", "Authenticating: " + databaseName);
                // Authentication starts once, when the shard is created; later attaches to the
                // same URL wait on waitForAuth instead.
                shard.authenticate().then(new DoneCallback() {
                    @Override
                    public void onDone(Object o) {
                        Tracer.tracePromiseSuccess("ShardService", "findOrCreateShard", "Successfully authenticated shard: " + databaseName);
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object o) {
                        Tracer.tracePromiseFail("ShardService", "findOrCreateShard", "Failed to authenticate shard: " + databaseName);
                        throw new ShardAuthenticationException(databaseName, o.toString());
                    }
                });
            }

            return shard;
        }
    }

}
