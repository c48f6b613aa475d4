/*
 * Ties a USB-detach broadcast receiver to a lifecycle owner, registering it on create and
 * unregistering it on destroy. When a detach arrives and the tracker's current lesson file lies on
 * USB storage, the activity is finished. The activity and the tracker are held weakly, so each
 * handler does nothing once either has been collected.
 */
package com.norletor.iqplayer.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.norletor.iqplayer.lesson.domain.LessonTracker
import com.norletor.iqplayer.util.io.isUsb
import java.io.File
import java.lang.ref.WeakReference
import timber.log.Timber

class UsbDetachedBroadcastReceiver(
    lifecycleOwner: LifecycleOwner,
    private val activity: WeakReference<AppCompatActivity>,
    private val lessonTracker: WeakReference<LessonTracker>
) : BroadcastReceiver(), LifecycleObserver {
    init {
        // Observing from init lets the owner's ON_CREATE and ON_DESTROY drive registration, so
        // callers never register or unregister the receiver themselves.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("USB Broadcast: ${intent.action}")
        val activity = activity.get() ?: return
        lessonTracker.get()?.let { lessonTracker ->
            val lessonFile = lessonTracker.fileLessonPath?.takeIf { path -> path.isNotEmpty() }?.let {
                File(it)
            }
            if (lessonFile?.isUsb() == true) {
                // Only the detach action finishes the activity; the filter built in onCreate asks
                // for that action alone.
                if (intent.action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
                    Timber.d("USB: Finishing activity after USB device with current lesson removed.")
                    activity.finish()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        val activity = activity.get() ?: return
        Timber.d("USB: Register USB detached receiver")
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        }
        // Registration is made on the activity, and onDestroy must reach the same activity through
        // the weak reference to undo it.
        activity.registerReceiver(this, filter)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        val activity = activity.get() ?: return
        Timber.d("USB: Unregister USB detached receiver")
        activity.unregisterReceiver(this)
    }
}
