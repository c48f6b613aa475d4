package com.norletor.smartid.client;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The board's sign-in service, which also hands out the account's signing key.
 */
public interface SmartIdBoardClientOrProxy extends SmartIdClientOrProxy {
    Completable resetAccount();

    Single<String> getKId();

    Single<String> getPrivateKey();

    Completable deleteAccount();
}
