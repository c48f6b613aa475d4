/*
 * Binds to an Android service named by package and class, and publishes its interface, converted
 * by cast, through connectionPublisher; Holder(null) signals a disconnect. Construction runs
 * rebindRunnable at once, which drops any earlier binding and calls bindService. If bindService
 * returns false or throws, the runnable reposts itself every 5000 ms on the main looper. A
 * disconnect also schedules a rebind, and a successful connection cancels pending retries.
 * serviceBound is the shared flag that guards both bindService and unbindService, and cleanup()
 * unbinds and cancels retries.
 */
package com.norletor.lockscreenclient

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

class ServiceClient<T> constructor(
        private val context: Context,
        private val pkg: String,
        private val cls: String,
        private val cast: (IBinder) -> T) {

    private var serviceBound = false
    val connectionPublisher: BehaviorSubject<Holder<T>> = BehaviorSubject.create()

    /**
     * Wraps the interface so that a disconnect can still be published, since RxJava subjects
     * reject null items.
     */
    class Holder<out T>(val value: T?)

    /**
     * Retries are posted to the main looper, so rebindRunnable runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.d("Service $cls connected.")
            cancelRebindTry()
            connectionPublisher.onNext(Holder(cast(service))) // NOTE: We never get service == null
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Timber.d("Service $cls disconnected.")
            connectionPublisher.onNext(Holder(null)) // NOTE: null indicates to the client that the service is disconnected
            tryRebindService()
        }
    }

    private val rebindRunnable = Runnable {
        // Clears any existing binding first, so bindService below is always attempted with
        // serviceBound false.
        disconnect(context)

        // If binding to service fails try binding to the service again at intervals
        if (initConnection(context)) {
            // Successful binding to service
        } else {
            Timber.d("Service $cls not bound, retry.")
            tryRebindService()
        }
    }

    private fun cancelRebindTry() {
        handler.removeCallbacks(rebindRunnable)
    }

    private fun tryRebindService() {
        handler.postDelayed(rebindRunnable, SERVICE_REBIND_DELAY)
    }

    private fun initConnection(context: Context): Boolean {
        try {
            if (!serviceBound) {
                val intent = Intent()
                intent.component = ComponentName(pkg, cls)
                serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception initializing $cls service connection.")
        }

        return serviceBound
    }

    private fun disconnect(context: Context) {
        cancelRebindTry()
        if (serviceBound) {
            context.unbindService(serviceConnection)
        }
        serviceBound = false
    }

    fun cleanup() {
        disconnect(context)
    }

    companion object {
        private const val SERVICE_REBIND_DELAY = 5000L
    }

    init {
        rebindRunnable.run()
    }
}
