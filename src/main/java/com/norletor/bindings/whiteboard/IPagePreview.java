/*
 * Draws page images into a caller-supplied bitmap. Each generateCanvasImage overload takes a page
 * id and reports success as a Future<Boolean>.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.RectF;
import java.util.UUID;
import java.util.concurrent.Future;

/** What the engine's PagePreviewBridge offers; written from the methods that class implements. */
public interface IPagePreview {
    void enableTextRendering(boolean isEnabled);
    Future<Boolean> generateCanvasImage(UUID pageId, IDirectAccessBitmap out_canvasImage);
    Future<Boolean> generateCanvasImage(UUID pageId, RectF regionToDraw, IDirectAccessBitmap out_pageImage);
    /**
     * Only this overload states that its region is in canvas coordinates, and only this one adds
     * the zoomIntoFit flag.
     */
    Future<Boolean> generateCanvasImage(UUID pageId, RectF regionToDrawInCanvasCoordinates, boolean zoomIntoFit, IDirectAccessBitmap out_pageImage);
    Future<Void> finishCanvasImageGeneration();
}
