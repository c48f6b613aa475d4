/*
 * Answers asynchronously: the Boolean arrives through a Future, not directly.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Future;

public interface ICanvasPanningZoomingStateProvider {
    Future<Boolean> isPanningOrZoomingInProgress();
}
