/*
 * Binds to a service as soon as an instance is built and unbinds on close, so it fits a use block.
 * Subclasses get the binder and the disconnect notice through the two abstract callbacks. The
 * inner connection just forwards both callbacks to them.
 */
package com.norletor.iqplayer.util.android

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import timber.log.Timber

abstract class AutoServiceBinding(
    private val context: Context,
    private val intent: Intent
) : AutoCloseable {
    /**
     * Records whether bindService succeeded; unbind acts only when this is true, so closing twice
     * or after a failed bind does nothing.
     */
    private var isBound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            this@AutoServiceBinding.onServiceConnected(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            this@AutoServiceBinding.onServiceDisconnected()
        }
    }

    override fun close() {
        unbind()
    }

    init {
        // connection is declared above this block, so it is already set when bind passes it to
        // bindService; moving init higher would pass null.
        bind()
    }

    private fun bind() {
        isBound = context.bindService(
            intent,
            connection,
            Context.BIND_AUTO_CREATE
        )
        // After a failed bind no callback arrives, and only an error log is written.
        if (!isBound) {
            Timber.e("Failed to bind to service. Package: ${intent.component?.packageName} Class: ${intent.component?.className}")
        }
    }

    private fun unbind() {
        if (isBound) {
            context.unbindService(connection)
            isBound = false
        }
    }

    protected abstract fun onServiceConnected(binder: IBinder)
    protected abstract fun onServiceDisconnected()
}
