/*
 * Provides launchers that run suspend blocks one at a time in a scope. They differ in what happens
 * to a block launched while another is busy: it waits, it is dropped, or the older one is
 * cancelled. Each factory keeps its own Mutex and passes a lock policy to
 * createLauncherWithUnconfinedWrapper. That wrapper starts the coroutine unconfined so the policy
 * runs in the caller's thread, then switches to the scope's dispatcher for the block.
 */
package com.norletor.commonplayer.util.kotlin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

interface SerialLauncher {
    fun launch(block: suspend CoroutineScope.() -> Unit): Job
}

fun CoroutineScope.unlimitedLauncher(): SerialLauncher {
    val mutex = Mutex()
    return createLauncherWithUnconfinedWrapper { scope, block ->
        mutex.withLock {
            block(scope)
        }
    }
}

fun CoroutineScope.dropLatestLauncher(): SerialLauncher {
    val mutex = Mutex()
    return createLauncherWithUnconfinedWrapper { scope, block ->
        val locked = mutex.tryLock()

        if (locked.not()) {
            // When the launcher is busy, the newly launched coroutine cancels itself, so the block
            // already running keeps going and the new one is discarded.
            scope.cancel()
            return@createLauncherWithUnconfinedWrapper
        }

        try {
            block(scope)
        } finally {
            mutex.unlock()
        }
    }
}

fun CoroutineScope.latestLauncher(): SerialLauncher {
    val mutex = Mutex()
    val latestJob = AtomicReference<Job>()

    return createLauncherWithUnconfinedWrapper { scope, block ->
        val job = scope.coroutineContext.job

        // Marks this job as the newest, then cancels the previous one and waits until it has
        // finished, so its lock is released.
        latestJob.getAndSet(job)?.cancelAndJoin()

        mutex.withLock {
            // Only the most recently launched block runs; older ones waiting for the lock are dropped
            if (latestJob.get() == job) {
                block(scope)
            } else {
                scope.cancel()
            }
        }
    }
}

private fun CoroutineScope.createLauncherWithUnconfinedWrapper(
    runBlockUnconfined: suspend (
        CoroutineScope, block: suspend CoroutineScope.() -> Unit
    ) -> Unit
): SerialLauncher {
    val interceptor = coroutineContext[ContinuationInterceptor]
        ?: Dispatchers.Default

    return object : SerialLauncher {
        override fun launch(block: suspend CoroutineScope.() -> Unit): Job {
            // The unconfined start runs the lock policy at once in the calling thread up to its
            // first suspension, so the policies see launches in call order.
            return this@createLauncherWithUnconfinedWrapper.launch(context = Dispatchers.Unconfined) {
                runBlockUnconfined(this) {
                    withContext(interceptor) {
                        block()
                    }
                }
            }
        }
    }
}

fun SerialLauncher.launchElseLogError(block: suspend CoroutineScope.() -> Unit): Job {
    return launch {
        try {
            // coroutineScope makes failures from children launched inside the block surface here.
            // Cancellation is rethrown, while other errors are logged, so the job completes
            // without failing its scope.
            coroutineScope(block)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Throwable) {
            Timber.e(ex)
        }
    }
}
