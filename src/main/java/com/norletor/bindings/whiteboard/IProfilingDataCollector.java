package com.norletor.bindings.whiteboard;

/** Collects timings of the workspace's drawing and input. */
public interface IProfilingDataCollector {
    void collect(String name, long durationNanos);
}
