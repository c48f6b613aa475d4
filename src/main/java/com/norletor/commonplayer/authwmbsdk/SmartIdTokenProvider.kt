/*
 * Bridges SmartIdProvider to the promise-based SmartIDAuthTokenProvider interface. getToken
 * returns a pending promise at once, then a coroutine fetches the token, retrying while the error
 * marker comes back, and resolves or rejects the promise. resetSmartId swaps the provider that
 * later fetches use.
 */
package com.norletor.commonplayer.authwmbsdk

import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.wmb.messagingbus.providers.SmartIDAuthTokenProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jdeferred.Promise
import org.jdeferred.impl.DeferredObject
import timber.log.Timber

class SmartIdTokenProvider(private var smartIdProvider: SmartIdProvider) : SmartIDAuthTokenProvider {
    override fun getToken(): Promise<String, Throwable, Void> {
        val deferredObject: DeferredObject<String, Throwable, Void> = DeferredObject()
        // Dispatchers.Main.immediate runs the loop on the main thread, starting right away if the
        // caller is already on it.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            try {
                var count = 40  // 40 retries at 250 ms each is about 10 seconds
                var result = smartIdProvider.fetchAccessToken(true)
                // The first call plus up to 40 retries makes at most 41 fetches, and any other
                // returned string resolves the promise.
                while (result == "error_occurred" && count > 0) {
                    Timber.d("SMART ID: Retrying fetchAccessToken ${count}")
                    delay(250L)
                    count--
                    result = smartIdProvider.fetchAccessToken(true)
                }
                if (result != "error_occurred") {
                    deferredObject.resolve(result)
                } else {
                    deferredObject.reject(RuntimeException("SMART ID: Bad access token returned."))
                }
            } catch (e: Throwable) {
                // A thrown fetch error rejects the promise instead of escaping the GlobalScope
                // coroutine.
                deferredObject.reject(e)
            }
        }
        return deferredObject.promise()
    }

    fun resetSmartId(smartIdProvider: SmartIdProvider) {
        this.smartIdProvider = smartIdProvider
    }
}
