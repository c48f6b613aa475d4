/*
 * Serves feature flags from a SmartIdFeatureCache built in the constructor, refreshing it from the
 * remote service on a fixed schedule and also on demand when a read finds the cache empty or
 * expired. When a read triggers a pull and the pull fails, the read falls back to whatever the
 * cache holds. A single lookup ends with the cached value or a NoSuchElementException. An observer
 * also receives later changes, which the cache pushes through a listener registered for that
 * subscription.
 */
package com.norletor.smartid.features;

import android.content.Context;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SmartIdFeatureClientImplementation implements SmartIdFeatureClient {

    private static final String TAG = "SmartIdFeatureClientImpl";

    private SmartIdFeatureCache featureCache;

    private Disposable scheduleDisposable;

    public SmartIdFeatureClientImplementation(Context context) {
        featureCache = new SmartIdFeatureCache(context);
        // The first periodic pull waits a full period when the cache is already expired or empty,
        // and otherwise fires when the loaded cache expires; e.g. with the default 24-hour period
        // and a cache file written 20 hours ago, the first tick comes after 4 hours and then every
        // 24 hours.
        scheduleDisposable = Observable
                .interval(featureCache.isExpired() ? featureCache.getMsExpirePeriod() : featureCache.getMsUntilExpiration(),
                        featureCache.getMsExpirePeriod(), TimeUnit.MILLISECONDS)
                .flatMap(time -> {
                    Log.d(TAG, "Periodical pull");
                    // A failed pull is turned into completion because an error reaching flatMap
                    // would end the interval and stop all later pulls; the error itself is already
                    // logged by the cache.
                    return pullFeatures().onErrorResumeNext(error -> Completable.complete()).toObservable();
                })
                .subscribe();
        Log.d(TAG, "Periodical pull was scheduled");
    }

    @Override
    public Completable pullFeatures() {
        Log.d(TAG, "pullFeatures");
        return featureCache.pullFeatures();
    }

    @Override
    public Single<Boolean> getFeatureEnabled(String name) {
        Log.d(TAG, "getFeatureEnabled " + name);
        // Expired also covers an empty cache, so a first read with no saved file waits for a
        // network pull.
        if (featureCache.isExpired()) {
            // onErrorResumeNext catches both a failed pull and a feature missing after a
            // successful pull, and retries a lookup against the cache, which can still end in
            // NoSuchElementException.
            return pullFeatures()
                    .andThen(getFeatureSingle(name))
                    .onErrorResumeNext(getFeatureSingle(name));
        }

        return getFeatureSingle(name);
    }

    @Override
    public Observable<Boolean> observeFeatureEnabled(String name) {
        Log.d(TAG, "observeFeatureEnabled " + name);
        if (featureCache.isExpired()) {
            return pullFeatures()
                    .andThen(getFeatureObservable(name))
                    .onErrorResumeNext(getFeatureObservable(name));
        }

        return getFeatureObservable(name);
    }

    private Single<Boolean> getFeatureSingle(String featureName) {
        // Single.create defers the lookup until subscription, so the andThen and fallback paths
        // read the cache as it stands after the pull, not as it was when the Single was built.
        return Single.create(emitter -> {
            Boolean feature = featureCache.getFeatureEnabled(featureName);
            if (feature != null) {
                emitter.onSuccess(feature);
            } else {
                emitter.onError(new NoSuchElementException("Feature is missing: " + featureName));
            }
        });
    }

    private Observable<Boolean> getFeatureObservable(String featureName) {
        // Holds the listener created inside the subscription so that doOnDispose, which runs
        // outside the create lambda, can remove it from the cache.
        final AtomicReference<SmartIdFeatureCache.FeatureListener> listener = new AtomicReference<>();
        return Observable.<Boolean>create(emitter -> {
            // Keep listening for changes unless the feature is missing from a non-empty cache
            boolean subscribeForChanges = true;
            SmartIdFeatureCache.FeatureListener newListener = (name, enabled) -> {
                if (featureName.equals(name)) {
                    Log.d(TAG, "Notify ID feature " + name + " change to " +  enabled);
                    emitter.onNext(enabled);
                }
            };
            listener.set(newListener);
            // The listener is registered before the current value is read, so a change parsed in
            // between still reaches the emitter; onNext may then arrive on the io thread that
            // parsed the pull.
            featureCache.subscribe(newListener);
            // An empty cache emits nothing yet and waits for the first pull to deliver the value
            // through the listener; only a non-empty cache lacking the name ends the stream with
            // an error.
            if (!featureCache.isEmpty()) {
                Boolean feature = featureCache.getFeatureEnabled(featureName);
                if (feature != null) {
                    emitter.onNext(feature);
                }
                else {
                    emitter.onError(new NoSuchElementException("Feature is missing: " + featureName));
                    subscribeForChanges = false;
                }
            }
            // After onError no more items can be emitted, so the listener is removed at once
            // instead of waiting for disposal.
            if (!subscribeForChanges) {
                featureCache.unsubscribe(newListener);
            }
        }).doOnDispose(() -> {
            Log.d(TAG, "Feature observer dispose for " + featureName);
            SmartIdFeatureCache.FeatureListener localListener = listener.get();
            if (localListener != null) {
                featureCache.unsubscribe(localListener);
            }
        });
    }
}
