/*
 * Builds single-thread executors and coroutine dispatchers whose threads carry the given name and
 * log their start, end and failures. A core size of 0, a max size of 1 and an unbounded queue mean
 * tasks run one at a time in submission order. The thread exits after 10 idle seconds, and a new
 * one is made for the next task.
 */
package com.norletor.iqplayer.util.kotlin

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

import timber.log.Timber

fun namedSingleThreadDispatcher(name: String): ExecutorCoroutineDispatcher = namedSingleThreadExecutor(name).asCoroutineDispatcher()

fun namedSingleThreadExecutor(name: String) = ThreadPoolExecutor(
        0 /*core size*/,
        1 /*max size*/,
        10 /*keepalive*/,
        TimeUnit.SECONDS, LinkedBlockingQueue(), ThreadFactory { r: Runnable ->
            val rWithLogging = {
                try {
                    // r is the pool's worker loop, so these logs mark a thread's lifetime, not
                    // each task.
                    Timber.d("Starting named thread: $name")
                    r.run()
                    Timber.d("Finishing named thread: $name")
                } catch (ex: Throwable) {
                    Timber.e("Error from named thread: $name")
                    Timber.e(ex)
                    // Rethrowing lets the thread end with the failure after it is logged.
                    throw ex
                }
            }

            Thread(rWithLogging, name)
        }, RejectedExecutionHandler { r: Runnable?, executor: ThreadPoolExecutor? ->
    Timber.e("Scheduled task after shutdown")
})
