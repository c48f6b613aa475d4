/*
 * Contract for requesting and releasing locks on string paths. Results come back through per-path
 * or per-map callbacks, or as an RxJava Single. The interface extends AutoCloseable, so it works
 * with use or try-with-resources.
 */
package com.norletor.homescreen.accessmanager

import com.norletor.homescreen.accessmanager.internal.ILockRequest
import io.reactivex.Single
import java.io.IOException

interface IAccessManager : AutoCloseable {
    fun request(path: String, timeoutInSeconds: Int, response: (RequestLockResponse) -> Unit): ILockRequest

    @Throws(IOException::class)
    fun isOwnedOrRequestedLock(path: String): Boolean

    fun request(paths: List<String>, timeoutInSeconds: Int, response: (Map<String, RequestLockResponse>) -> Unit): ILockRequest
    /**
     * Unlike the other overloads, this one returns no ILockRequest handle.
     */
    fun request(path: String, response: (RequestLockResponse) -> Unit)
    fun request(paths: List<String>, response: (Map<String, RequestLockResponse>) -> Unit): ILockRequest
    fun request(path: String, timeoutInSeconds: Int): Single<RequestLockResponse>
    fun release(path: String)
    fun release(paths: List<String>)
}
