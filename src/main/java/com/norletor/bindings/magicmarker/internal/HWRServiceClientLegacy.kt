/*
 * Binds to and starts a handwriting-recognition service in another package by explicit component
 * name, then publishes its interface through a state flow that holds null until the connection
 * arrives and again after it drops; the companion passes this constructor to SingletonHolder1.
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

class HWRServiceClientLegacy(context: Context) {
    companion object :
        SingletonHolder1<HWRServiceClientLegacy, Context>(::HWRServiceClientLegacy)

    /**
     * Written only by the connection callbacks below; readers get the read-only view and must
     * handle null.
     */
    private val _hwrService = MutableStateFlow<IHWRService?>(null)

    val hwrService: StateFlow<IHWRService?> = _hwrService

    private val serviceConnection: ServiceConnection

    init {
        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName?, boundService: IBinder?) {
                Log.d("HWRServiceClientLegacy", "HWRService connected")
                // asInterface wraps the binder as an IHWRService, as a proxy when the service is
                // remote.
                _hwrService.value = IHWRService.Stub.asInterface(boundService)
            }

            override fun onServiceDisconnected(className: ComponentName?) {
                Log.d("HWRServiceClientLegacy", "HWRService disconnected")
                _hwrService.value = null
            }
        }

        val i = Intent().setClassName(
            "com.norletor.hwrservice",
            "com.norletor.hwrservice.HWRService"
        )
        // BIND_AUTO_CREATE creates the service if needed; startService also keeps it running apart
        // from this binding.
        context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE)
        context.startService(i)
    }
}
