/*
 * Binds to the widgets service by action and package and publishes its interface through a
 * StateFlow that callers can collect. Only the connection callbacks write the flow: a connection
 * sets the proxy and a disconnection clears it. Construction binds once, and the companion makes
 * one instance per process from the first context passed.
 */
package com.norletor.commondynamiccontentshared

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentService
import com.norletor.commondynamiccontentshared.utils.SingletonHolder1
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

private const val TAG = "CDCServiceClient"
private const val CDC_SERVICE_PACKAGE = "com.norletor.commondynamiccontentservice"
private const val CDC_SERVICE_ACTION = "com.norletor.commondynamiccontentservice.BIND"

/**
 * One binding to the board's widgets service per process; serviceClient is null while it is not
 * connected, and asking for it then binds again (the service may have come or gone since).
 */
class CDCServiceClient private constructor(context: Context) {
    /**
     * The application context is kept so that the binding does not depend on whichever activity
     * first created the singleton.
     */
    private val appContext = context.applicationContext
    private val _serviceClient = MutableStateFlow<ICommonDynamicContentService?>(null)
    val serviceClient: StateFlow<ICommonDynamicContentService?>
        get() = _serviceClient.also { if (it.value == null) bind() }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            _serviceClient.value = ICommonDynamicContentService.Stub.asInterface(binder)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            _serviceClient.value = null
        }
    }

    init {
        bind()
    }

    private fun bind() {
        val intent = Intent(CDC_SERVICE_ACTION).setPackage(CDC_SERVICE_PACKAGE)
        // bindService returns false when it cannot bind, for example when no matching service is
        // installed; the flow then stays null.
        if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "The widgets service is not available")
        }
    }

    companion object : SingletonHolder1<CDCServiceClient, Context>(::CDCServiceClient)
}
