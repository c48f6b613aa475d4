// A stand-in for the board's ink accelerator manager, which can't be had here: the accelerator is a
// service of the iQ4 display, and no such display is here, so opening it fails.
package com.norletor.iq.inkaccelerator

import android.content.Context
import android.os.RemoteException
import com.norletor.iq.inkaccelerator.proxy.IInkAcceleratorManager
import com.norletor.iq.inkaccelerator.proxy.InkAcceleratorService
import java.util.concurrent.CompletableFuture

class InkAcceleratorManager(private val context: Context) : IInkAcceleratorManager {
    /** Completes with null: there is no accelerator service to connect to. */
    fun open(): CompletableFuture<InkAcceleratorManager?> = CompletableFuture.completedFuture(null)

    fun createInkAcceleratorService(): CompletableFuture<InkAcceleratorService> =
        CompletableFuture<InkAcceleratorService>().apply { completeExceptionally(IllegalStateException("No ink accelerator service")) }

    fun close() {}

    fun destroy() {}

    override fun onRemoteException(e: RemoteException) {}
}
