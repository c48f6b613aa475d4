/*
 * Runs a document's tasks on a wrapped thread pool and tracks when that document is finished with.
 * shutdown stops the pool, waits off the main thread for queued work to end, releases the path's
 * lock if isLocked, then completes shutdownJob so awaitRelease callers resume. setReleased
 * completes the job without waiting or releasing.
 */
package com.norletor.iqplayer

import com.norletor.commonplayer.util.kotlin.launchWithStack

import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class DocumentExecutor(
  val path: String,
  val isLocked: Boolean,
  private val executor: ThreadPoolExecutor
) : Executor {
  private val shutdownJob = Job()

  /**
   * Read and set only inside the Main-dispatched coroutine, so repeated shutdown calls run the
   * teardown once.
   */
  private var isShuttingDown = false

  fun shutdown() {
    GlobalScope.launchWithStack(Dispatchers.Main) {
      if (isShuttingDown) return@launchWithStack
      isShuttingDown = true
      executor.shutdown()
      withContext(Dispatchers.IO) {
        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS)
      }
      if (isLocked) App.lessonProcess.accessManager.release(path)
      shutdownJob.complete()
    }
  }

  fun setReleased() {
    executor.shutdown()
    shutdownJob.complete()
  }

  suspend fun awaitRelease() {
    shutdownJob.join()
  }

   override fun execute(command: Runnable) {
    // Commands that arrive once the pool is shut down are skipped instead of being handed to it.
    if (!executor.isShutdown) { executor.execute(command) }
  }
}
