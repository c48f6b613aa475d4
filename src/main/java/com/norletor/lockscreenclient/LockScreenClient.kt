/*
 * Turns lock-screen visibility reported by a remote ILockScreenStatus service into a stream of
 * LockScreenStatus values. On construction it publishes QUERYING and subscribes to the
 * ServiceClient connection stream. Each live connection gets statusCallback registered, and the
 * remote side then pushes LOCKED or UNLOCKED through that callback. A disconnect publishes
 * QUERYING again. cleanup() unregisters the callback from the last connection and ends the
 * subscription.
 */
package com.norletor.lockscreenclient

import com.norletor.lockscreen.ILockScreenStatus
import com.norletor.lockscreen.ILockScreenStatusCallback

import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import timber.log.Timber

class LockScreenClient(val serviceClient: ServiceClient<ILockScreenStatus>) {

    private var lockScreenConnection: ILockScreenStatus? = null
    /**
     * Serialized because values arrive both from the connection subscription and from binder
     * callbacks; being a BehaviorSubject, each new subscriber first receives the latest status.
     */
    val statusPublisher: Subject<LockScreenStatus> = BehaviorSubject.create<LockScreenStatus>().toSerialized()

    private val disposable = SerialDisposable()

    enum class LockScreenStatus {
        QUERYING, UNLOCKED, LOCKED
    }

    private val statusCallback: ILockScreenStatusCallback.Stub = object : ILockScreenStatusCallback.Stub() {
        override fun onLockScreenStatusChange(isShowing: Boolean) {
            val status = if (isShowing) LockScreenStatus.LOCKED else LockScreenStatus.UNLOCKED
            statusPublisher.onNext(status)
        }
    }

    init {
        statusPublisher.onNext(LockScreenStatus.QUERYING)
        disposable.set(serviceClient.connectionPublisher
                .subscribe(
                        Consumer { holder: ServiceClient.Holder<ILockScreenStatus> ->
                            if (holder.value == null) {
                                // A null holder means the service disconnected, so the state is
                                // unknown until a new connection reports again.
                                statusPublisher.onNext(LockScreenStatus.QUERYING)
                            } else {
                                try {
                                    holder.value!!.setStatusCallback(statusCallback)
                                } catch (e: Exception) {
                                    Timber.d(e, "Exception setting status callback.")
                                }
                            }
                            lockScreenConnection = holder.value
                        },
                        // Errors from the connection stream are only logged
                        Consumer<Throwable> { Timber.e(it) }
                )
        )
    }

    fun cleanup() {
        lockScreenConnection?.let {
            try {
                it.removeStatusCallback(statusCallback)
            } catch (e: Exception) {
                Timber.d(e, "Exception removing status callback.")
            }
        }

        disposable.set(null)
    }
}
