/*
 * Binds to the user service, retrying every five seconds on the main looper until binding succeeds
 * or after the service drops. Connection state is published on connectionPublisher. Refresh
 * requests pass through a two-second debounce, then wait for a connected service and ask it for
 * the cached entitlement. Successful results land in entitlementPublisher, from which
 * getEntitlement hands out one state.
 */
package com.norletor.userserviceclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.norletor.userservice.IUserEntitlementListener;
import com.norletor.userservice.IUserService;
import com.norletor.userservice.UserEntitlement;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * <p>High level client for the smart user service entitlement operations.</p>
 */
public class EntitlementProvider {

    /**
     * A burst of refresh requests collapses into a single refreshEntitlement call once two quiet
     * seconds pass.
     */
    private static final int sRefreshIntervalSeconds = 2;
    private static final long SERVICE_REBIND_DELAY = 5000; // 5sec
    /**
     * Passed to getEntitlementCached as its timeout, in milliseconds.
     */
    private static final int sEntitlementRefreshTimeoutMilli = 10 * 1000; // 10s

    private boolean serviceBound = false;
    /**
     * A BehaviorSubject, so a refresh started later still receives the latest holder at once; a
     * holder with a null service marks a disconnect.
     */
    private final BehaviorSubject<UserServiceHolder> connectionPublisher = BehaviorSubject.create();
    /**
     * Serialized because onNext is called from binder callback threads.
     */
    private final Subject<UserEntitlementState> entitlementPublisher = BehaviorSubject.<UserEntitlementState>create().toSerialized();
    /**
     * A PublishSubject, so requests made while no debounce subscription exists (before a bind or
     * after disconnect) are lost.
     */
    private final Subject<Boolean> refreshPublisher = PublishSubject.<Boolean>create().toSerialized();
    /**
     * Setting a SerialDisposable disposes its previous value, so at most one refresh wait and one
     * debounce subscription stay live.
     */
    private final SerialDisposable refreshDisposable = new SerialDisposable();
    private final SerialDisposable refreshPublisherDisposable = new SerialDisposable();

    private Context context;
    private final Handler handler;
    /**
     * Disconnects first to reset the binding and subscriptions, then binds; on failure it reposts
     * itself, looping every five seconds until bindService succeeds.
     */
    private final Runnable rebindRunnable = () -> {
        disconnect(context);
        if (!initConnection(context)) {
            Timber.d("Service not bound, retry.");
            tryRebindService();
        }
    };

    /**
     * Constructor, which initiates the service binding.
     * @param context activity or other context used to bind to the user service.
     */
    public EntitlementProvider(final Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        // The first attempt runs synchronously on the constructing thread; only retries go through
        // the handler.
        rebindRunnable.run();
    }

    // Service binding handler

    private static final String SMART_SIGN_IN = "com.norletor.smartsignin";
    /**
     * Resolves to "com.norletor.smartsignin.service.UserService" inside package
     * com.norletor.smartsignin.
     */
    private static final String SMART_USER_SERVICE = SMART_SIGN_IN + ".service.UserService";

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Timber.d("EntitlementProvider service connected.");
            // A pending retry must not unbind the connection that just succeeded.
            cancelRebindTry();
            connectionPublisher.onNext(new UserServiceHolder(IUserService.Stub.asInterface(iBinder)));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Timber.d("EntitlementProvider service disconnected.");
            // Publishing a null holder makes later refreshes wait for a new service instead of
            // using the dead one.
            connectionPublisher.onNext(new UserServiceHolder(null));
            tryRebindService();
        }
    };

    private void cancelRebindTry() {
        handler.removeCallbacks(rebindRunnable);
    }

    private void tryRebindService() {
        handler.postDelayed(rebindRunnable, SERVICE_REBIND_DELAY);
    }

    private boolean initConnection(final Context context) {
        try {
            if (!serviceBound) {
                // Bind to the service
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(SMART_SIGN_IN, SMART_USER_SERVICE));
                // bindService returns false when the service cannot be bound, which leads to a
                // retry.
                serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            // Also reached when already bound, in which case the debounce subscription is
            // replaced.
            if (serviceBound) {

                // Initiate a debounced refresh whenever a refresh request is published.
                Disposable disposable = refreshPublisher
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .toFlowable(BackpressureStrategy.DROP)
                        .debounce(sRefreshIntervalSeconds, TimeUnit.SECONDS)
                        .subscribe(v -> refreshEntitlement(), e -> Timber.e(e, "Exception publishing refresh event."));
                refreshPublisherDisposable.set(disposable);

                // Initiate the entitlement get cycle.
                refreshPublisher.onNext(true);
            }
        }
        catch (Exception e) {
            Timber.e(e, "Exception initializing entitlement service connection.");
        }
        // If bindService throws, serviceBound stays false and the caller retries.
        return serviceBound;
    }

    /**
     * Disconnects the entitlement provider from the service, and release all connections and listeners.
     * @param context the activity or other context of the service binding caller.
     */
    public void disconnect(final Context context) {
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
        }
        // Clearing both disposables cancels any refresh waiting for a service and stops the
        // debounce.
        refreshDisposable.set(null);
        refreshPublisherDisposable.set(null);
    }

    /**
     * Gets the current entitlement asynchronously.
     * <p>Requests a debounced refresh and returns the first published entitlement state.</p>
     * @return single user entitlement state observable.
     */
    public Single<UserEntitlementState> getEntitlement() {
        Timber.d("get entitlement.");
        refreshPublisher.onNext(true);
        // takeUntil(v -> true) completes after the first item. If a state was already published,
        // that cached value is returned at once; otherwise the Single stays pending until a
        // refresh succeeds.
        return entitlementPublisher
                .takeUntil(v -> true)
                .singleOrError();
    }

    /**
     * Requests the entitlement from the user service.  The result will be published by the
     * entitlement publisher above.
     */
    public void refreshEntitlement() {
        Timber.d("Refreshing entitlement.");
        // filter plus takeUntil complete on the first non-null service (the current one if already
        // connected), and takeLast(1) emits just that one.
        Disposable disposable = connectionPublisher
                .observeOn(Schedulers.io())
                .filter(v -> v.userService != null)
                .takeUntil(v -> v.userService != null)
                .takeLast(1)
                .map(v -> v.userService)
                .subscribe(userService -> {
                    try {
                        // The callbacks run on a binder thread, hence the serialized publisher.
                        userService.getEntitlementCached(new IUserEntitlementListener.Stub() {
                            public void onUserEntitlementSuccess(UserEntitlement entitlement) {
                                entitlementPublisher.onNext(UserEntitlementState.createWith(entitlement));
                            }

                            public void onUserEntitlementFailed(int errorCode) {
                                Timber.e("Get entitlement error: %d", errorCode);
                                // Nothing is published, so clients keep using the previous value.
                            }
                        }, sEntitlementRefreshTimeoutMilli);
                    } catch (Exception e) {
                        Timber.d(e, "Exception refreshing user entitlement.");
                    }
                }, e -> Timber.e(e, "Refresh entitlement exception."));
        refreshDisposable.set(disposable);
    }

    /**
     * Wraps the service because RxJava 2 subjects reject null items, and null marks a disconnect.
     */
    static class UserServiceHolder {
        public IUserService userService;
        UserServiceHolder(IUserService service) {
            userService = service;
        }
    }
}
