package com.norletor.userserviceclient;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Class used to proxy entitlement state from server to a local client-chained subject.
 */
class EntitlementProxy {
    /**
     * Constructor needs the client subject.
     *
     * @param entitlementSubject client subject that gets the entitlements forwarded.
     */
    EntitlementProxy(BehaviorSubject<UserEntitlementState> entitlementSubject) {
        this.entitlementSubject = entitlementSubject;
    }

    /**
     * This is permanent: nothing resets canProxy, so startProxy never subscribes again afterwards.
     */
    synchronized void disableProxy() {
        canProxy = false;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    synchronized void startProxy() {
        // The null check keeps repeated calls from adding subscriptions.
        if (canProxy && disposable == null) {
            // Error and completion are forwarded too, and either one terminates the client subject
            // for good.
            disposable = EntitlementRetriever.getEntitlementSubject().subscribe(
                    entitlementSubject::onNext,
                    entitlementSubject::onError,
                    entitlementSubject::onComplete);
        }
    }

    boolean canProxy = true;
    Disposable disposable;
    BehaviorSubject<UserEntitlementState> entitlementSubject;
}
