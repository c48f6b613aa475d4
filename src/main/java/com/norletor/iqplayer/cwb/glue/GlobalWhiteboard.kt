package com.norletor.iqplayer.cwb.glue

import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.bindings.whiteboard.IWhiteboardMethodRunner
import com.norletor.bindings.whiteboard.WhiteboardFactory

/**
 * Whiteboard instance accessible for the whole app.
 * Whiteboard methods run synchronously on the calling thread, one at a time.
 */
internal val GLOBAL_WHITEBOARD: IWhiteboard =
    WhiteboardFactory.createWhiteboardWithCustomMethodRunner(
        object : IWhiteboardMethodRunner {
            override fun executeOnWhiteboardThread(runnable: Runnable) {
                // Locks on the runner object, so calls from any thread run one at a time on the
                // caller's own thread.
                synchronized(this) {
                    runnable.run()
                }
            }
        },
    )
