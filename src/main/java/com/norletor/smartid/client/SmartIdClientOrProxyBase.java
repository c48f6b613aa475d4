package com.norletor.smartid.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Single;

public abstract class SmartIdClientOrProxyBase implements SmartIdClientOrProxy {
  /**
   * Returns a Single that emits an access token.
   *
   * The first subscription gets the current access token; every later subscription gets the
   * access token and then refreshes it.
   */
  static Single<String> getTokenSingle(SmartIdClientOrProxy client) {
    // Shared by every subscription to the returned Single, so only the first one skips the
    // refresh.
    Holder<Boolean> didFetchToken = new Holder<>(false);
    // The choice is made at subscribe time. Later subscriptions pass the current token to
    // refreshAccessToken to force a new one.
    return Single.<Single<String>>create(emitter -> {
      if (didFetchToken.value) {
        emitter.onSuccess(
            client.getAccessToken().flatMap(client::refreshAccessToken));
      } else {
        didFetchToken.value = true;
        emitter.onSuccess(client.getAccessToken());
      }
    }).flatMap(inner -> inner);
  }

  private static final String SMART_SIGN_IN_PKG = "com.norletor.smartsignin";
  private static final String SIGN_BACK_IN_CLASS = SMART_SIGN_IN_PKG + ".activity.SignBackInActivity";
  private static final String INTENT_EXTRA_TRACE_ID = "TRACE_ID";

  public static void showSignBackIn(Context context, String traceId) {
    // Posting to the main looper lets this be called from any thread.
    Handler mainHandler = new Handler(Looper.getMainLooper());

    // Start the sign back in activity after a 2 s delay
    long signBackInDelay = 2000;
    mainHandler.postDelayed(() -> {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName(SMART_SIGN_IN_PKG, SIGN_BACK_IN_CLASS));
      // Needed because the context may not be an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (traceId != null) {
        intent.putExtra(INTENT_EXTRA_TRACE_ID, traceId);
      }
      context.startActivity(intent);
    }, signBackInDelay);
  }

  @Override
  public Single<String> getTokenSource() {
    return getTokenSingle(this);
  }

  protected static class Holder<T> {
    public T value;

    public Holder(T value) {
      this.value = value;
    }
  }
}
