/*
 * Binds to an external handwriting recognition service and publishes its interface as a StateFlow
 * that is null until the connection is made and again after it drops. Construction both binds with
 * auto-create and starts the service. Only the ServiceConnection callbacks write the flow. One
 * shared instance is reached through the companion holder.
 */
package com.norletor.bindings.magicmarker.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

import com.norletor.bindings.magicmarker.utils.SingletonHolder1
import com.norletor.commonframework.handwritingrecognition.service.IHWRService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class HWRServiceClient(context: Context) {
    private val _hwrService = MutableStateFlow<IHWRService?>(null)
    val hwrService: StateFlow<IHWRService?> = _hwrService

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d("HWRData", "HWRService connected")
            // Wraps the raw binder in the typed proxy; collectors of hwrService then receive it.
            _hwrService.value = IHWRService.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d("HWRData", "HWRService disconnected")
            _hwrService.value = null
        }
    }

    init {
        val serviceIntent = Intent()
            .setClassName("com.norletor.hwrservice", "com.norletor.hwrservice.HWRService")

        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        context.startService(serviceIntent)
    }


    /**
     * The constructor reference is handed to the holder, so callers pass a Context to obtain the
     * instance.
     */
    companion object : SingletonHolder1<HWRServiceClient, Context>(::HWRServiceClient)
}
