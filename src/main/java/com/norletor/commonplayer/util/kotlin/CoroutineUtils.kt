package com.norletor.commonplayer.util.kotlin

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Identity hash, not guaranteed unique across live objects; ignores any overridden hashCode.
 */
val <T : Any> T.jvmId: Int
    get() = System.identityHashCode(this)

inline fun <T> logBlock(message: String, block: () -> T): T {
    Timber.d("Starting $message")
    return try {
        block().also {
            Timber.d("Finished $message")
        }
    } catch (exception: CancellationException) {
        Timber.d("Cancelled $message")
        throw exception
    } catch (t: Throwable) {
        Timber.d("Failed $message")
        Timber.e(t)
        throw t
    }
}

inline fun <T> logBlockAndResult(message: String, block: () -> T): T {
    Timber.d("Starting $message")
    return try {
        block()
            .also {
                Timber.d("Finished $message")
            }
    } catch (exception: CancellationException) {
        Timber.d("Cancelled $message")
        throw exception
    } catch (t: Throwable) {
        Timber.d("Failed $message")
        Timber.e(t)
        throw t
    }
        .also { Timber.d("Returning $message. Result: $it") }
}

/**
 * A null result is ambiguous: block may have returned null or thrown. Errors are swallowed too.
 */
inline fun <T> tryElseNull(block: () -> T): T? {
    return try {
        block()
    } catch (exception: CancellationException) {
        throw exception
    } catch (t: Throwable) {
        null
    }
}

inline fun tryElseLogError(block: () -> Unit) {
    try {
        block()
    } catch (exception: CancellationException) {
        throw exception
    } catch (t: Throwable) {
        Timber.e(t)
    }
}

inline fun <T> tryElseNullAndLogError(block: () -> T): T? {
    return try {
        block()
    } catch (exception: CancellationException) {
        throw exception
    } catch (t: Throwable) {
        Timber.e(t)
        null
    }
}

/**
 * Notice exceptions thrown inside [block] with [wrap] function, [CancellationException] will not be
 * noticed, just rethrow
 */
inline fun <T> noticeError(
    wrap: (Throwable) -> NoticeMeException,
    block: () -> T
): T {
    return try {
        block()
    } catch (exception: CancellationException) {
        throw exception
    } catch (t: Throwable) {
        throw wrap(t)
    }
}

/**
 * Creates new [Job] on [this] coroutine. Errors of this [Job] get the suppressed start stack
 * and are rethrown.
 *
 * @param [context] context of the coroutine. The default value is [EmptyCoroutineContext].
 * @param [start] coroutine start option. The default value is [CoroutineStart.DEFAULT].
 * @param [block] the coroutine code which will be invoked in the context of the provided scope.
 * */
fun CoroutineScope.launchWithStack(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    return this.launchAndHandleError(context, start, block) { exception ->
        context[CoroutineName]?.let { coroutineName ->
            Timber.d("Rethrowing launchWithStack error from: ${coroutineName.name}")
        }
        throw exception
    }
}

/**
 * Creates new [Deferred] on [this] coroutine. Any [Throwable] thrown by the returned [Deferred]
 * gets the suppressed stacks of where the coroutine was started and awaited.
 *
 * @param [context] context of the deferred coroutine. The default value is [EmptyCoroutineContext].
 * @param [start] coroutine start option. The default value is [CoroutineStart.DEFAULT].
 * @param [block] the coroutine code which will be invoked in the context of the provided scope.
 * */
fun <T> CoroutineScope.asyncWithStack(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T
): Deferred<T> {
    // Created here, before the coroutine starts, so its stack trace records where asyncWithStack
    // was called rather than the coroutine's own frames.
    val suppressedStartCoroutineException = SuppressedStartCoroutineException()
    val deferred = async(context, start) {
        try {
            // coroutineScope waits for children launched by block and rethrows their failure here,
            // so child errors also get the suppressed start stack.
            coroutineScope {
                block()
            }
        } catch (t: Throwable) {
            // Unlike launchAndHandleError, this also tags CancellationException before rethrowing
            // it.
            t.addSuppressed(suppressedStartCoroutineException)
            throw t
        }
    }

    // Only await is decorated; every other Deferred member, including getCompleted, goes straight
    // to the inner deferred without the await stack.
    return object : Deferred<T> by deferred {
        override suspend fun await(): T {
            // Created on each await call, so its stack records the awaiting caller; a failure
            // rethrown here carries both the start and await stacks.
            val suppressedAwaitCoroutineException = SuppressedAwaitCoroutineException()
            return try {
                deferred.await()
            } catch (t: Throwable) {
                t.addSuppressed(suppressedAwaitCoroutineException)
                throw t
            }
        }
    }
}

/**
 * Creates new [Job] on [this] coroutine. [CancellationException] of this [Job] will not be
 * rethrown and error will be logged at [Timber.e].
 *
 * @param [context] context of the coroutine. The default value is [EmptyCoroutineContext].
 * @param [start] coroutine start option. The default value is [CoroutineStart.DEFAULT].
 * @param [block] the coroutine code which will be invoked in the context of the provided scope.
 * */
fun CoroutineScope.launchAndLogError(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    return this.launchAndHandleError(
        context = context,
        start = start,
        block = block
    ) { exception ->
        Timber.e(exception)
    }
}

/**
 * Creates new [Job] on [this] coroutine. [CancellationException] of this [Job] will not be
 * rethrown and error will be logged at [Timber.w].
 *
 * @param [context] context of the coroutine. The default value is [EmptyCoroutineContext].
 * @param [start] coroutine start option. The default value is [CoroutineStart.DEFAULT].
 * @param [block] the coroutine code which will be invoked in the context of the provided scope.
 * */
fun CoroutineScope.launchAndLogWarning(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    return this.launchAndHandleError(
        context = context,
        start = start,
        block = block
    ) { exception ->
        Timber.w(exception)
    }
}

/**
 * Creates new [Job] on [this] coroutine. [CancellationException] of this [Job] will not be
 * handled by [errorBlock].
 *
 * @param [context] context of the coroutine. The default value is [EmptyCoroutineContext].
 * @param [start] coroutine start option. The default value is [CoroutineStart.DEFAULT].
 * @param [block] the coroutine code which will be invoked in the context of the provided scope.
 * @param [errorBlock] the [block] which will be invoked on error.
 * */
fun CoroutineScope.launchAndHandleError(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
    errorBlock: (Throwable) -> Unit
): Job {
    // Captured at the launch call site for the same reason as in asyncWithStack.
    val suppressedStartCoroutineException = SuppressedStartCoroutineException()
    return launch(context, start) {
        try {
            coroutineScope {
                block()
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (t: Throwable) {
            t.addSuppressed(suppressedStartCoroutineException)
            // If errorBlock throws, as launchWithStack's does, the job fails and the error reaches
            // the parent or its exception handler.
            errorBlock(t)
        }
    }
}

fun CoroutineScope.invokeOnCompletion(
    handler: (cause: Throwable?) -> Unit
): DisposableHandle {
    // Throws NullPointerException when the scope's context holds no Job.
    return coroutineContext[Job]!!.invokeOnCompletion(handler)
}

fun CoroutineScope.createChildScope(): CoroutineScope {
    // Job(parent) ties the new scope to the current Job: cancelling the parent cancels this scope,
    // but cancelling this scope leaves the parent running. With no Job in the context, the new Job
    // is a root.
    return CoroutineScope(coroutineContext + Job(coroutineContext[Job]))
}

/**
 * Return completion result of this [Deferred] value or `null` if the value has not
 * [completed][Job.isCompleted] or was [cancelled][Deferred.isCancelled].
 */
val <T> Deferred<T>.completedOrNull: T?
    get() {
        // isCancelled is also true for a failed Deferred, so getCompleted is reached only after
        // normal completion and does not rethrow.
        return if (isCompleted && !isCancelled) {
            getCompleted()
        } else {
            null
        }
    }
