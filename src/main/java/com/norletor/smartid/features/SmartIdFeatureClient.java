package com.norletor.smartid.features;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The feature switches that the sign-in service publishes for the board's account.
 */
public interface SmartIdFeatureClient {
    Completable pullFeatures();

    Single<Boolean> getFeatureEnabled(String name);

    Observable<Boolean> observeFeatureEnabled(String name);
}
