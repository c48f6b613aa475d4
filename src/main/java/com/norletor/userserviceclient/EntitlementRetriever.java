/*
 * Relays one provider's entitlement states into a shared BehaviorSubject, so that each new
 * subscriber gets the latest state at once.
 */
package com.norletor.userserviceclient;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Hands on the entitlement states that the connected provider reports.
 */
final class EntitlementRetriever {
    private static final BehaviorSubject<UserEntitlementState> entitlementSubject = BehaviorSubject.create();

    private EntitlementRetriever() {
    }

    static void setProvider(EntitlementProvider provider) {
        // An error from the provider terminates the shared subject, which then emits nothing more.
        provider.getEntitlement().subscribe(entitlementSubject::onNext, entitlementSubject::onError);
    }

    static Observable<UserEntitlementState> getEntitlementSubject() {
        return entitlementSubject;
    }
}
