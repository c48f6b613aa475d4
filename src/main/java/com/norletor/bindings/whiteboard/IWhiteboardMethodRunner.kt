package com.norletor.bindings.whiteboard

/** Runs the engine's calls on the thread that owns the whiteboard. */
fun interface IWhiteboardMethodRunner {
    fun executeOnWhiteboardThread(runnable: Runnable)
}
