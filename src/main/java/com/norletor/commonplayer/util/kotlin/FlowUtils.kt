/*
 * Extensions over kotlinx.coroutines flows: boolean combinators, sequencing and merging, a race
 * that keeps only the first flow to emit, duplicate filtering, and variants of collect, onEach,
 * shareIn and launch that log failures with Timber instead of propagating them. The logging
 * variants rethrow CancellationException so cancellation still travels up while other throwables
 * are only logged. The mutable and callback flow factories use an unbounded buffer so emitters are
 * not held back by slow subscribers.
 */
package com.norletor.commonplayer.util.kotlin

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * combine emits nothing until both flows have produced a value, then recomputes on each new value
 * from either side.
 */
infix fun Flow<Boolean>.or(another: Flow<Boolean>): Flow<Boolean> =
    combine(this, another) { a, b -> a || b }

infix fun Flow<Boolean>.and(another: Flow<Boolean>): Flow<Boolean> =
    combine(this, another) { a, b -> a && b }

fun <T> Flow<T>.emitOnStart(value: T): Flow<T> = onStart { emit(value) }

infix fun <T> Flow<T>.emitAllOnCompletion(other: Flow<T>): Flow<T> =
    flow {
        // The other flow is collected only after this one completes normally, so a flow that never
        // completes means other never starts.
        emitAll(this@emitAllOnCompletion)
        emitAll(other)
    }

infix fun <T> Flow<T>.mergeWith(other: Flow<T>): Flow<T> =
    merge(this, other)

// Only the flow that emits first keeps forwarding its values; the others are cancelled.
fun <T> firstToEmit(vararg flows: Flow<T>): Flow<T> =
    channelFlow {
        // complete only takes effect on its first call, so the first flow to emit anything becomes
        // the winner for good.
        val signal: CompletableDeferred<Flow<T>> = CompletableDeferred()
        val collectors: MutableList<Job> = mutableListOf()
        val watchers: MutableList<Job> = mutableListOf()
        flows.forEach { flow ->
            val job: Job = launch {
                flow.collect { value ->
                    signal.complete(flow)
                    // A losing flow that emits at the same moment still reaches complete, but its
                    // value is dropped here because it does not match the winner.
                    if (signal.await() === flow) send(value)
                }
            }
            collectors += job
            watchers += launch {
                // Each watcher waits until any flow has emitted, then cancels its own collector
                // unless that flow won. If no flow emits, no collector is cancelled.
                if (signal.await() !== flow) job.cancel()
            }
        }
        // channelFlow waits for its child jobs, so watchers still waiting on signal, when no flow
        // ever emitted, are cancelled here to let the flow finish.
        collectors.forEach { it.join() }
        watchers.forEach { it.cancel() }
    }

/**
 * A value whose block throws is logged and skipped, and collection goes on; errors thrown by the
 * upstream flow itself are not caught here.
 */
fun <T, R> Flow<T>.mapOrLogError(block: (T) -> R): Flow<R> =
    flow { collect { value -> runCatching { block(value) }.apply { onFailure { Timber.e(it) } }.let { result -> result.apply { onSuccess { emit(it) } } } } }

fun <T> Flow<T>.distinct(): Flow<T> =
    flow {
        // The set keeps every value seen for the whole collection, compared by equals and
        // hashCode, so memory grows with the number of distinct values.
        val set: MutableSet<T> = mutableSetOf()
        // The value is recorded only after emit returns, so a value whose emit throws is not
        // marked as seen.
        collect { value -> if (!set.contains(value)) emit(value).apply { set.add(value) } }
    }

suspend fun <T> Flow<T>.collectAndLogError(action: suspend (T) -> Unit) {
    // The outer catch logs an upstream failure, which ends collection without throwing to the
    // caller.
    try {
        collect { value ->
            try {
                action(value)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Timber.e(e)
    }
}

fun <T> neverFlow(): Flow<T> =
    flow {
        // Suspends until the collector is cancelled, so the flow never emits and never completes
        // on its own.
        awaitCancellation()
    }

fun <T> Flow<T>.shareReplayAndLogErrorIn(scope: CoroutineScope, replay: Int = 1): SharedFlow<T> =
    catch { e -> if (e !is CancellationException) Timber.e(e) }
        .shareIn(scope, SharingStarted.WhileSubscribed(), replay)

fun <T> mutableReplayFlow(replay: Int = 1): MutableSharedFlow<T> =
    MutableSharedFlow(replay = replay, extraBufferCapacity = Int.MAX_VALUE)

fun <T> mutablePublishFlow(): MutableSharedFlow<T> =
    MutableSharedFlow(replay = 0, extraBufferCapacity = Int.MAX_VALUE)

fun <T> Flow<T>.logEverything(name: String): Flow<T> =
    flow {
        val message = "flow $name"
        Timber.d("Starting $message")
        try {
            collect { value ->
                Timber.d("Emitting $value in flow $name")
                emit(value)
            }
            Timber.d("Finished $message")
        } catch (e: CancellationException) {
            Timber.d("Cancelled $message")
            // Each failure path rethrows, so logging never changes what the downstream collector
            // sees.
            throw e
        } catch (e: Throwable) {
            Timber.d("Failed $message")
            Timber.e(e)
            throw e
        }
    }

fun <T> Flow<T>.onEachAndLogError(action: suspend (T) -> Unit): Flow<T> =
    onEach { value ->
        try {
            action(value)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // The value is still passed downstream even when the action fails.
            Timber.e(e)
        }
    }

fun <T> Flow<T>.launchWithStackIn(scope: CoroutineScope, start: CoroutineStart = CoroutineStart.DEFAULT): Job =
    scope.launchWithStack(start = start) { collect() }

fun <T> Flow<T>.launchWithStackIn(scope: CoroutineScope, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend (T) -> Unit): Job =
    scope.launchWithStack(start = start) { collect { action(it) } }

fun <T> Flow<T>.launchAndLogErrorIn(scope: CoroutineScope, start: CoroutineStart = CoroutineStart.DEFAULT): Job =
    scope.launchAndLogError(start = start) { collect() }

fun <T> Flow<T>.launchAndLogErrorIn(scope: CoroutineScope, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend (T) -> Unit): Job =
    scope.launchAndLogError(start = start) { collectAndLogError(action) }

fun <T> Flow<T>.launchLatestAndLogErrorIn(scope: CoroutineScope, start: CoroutineStart = CoroutineStart.DEFAULT, action: suspend (T) -> Unit): Job =
    scope.launchAndLogError(start = start) {
        // collectLatest cancels a running action when a newer value arrives; that cancellation is
        // rethrown, not logged.
        collectLatest { t ->
            try {
                action(t)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    }

fun Flow<Boolean>.not(): Flow<Boolean> =
    map { !it }

fun <T> Flow<T>.launchAndLogWarningIn(scope: CoroutineScope, start: CoroutineStart = CoroutineStart.DEFAULT): Job =
    scope.launchAndLogWarning(start = start) { collect() }

suspend fun <T> Flow<T>.await(predicate: suspend (T) -> Boolean) {
    // Returns at the first matching value; if the flow completes without one, first throws
    // NoSuchElementException.
    first(predicate)
}

suspend fun Flow<Boolean>.awaitTrue() {
    first { it }
}

fun MutableStateFlow<Boolean>.toggle() {
    value = !value
}

fun <T> unlimitedFlow(block: suspend ProducerScope<T>.() -> Unit): Flow<T> =
    callbackFlow(block).buffer(Int.MAX_VALUE)
