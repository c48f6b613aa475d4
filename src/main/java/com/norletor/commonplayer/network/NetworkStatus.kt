/*
 * Exposes device connectivity as a shared StateFlow, alongside two flags that callers set
 * directly. The first isNetworkConnected call builds a callbackFlow that registers a
 * ConnectivityManager callback. Registration is retried every five seconds while it throws
 * SecurityException. Each available or lost event triggers a fresh connectivity check, and the
 * result is sent into the flow. triggerNetworkConnectivityCheck pushes an on-demand check through
 * that same callback.
 */
package com.norletor.commonplayer.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.VisibleForTesting
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.launchWithStack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.plus
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.stateIn

object NetworkStatus {

    /**
     * Assigned when the callbackFlow producer starts and stays null until then, so
     * triggerNetworkConnectivityCheck does nothing before the first isNetworkConnected call.
     */
    @VisibleForTesting
    internal var networkStatusCallback: NetworkCallback? = null

    /**
     * Cached after the first build so every caller shares one flow and one system registration.
     */
    private var isConnected: StateFlow<Boolean>? = null

    /**
     * Both flags start false and change only through their setters.
     */
    private val _isSmartIdConnected: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isSmartIdConnected: Flow<Boolean> = _isSmartIdConnected

    private val _wmbSessionConnected: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val wmbSessionConnected: Flow<Boolean> = _wmbSessionConnected

    fun setSmartIdConnected(connected: Boolean) {
        _isSmartIdConnected.value = connected
    }

    fun setWmbSessionConnected(connected: Boolean) {
        _wmbSessionConnected.value = connected
    }

    @Synchronized
    fun isNetworkConnected(context: ApplicationContext): StateFlow<Boolean> {
        // Because the method is synchronized, concurrent first calls still create only one flow.
        if (isConnected == null) {
            // Eager sharing starts the producer immediately, so the callback registers before
            // anyone collects; false is reported until the first event arrives.
            isConnected =
                createCallbackFlow(context).stateIn(
                    (GlobalScope + Dispatchers.Main.immediate),
                    SharingStarted.Eagerly,
                    false
                )
        }

        return isConnected!!
    }

    /**
     * Trigger a one-time check to update the connectivity status instead of waiting for the
     * network status to change
     */
    fun triggerNetworkConnectivityCheck(context: ApplicationContext) {
        val connectivityManager: ConnectivityManager? =
            context.getSystemService(ConnectivityManager::class.java)

        // The manager is looked up even when no callback exists, but the !! can only throw once a
        // callback has been created.
        networkStatusCallback?.let {
            it.onNetworkStatusChange(isConnected(connectivityManager!!))
        }
    }

    private fun createCallbackFlow(appContext: Context): Flow<Boolean> =
        callbackFlow {
            // Stored on the object so code outside the flow can reach this producer's trySend.
            networkStatusCallback = createNetworkCallback(appContext)
            // awaitClose keeps the producer alive until collection is cancelled, then unregisters
            // the system callback.
            awaitClose { networkStatusCallback?.unregisterNetworkStatusCallback() }
        }

    @VisibleForTesting
    internal fun ProducerScope<Boolean>.createNetworkCallback(
        appContext: Context
    ): NetworkCallback =
        object : NetworkCallback {

            @VisibleForTesting
            var isRegisteredForNetworkCallbacks: Boolean = false

            @VisibleForTesting
            var manager =
                appContext.getSystemService(ConnectivityManager::class.java)!!

            @VisibleForTesting
            val request = buildNetworkRequest()

            @VisibleForTesting
            val networkCallback =
                object : ConnectivityManager.NetworkCallback() {
                    // Both events recompute status across the manager instead of judging by this
                    // one network, so losing one network still reports true while another is
                    // connected.
                    override fun onAvailable(network: Network) {
                        onNetworkStatusChange(isConnected(manager))
                    }

                    override fun onLost(network: Network) {
                        onNetworkStatusChange(isConnected(manager))
                    }
                }

            init {
                // Retry registration until the system accepts it
                (MainScope() + Dispatchers.Main.immediate).launchWithStack {
                    // After a successful registration the loop waits five seconds once more, then
                    // exits; after a SecurityException it reports false and tries again.
                    while (isRegisteredForNetworkCallbacks.not()) {
                        try {
                            manager.registerNetworkCallback(request, networkCallback)
                            isRegisteredForNetworkCallbacks = true
                        } catch (exception: SecurityException) {
                            onNetworkStatusChange(false)
                        }

                        delay(5_000)
                    }
                }
            }

            override fun onNetworkStatusChange(isConnected: Boolean) {
                // trySend never suspends, so the system callbacks can call it directly; a failed
                // send is ignored.
                trySend(isConnected)
            }

            override fun unregisterNetworkStatusCallback() {
                manager.unregisterNetworkCallback(networkCallback)
            }
        }

    @VisibleForTesting
    internal fun buildNetworkRequest(): NetworkRequest =
        NetworkRequest
            .Builder()
            .apply {
                // Only networks that offer internet access and are not restricted trigger the
                // callbacks.
                addCapability(NET_CAPABILITY_INTERNET)
                addCapability(NET_CAPABILITY_NOT_RESTRICTED)
            }.build()

    @VisibleForTesting
    internal fun isConnected(connectivityManager: ConnectivityManager): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later, the result is true if any known network reports connected; earlier
            // versions check only the active network.
            connectivityManager.allNetworks.any { network ->
                connectivityManager.getNetworkInfo(network)?.isConnected ?: false
            }
        } else {
            @Suppress("DEPRECATION")
            connectivityManager.activeNetworkInfo?.isConnected ?: false
        }

    interface NetworkCallback {
        fun onNetworkStatusChange(isConnected: Boolean)

        fun unregisterNetworkStatusCallback()
    }
}
