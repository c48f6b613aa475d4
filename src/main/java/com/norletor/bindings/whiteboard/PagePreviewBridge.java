/*
 * Creates page preview images by calling a native object through a long handle. The
 * generateCanvasImage overloads each build a Callable that splits the page UUID into two longs,
 * unwraps the target bitmap's own native handle, starts native generation, and turns the returned
 * result handle into a Boolean through NativeFutureBooleanBridge. Those callables run through
 * IWhiteboardMethodRunner inside a FutureTask, which is returned as the caller's Future.
 * enableTextRendering is the one call made directly on the caller's thread. The handle is freed
 * once by dispose, which finalize also calls.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.RectF;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PagePreviewBridge implements IPagePreview
{
    // Calling dispose on the java side will free the native handle
    long _nativeHandle;

    /**
     * Receives every FutureTask built here; enableTextRendering does not go through it.
     */
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    public PagePreviewBridge(long handle, IWhiteboardMethodRunner whiteboardMethodRunner) {
        _whiteboardMethodRunner = whiteboardMethodRunner;
        _nativeHandle = handle;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        dispose(); //prevent potential memory leak
    }

    /**
     * Frees the handle once and zeroes it, so a later call or the finalize fallback does nothing.
     * Tasks still queued read the zeroed field when they run.
     */
    public void dispose() {
        if(_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    /**
     * Calls native code at once on the calling thread rather than queuing a task, so it returns no
     * Future and takes effect before any generation tasks queued later.
     */
    @Override
    public void enableTextRendering(final boolean isEnabled) {
        enableTextRendering(_nativeHandle, isEnabled);
    }

    static native void enableTextRendering(long nativeHandle, boolean isEnabled);

    /**
     * A UUID cannot cross as one value, so it is sent as its most and least significant 64 bits.
     * The Boolean given by the returned Future is whatever NativeFutureBooleanBridge.get yields
     * for the native result handle.
     */
    @Override
    public Future<Boolean> generateCanvasImage(final UUID pageId,
                                               final IDirectAccessBitmap out_canvasImage) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The cast requires out_canvasImage to be a DirectAccessBitmapBridge; any other
                // IDirectAccessBitmap throws ClassCastException, which the caller sees wrapped in
                // an ExecutionException from get().
                long nativeResultHandle = generateCanvasImage1(_nativeHandle,
                        pageId.getMostSignificantBits(),
                        pageId.getLeastSignificantBits(),
                        ((DirectAccessBitmapBridge) out_canvasImage).getNativeHandle());

                NativeFutureBooleanBridge nativeFuture = new NativeFutureBooleanBridge(nativeResultHandle);
                return nativeFuture.get();
            }
        };

        FutureTask<Boolean> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;

    }

    static native long generateCanvasImage1(long nativePagePreviewHandle,
                                            long pageId_mostSignificantBits,
                                            long pageId_leastSignificantBits,
                                            long nativeBitmapHandle);

    /**
     * Adds a region to draw. Its edges are sent in top, left, bottom, right order, matching the
     * native signature, not RectF's left, top, right, bottom.
     */
    @Override
    public Future<Boolean> generateCanvasImage(final UUID pageId,
                                            final RectF regionToDraw,
                                            final IDirectAccessBitmap out_pageImage) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                long nativeResultHandle = generateCanvasImage2(_nativeHandle,
                        pageId.getMostSignificantBits(),
                        pageId.getLeastSignificantBits(),
                        regionToDraw.top,
                        regionToDraw.left,
                        regionToDraw.bottom,
                        regionToDraw.right,
                        ((DirectAccessBitmapBridge) out_pageImage).getNativeHandle());

                NativeFutureBooleanBridge nativeFuture = new NativeFutureBooleanBridge(nativeResultHandle);
                return nativeFuture.get();
            }
        };

        FutureTask<Boolean> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    static native long generateCanvasImage2(long nativePagePreviewHandle,
                                            long pageId_mostSignificantBits,
                                            long pageId_leastSignificantBits,
                                            float regionToDrawTop,
                                            float regionToDrawLeft,
                                            float regionToDrawBottom,
                                            float regionToDrawRight,
                                            long nativeOudAndOutBitmapHandle);

    /**
     * Like the region overload, with the same top, left, bottom, right order, plus the zoomIntoFit
     * flag placed just before the bitmap handle.
     */
    @Override
    public Future<Boolean> generateCanvasImage(final UUID pageId,
                                            final RectF regionToDrawInCanvasCoordinates,
                                            final boolean zoomIntoFit,
                                            final IDirectAccessBitmap out_pageImage) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                long nativeResultHandle = generateCanvasImage3(_nativeHandle,
                        pageId.getMostSignificantBits(),
                        pageId.getLeastSignificantBits(),
                        regionToDrawInCanvasCoordinates.top,
                        regionToDrawInCanvasCoordinates.left,
                        regionToDrawInCanvasCoordinates.bottom,
                        regionToDrawInCanvasCoordinates.right,
                        zoomIntoFit,
                        ((DirectAccessBitmapBridge) out_pageImage).getNativeHandle());

                NativeFutureBooleanBridge nativeFuture = new NativeFutureBooleanBridge(nativeResultHandle);
                return nativeFuture.get();
            }
        };

        FutureTask<Boolean> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    static native long generateCanvasImage3(long nativePagePreviewHandle,
                                            long pageId_mostSignificantBits,
                                            long pageId_leastSignificantBits,
                                            float regionToDrawInCanvasCoordinatesTop,
                                            float regionToDrawInCanvasCoordinatesLeft,
                                            float regionToDrawInCanvasCoordinatesBottom,
                                            float regionToDrawInCanvasCoordinatesRight,
                                            boolean zoomIntoFit,
                                            long nativeOudAndOutBitmapHandle);

    /**
     * Queued through the same runner as the generation calls, unlike enableTextRendering.
     */
    @Override
    public Future<Void> finishCanvasImageGeneration() {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                finishCanvasImageGeneration(_nativeHandle);

                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    static native void finishCanvasImageGeneration(long nativeHandle);


    /**
     * Native counterpart called only from dispose, with a non-zero handle.
     */
    static native void freeNativeHandle(long handle);
}
