/*
 * Binds to a board client service in another package and publishes the connection through a
 * BehaviorSubject. Each request waits through getService for the first connected service and runs
 * on the IO scheduler. Most token and account calls go through runOnGuestAccount, which turns the
 * service's asynchronous listener callbacks into RxJava Singles. A disconnect publishes an empty
 * reference, so later calls wait for the next connection. A failed bind puts the subject into an
 * error state, so pending and later requests fail. getDebugDisplayProperties alone reads the
 * current connection without waiting.
 */
package com.norletor.smartid.client;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BaseBundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;

import com.norletor.smartid.IAsyncListener;
import com.norletor.smartid.ISmartIdBoardClientService;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * Client of SmartIdBoardClientService.
 * 
 * <p>This class provides a similar interface as the SmartIdClient, except
 * it gets all of the information from SmartIdBoardClientService rather than by
 * querying the accounts directly.
 */
public class SmartIdBoardClient implements SmartIdBoardClientOrProxy {
  private final Context context;
  /**
   * Holds the latest binder state: a reference holding the service after connect, an empty
   * reference after disconnect, or an error if binding failed. The AtomicReference wrapper lets
   * "no service" be emitted, because RxJava 2 subjects reject null items.
   */
  private final BehaviorSubject<AtomicReference<ISmartIdBoardClientService>> proxyServiceSubject = BehaviorSubject.create();

  public SmartIdBoardClient(Context context) {
    this(context, false);
  }

  /**
   * With forGuest set, the service is bound in the owner user through reflection instead of in the
   * calling user.
   */
  public SmartIdBoardClient(Context context, boolean forGuest) {
    this.context = context;

    Intent intent = new Intent()
        .setClassName(
            "com.norletor.commandservice",
            "com.norletor.smartid.client.SmartIdBoardClientService");
    ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        proxyServiceSubject.onNext(new AtomicReference<>(
            ISmartIdBoardClientService.Stub.asInterface(iBinder)));
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
        // Emitting an empty reference, rather than nothing, lets getService filter it out and wait
        // for the next connection.
        proxyServiceSubject.onNext(new AtomicReference<>());
      }
    };

    boolean result;
    if (forGuest) {
      try {
        // Get the OWNER userhandle
        @SuppressLint("DiscouragedPrivateApi")
        Field field = UserHandle.class.getDeclaredField("OWNER");
        if (field == null) {
          throw new RuntimeException("Unable to get userhandle");
        }
        field.setAccessible(true);
        UserHandle owner = (UserHandle) field.get(null);

        // bindServiceAsUser is found on Context by reflection and then invoked with the owner
        // handle and BIND_AUTO_CREATE. Its Boolean result feeds the same failure check as
        // bindService.
        @SuppressLint("DiscouragedPrivateApi")
        Method method = Context.class.getMethod(
            "bindServiceAsUser",
            Intent.class,
            ServiceConnection.class,
            int.class,
            UserHandle.class);

        result = (Boolean) method.invoke(
            context,
            intent,
            serviceConnection,
            Context.BIND_AUTO_CREATE,
            owner);
      } catch (Exception e) {
        // Reflection failures are rethrown unchecked, so the constructor fails instead of leaving
        // the subject without any value.
        throw Exceptions.propagate(e);
      }
    } else {
      result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    if (!result) {
      // After onError the subject is terminated. Every Single from getService then fails at once
      // instead of waiting forever, and later connection events are ignored.
      proxyServiceSubject.onError(new RuntimeException("Unable to bind to board client service"));
      Timber.e("Unable to bind to board client service");
    }
  }

  public Single<String> refreshAccessToken(String attemptedAccessToken) {
    return runOnGuestAccount((svc, cb) -> svc.refreshAccessToken(attemptedAccessToken, cb));
  }

  public Single<String> getAccessToken() {
    return runOnGuestAccount(ISmartIdBoardClientService::getAccessToken);
  }

  /**
   * This method does not use the listener callback. The remote method is called directly inside
   * fromAction, and the Completable finishes when that call returns.
   */
  public Completable resetAccount() {
    return getService()
        .subscribeOn(Schedulers.io())
        .flatMapCompletable(svc -> Completable.fromAction(svc::resetAccount));
  }

  public Single<String> getAccountId() {
    return runOnGuestAccount(ISmartIdBoardClientService::getAccountId);
  }

  public Single<String> getKId() {
    return runOnGuestAccount(ISmartIdBoardClientService::getKId);
  }

  public Single<String> getPrivateKey() {
    return runOnGuestAccount(ISmartIdBoardClientService::getPrivateKey);
  }

  public Completable deleteAccount() {
    // Uses the listener path but drops the string it reports, so only success or error reaches the
    // caller.
    return runOnGuestAccount(ISmartIdBoardClientService::deleteAccount).ignoreElement();
  }

  public Completable invalidateAndDeleteAccount() {
    return getService()
        .subscribeOn(Schedulers.io())
        .flatMapCompletable(svc -> Completable.fromAction(svc::invalidateAndDeleteAccount));
  }

  /**
   * Does not wait for a connection. It returns the "Unknown" placeholders when there is no
   * connection yet, after a disconnect, after a bind error (getValue is then null) or when the
   * remote call fails.
   */
  public DebugDisplayProperties getDebugDisplayProperties() {
    DebugDisplayProperties empty = new DebugDisplayProperties(
        "Unknown",
        "Unknown",
        0,
        0);

    AtomicReference<ISmartIdBoardClientService> reference = proxyServiceSubject.getValue();
    if (reference == null) {
      return empty;
    }

    ISmartIdBoardClientService svc = reference.get();
    if (svc == null) {
      return empty;
    }

    try {
      BaseBundle debugDisplayProperties = svc.getDebugDisplayProperties();
      return new DebugDisplayProperties(
          debugDisplayProperties.getString("token"),
          debugDisplayProperties.getString("accountId"),
          debugDisplayProperties.getLong("issueTime"),
          debugDisplayProperties.getLong("expireTime"));
    } catch (RemoteException e) {
      Timber.e(e);
      return empty;
    }
  }

  private Single<ISmartIdBoardClientService> getService() {
    // Emits the first connected service and waits if none has arrived yet. An error in the subject
    // fails the Single. Each subscription reads the subject again, so after a reconnection it
    // picks up the new binder.
    return proxyServiceSubject.filter(svc -> svc.get() != null).firstOrError().map(AtomicReference::get);
  }

  private interface GuestAccountRunner {
    void run(ISmartIdBoardClientService svc, IAsyncListener callback) throws RemoteException;
  }

  /**
   * Each subscription passes the remote call a fresh IAsyncListener stub. The Single ends when the
   * service calls onSuccess or onError, and the error text is wrapped in a plain Throwable.
   * tryOnError drops an error that arrives after the subscriber has disposed, instead of passing
   * it to the global handler.
   */
  private Single<String> runOnGuestAccount(GuestAccountRunner runner) {
    return getService()
        .subscribeOn(Schedulers.io())
        .flatMap(svc -> Single.create(emitter -> runner.run(svc, new IAsyncListener.Stub() {
          @Override
          public void onSuccess(String s) throws RemoteException {
            emitter.onSuccess(s);
          }

          @Override
          public void onError(String s) throws RemoteException {
            emitter.tryOnError(new Throwable(s));
          }
        })));
  }
  /**
   * Returns a Single that emits an access token.
   *
   * The first subscription gets the current access token; every later subscription gets the
   * access token and then refreshes it.
   */
  @Override
  public Single<String> getTokenSource() {
    return SmartIdClientOrProxyBase.getTokenSingle(this);
  }

  @Override
  public void showSignBackIn(String traceId) {
    SmartIdClientOrProxyBase.showSignBackIn(context, traceId);
  }
}
