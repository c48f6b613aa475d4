/*
 * Adapts a FutureTask to a plain function that runs it on the calling thread.
 */
package com.norletor.iqplayer.workspace.ui

import java.util.concurrent.FutureTask

internal class FutureTaskRunner(
    private val task: FutureTask<Void>
) : () -> Unit {
    override fun invoke() {
        task.run()
    }
}
