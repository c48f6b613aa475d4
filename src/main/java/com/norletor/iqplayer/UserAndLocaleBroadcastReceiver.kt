/*
 * Ties a receiver to an owner's lifecycle: it is registered on ON_CREATE and unregistered on
 * ON_DESTROY, both through the weakly held activity. When the user moves to the background or the
 * locale changes, it finishes that activity. If the activity has already been collected, each of
 * these steps returns early.
 */
package com.norletor.iqplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference
import timber.log.Timber

class UserAndLocaleBroadcastReceiver(
  lifecycleOwner: LifecycleOwner,
  private val activity: WeakReference<AppCompatActivity>
) : BroadcastReceiver(), LifecycleObserver {

  init {
    // Adding the observer here makes the annotated callbacks fire, and an owner already past
    // ON_CREATE replays that event on addition.
    lifecycleOwner.lifecycle.addObserver(this)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  fun onCreate() {
    val context = activity.get() ?: return
    Timber.d("User and Locale: Register receiver")
    context.registerReceiver(this, IntentFilter().apply {
      addAction(Intent.ACTION_USER_BACKGROUND)
      addAction(Intent.ACTION_LOCALE_CHANGED)
    })
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    val context = activity.get() ?: return
    Timber.d("User and Locale: Unregister receiver")
    context.unregisterReceiver(this)
  }

  override fun onReceive(context: Context, intent: Intent) {
    Timber.d("User and Locale Broadcast: ${intent.action}")
    val activity = activity.get() ?: return
    Timber.d("User and Locale: Finishing activity after user or locale change")
    activity.finish()
  }
}
