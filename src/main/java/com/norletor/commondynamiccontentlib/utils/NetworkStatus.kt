package com.norletor.commondynamiccontentlib.utils

import android.content.Context
import com.norletor.commonplayer.util.android.ApplicationContext
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow

/**
 * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
 */
@ExperimentalCoroutinesApi
lateinit var instance: NetworkStatus

private const val TAG = "NetworkStatus"

/**
 * Whether the board has a working network connection, as the widgets panel sees it.
 */
@ExperimentalCoroutinesApi
class NetworkStatus private constructor(private val context: ApplicationContext) {

    fun isNetworkConnected(): Flow<Boolean> =
        com.norletor.commonplayer.network.NetworkStatus.isNetworkConnected(context)

    companion object {
        /**
         * One instance per process, made on first use.
         */
        @Synchronized
        fun getInstance(context: Context): NetworkStatus {
            if (!::instance.isInitialized) {
                instance = NetworkStatus(ApplicationContext(context))
            }
            return instance
        }
    }
}
