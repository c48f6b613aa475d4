package com.norletor.bindings.whiteboard.document;

import android.graphics.RectF;
import com.norletor.bindings.whiteboard.IWhiteboardMethodRunner;
import java.util.UUID;
import java.util.concurrent.Future;

/** What the engine's PageScalerBridge offers; written from the methods that class implements. */
public interface IPageScaler {
    Future<Void> scaleContent(UUID pageId, RectF newBounds, ScaleMode scaleMode, boolean addToUndoRedoStack);
}
