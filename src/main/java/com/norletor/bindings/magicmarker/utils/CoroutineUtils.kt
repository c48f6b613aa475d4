/*
 * Builds executors that run tasks one at a time on a thread with the given name, and exposes them
 * as coroutine dispatchers.
 */
package com.norletor.bindings.magicmarker.utils

import android.util.Log
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

private const val TAG = "MMCoroutineUtil"

/**
 * With a core size of 0 and a 10-second keep-alive, the single thread exits when idle. The
 * unbounded queue holds waiting tasks, and a new thread with the same name starts when work
 * arrives.
 */
fun namedSingleThreadExecutor(name: String): ThreadPoolExecutor =
  ThreadPoolExecutor(
    0,
    1,
    10, TimeUnit.SECONDS,
    LinkedBlockingQueue(),
    { runnable ->
      // Runs the task and logs anything it throws before letting it propagate
      val rWithLogging = {
        try {
          runnable.run()
        } catch (e: Throwable) {
          Log.e(TAG, "Uncaught exception in thread $name", e)
          throw e
        }
      }
      Thread(rWithLogging, name)
    },
    { _, _ -> Log.e(TAG, "Scheduled task after shutdown") },
  )

fun namedSingleThreadDispatcher(name: String): ExecutorCoroutineDispatcher =
  namedSingleThreadExecutor(name).asCoroutineDispatcher()
