/*
 * Forwards each canvas configuration request from ICanvasConfigurator to a native object
 * identified by a long handle. Every overridden method packs its arguments into a Callable, wraps
 * it in a FutureTask, hands the task to the injected IWhiteboardMethodRunner, and returns the task
 * at once as a Future<Void>, so the caller decides whether to wait. The handle is the only shared
 * state: queued tasks read it when they run, not when they are queued, and dispose frees it once
 * and sets it to zero. Geometry from RectF and PointF is flattened into plain floats before it
 * reaches the native methods.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;
import android.graphics.RectF;

import com.norletor.bindings.cwbdocument.animation.EasingFunctionID;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CanvasConfiguratorBridge implements ICanvasConfigurator
{
    // Calling dispose on the java side will free the native handle
    private long _nativeHandle;
    /**
     * Receives every FutureTask built below; no native configuration call in this class is made on
     * the caller's thread.
     */
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    /**
     * Takes ownership of the handle. After this, only dispose should free it, so the same handle
     * must not be freed elsewhere too.
     */
    public CanvasConfiguratorBridge(long handle,
                                    IWhiteboardMethodRunner whiteboardMethodRunner)
    {
        _nativeHandle = handle;
        _whiteboardMethodRunner = whiteboardMethodRunner;
    }

    /**
     * Runs dispose when the object is collected, as a fallback for callers that never call
     * dispose. Because dispose zeroes the handle, an earlier explicit dispose makes this a no-op.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        dispose(); //prevent potential memory leak
    }

    /**
     * Frees the native object at most once: the first call frees the handle and sets it to zero,
     * and later calls find zero and do nothing. Tasks already queued read the field when they run,
     * so dispose has to come after they finish, or they pass 0 to native code.
     */
    public void dispose() {
        if(_nativeHandle != 0 ) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    /**
     * Native counterpart that releases the object behind the handle; called only from dispose, and
     * only with a non-zero value.
     */
    private static native void freeNativeHandle(long nativeHandle);

    /**
     * Sends the canvas bounds to native code as origin plus size instead of four edges. For
     * RectF(left 10, top 20, right 110, bottom 70) the native call gets originX 10, originY 20,
     * width 100, height 50.
     */
    @Override
    public Future<Void> setBounds(RectF canvasBounds) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // canvasBounds is read here, when the task runs, not when setBounds is called. A
                // null rectangle therefore throws inside the task, and the NullPointerException
                // reaches the caller wrapped in an ExecutionException from get().
                setBounds(_nativeHandle, canvasBounds.left,
                                         canvasBounds.top,
                                         canvasBounds.width(),
                                         canvasBounds.height());
                return null;
            }
        };

        // FutureTask is both the Runnable given to the runner and the Future given back, so one
        // object carries the work and its result or exception.
        FutureTask<Void> futureTask = new FutureTask<>(callable);

        // The returned Future completes only once the runner runs this task; if the runner never
        // runs it, get() waits indefinitely.
        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    /**
     * Native counterpart receiving the bounds as origin and size, in the order built by setBounds
     * above.
     */
    private static native void setBounds(long handle, float originX,
                                                      float originY,
                                                      float width,
                                                      float height);

    /**
     * Passes the three colour components through unchanged; this class checks neither range nor
     * sign, so any limits are applied by the native side, if at all.
     */
    @Override
    public Future<Void> setBoundsOutsideBackgroundColor(final int red,
                                                        final int green,
                                                        final int blue) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setBoundsOutsideBackgroundColor(_nativeHandle, red, green, blue);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    /**
     * Native counterpart taking the handle and the red, green and blue values in that order.
     */
    private static native void setBoundsOutsideBackgroundColor(long handle,
                                                               int red,
                                                               int green,
                                                               int blue);

    /**
     * Queues the top and bottom margins as a pair; both values go to native code in one call, so
     * neither margin can be set alone through this method.
     */
    @Override
    public Future<Void> setBoundsZoomedOutVertMargin(final float top,
                                                     final float bottom) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setBoundsZoomedOutVertMargin(_nativeHandle, top, bottom);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    /**
     * Native counterpart taking the handle, then top, then bottom.
     */
    private static native void setBoundsZoomedOutVertMargin(long handle,
                                                            float top,
                                                            float bottom);

    /**
     * Queues the corner radius together with the integer number of points per corner; the two are
     * passed unchecked, so zero or negative values reach native code as given.
     */
    @Override
    public Future<Void> setBoundsCornerQuality(final float cornerRadius,
                                               final int   pointsPerCorner) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setBoundsCornerQuality(_nativeHandle, cornerRadius,
                                                      pointsPerCorner);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    /**
     * Native counterpart; the Java parameter cornerRadius arrives here as radius.
     */
    private static  native void setBoundsCornerQuality(long handle,
                                                       float radius,
                                                       int   pointsPerCorner);

    /**
     * Queues a single visibility flag for the bounds.
     */
    @Override
    public Future<Void> setBoundsVisible(final boolean isVisible) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setBoundsVisible(_nativeHandle, isVisible);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void setBoundsVisible(long handle, boolean isVisible);

    /**
     * Queues all four values in one native call, including when isRestricted is false, so callers
     * pass the scale and zoom range even when turning the restriction off.
     */
    @Override
    public Future<Void> restrictToHorizontalPanOnly(final boolean isRestricted,
                                                    final float   oldFixedScale,
                                                    final float   restrictMinZoomRange,
                                                    final float   restrictMaxZoomRange) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                restrictToHorizontalPanOnly(_nativeHandle,
                        isRestricted,
                        oldFixedScale,
                        restrictMinZoomRange,
                        restrictMaxZoomRange);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    /**
     * Native counterpart receiving the flag, the old fixed scale and the minimum and maximum of
     * the zoom range, in that order.
     */
    private static native void restrictToHorizontalPanOnly(long handle,
                                                           boolean isRestricted,
                                                           float   oldFixedScale,
                                                           float   restrictMinZoomRange,
                                                           float   restrictMaxZoomRange);

    /**
     * Same shape as restrictToHorizontalPanOnly, but sent to the vertical native entry point.
     */
    @Override
    public Future<Void> restrictToVerticalPanOnly(final boolean isRestricted,
                                                  final float   oldFixedScale,
                                                  final float   restrictMinZoomRange,
                                                  final float   restrictMaxZoomRange) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                restrictToVerticalPanOnly(_nativeHandle,
                        isRestricted,
                        oldFixedScale,
                        restrictMinZoomRange,
                        restrictMaxZoomRange);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    /**
     * Native counterpart for the vertical case, with the same parameter order as the horizontal
     * one.
     */
    private static native void restrictToVerticalPanOnly(long handle,
                                                         boolean isRestricted,
                                                         float   oldFixedScale,
                                                         float   restrictMinZoomRange,
                                                         float   restrictMaxZoomRange);

    /**
     * Takes no arguments; the native call uses whatever state the handle holds when the task runs,
     * so bounds queued earlier through the same runner apply only if the runner runs tasks in
     * submission order.
     */
    @Override
    public Future<Void> zoomAndPanToFitBounds() {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                zoomAndPanToFitBounds(_nativeHandle);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void zoomAndPanToFitBounds(long handle);

    /**
     * The enum value itself, not its ordinal, is passed to native code.
     */
    @Override
    public Future<Void> zoomAndPanToFit(final CanvasFittingType fittingType) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                zoomAndPanToFit(_nativeHandle, fittingType);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    /**
     * Native counterpart receiving the CanvasFittingType object directly.
     */
    private static native void zoomAndPanToFit(long handle, CanvasFittingType fittingType);


    /**
     * Queues one absolute zoom value.
     */
    @Override
    public Future<Void> zoomToAbsoluteZoom(final float absoluteZoom) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                zoomToAbsoluteZoom(_nativeHandle, absoluteZoom);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void zoomToAbsoluteZoom(long handle, float absoluteZoom);

    /**
     * targetPos is read when the task runs, so changes to the PointF after this call but before
     * the task runs are what native code sees.
     */
    @Override
    public Future<Void> centerCanvasOnAnchorPoint(final PointF targetPos) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Only x and y are taken from the point; the PointF object itself does not cross
                // into native code.
                centerCanvasOnAnchorPoint(_nativeHandle, targetPos.x, targetPos.y);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void centerCanvasOnAnchorPoint(long handle, float x, float y);

    /**
     * Queues the friction coefficient unchanged.
     */
    @Override
    public Future<Void> setMomentumFrictionCoefficient(final float frictionCoeff) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setMomentumFrictionCoefficient(_nativeHandle, frictionCoeff);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void setMomentumFrictionCoefficient(long handle, float coeff);

    /**
     * Queues the flag that turns momentum past the pan boundaries on or off.
     */
    @Override
    public Future<Void> setMomentumPastPanBoundariesEnabled(final boolean enablePastPanBoundaries) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setMomentumPastPanBoundariesEnabled(_nativeHandle, enablePastPanBoundaries);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void setMomentumPastPanBoundariesEnabled(long handle,
                                                                   boolean enablePastPanBoundaries);

    /**
     * Queues the distance past the edge, unchanged.
     */
    @Override
    public Future<Void> setMomentumPastPanBoundariesDistance(final float distancePastEdge) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setMomentumPastPanBoundariesDistance(_nativeHandle, distancePastEdge);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void setMomentumPastPanBoundariesDistance(long handle,
                                                                    float distancePastEdge);

    /**
     * The Java name maxDistancePerOffset goes to native code under the same name.
     */
    @Override
    public Future<Void> setMomentumPastPanBoundariesMaxSpeed(final float maxDistancePerOffset) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setMomentumPastPanBoundariesMaxSpeed(_nativeHandle, maxDistancePerOffset);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void setMomentumPastPanBoundariesMaxSpeed(long handle,
                                                                    float maxDistancePerOffset);


    /**
     * Unlike setBounds, passes all four edges of both rectangles rather than origin and size. For
     * lower RectF(0, 0, 100, 50) the native call receives 0, 0, 100, 50 as left, top, right,
     * bottom, followed by the four edges of upperBounds.
     */
    @Override
    public Future<Void> setExtendableBounds(final RectF lowerBounds, final RectF upperBounds) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setExtendableBounds(_nativeHandle, lowerBounds.left,
                                                   lowerBounds.top,
                                                   lowerBounds.right,
                                                   lowerBounds.bottom,
                                                   upperBounds.left,
                                                   upperBounds.top,
                                                   upperBounds.right,
                                                   upperBounds.bottom);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    /**
     * Native counterpart: four lower-bounds edges, then four upper-bounds edges, each set in left,
     * top, right, bottom order.
     */
    private static native void setExtendableBounds(long handle, float lowerBoundsLeft,
                                                                float lowerBoundsTop,
                                                                float lowerBoundsRight,
                                                                float lowerBoundsBottom,
                                                                float upperBoundsLeft,
                                                                float upperBoundsTop,
                                                                float upperBoundsRight,
                                                                float upperBoundsBottom);

    /**
     * The EasingFunctionID object is passed to native code as it is.
     */
    @Override
    public Future<Void> setBoundsAnimationType(final EasingFunctionID type) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setBoundsAnimationType(_nativeHandle, type);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void setBoundsAnimationType(long handle, EasingFunctionID type);

    /**
     * Java's duration_ms becomes durationMs in the native signature; the value is not converted.
     */
    @Override
    public Future<Void> setBoundsAnimationDuration(final long duration_ms) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setBoundsAnimationDuration(_nativeHandle, duration_ms);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void setBoundsAnimationDuration(long handle, long durationMs);

    /**
     * Queues easing type, duration and distance together in one native call.
     */
    @Override
    public Future<Void> setPostBoundsAnimationParam(final EasingFunctionID type,
                                                    final long duration_ms,
                                                    final float dist) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setPostBoundsAnimationParam(_nativeHandle, type, duration_ms, dist);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native void setPostBoundsAnimationParam(long handle,
                                                                  EasingFunctionID type,
                                                                  long durationMs,
                                                                  float dist);

    /**
     * Takes red, green and blue in the same order as setBoundsOutsideBackgroundColor, but sends
     * them to a separate native entry point.
     */
    @Override
    public  Future<Void> setBoundsOutsideBackgroundColorWhenAnimationIsActive(final int red,
                                                                     final int green,
                                                                     final int blue) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setBoundsOutsideBackgroundColorWhenAnimationIsActive(_nativeHandle,
                                                                     red,
                                                                     green,
                                                                     blue);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native
    void setBoundsOutsideBackgroundColorWhenAnimationIsActive(long handle,
                            int red, int green, int blue);

    /**
     * duration is an int here, while setBoundsAnimationDuration takes a long; each is passed to
     * its own native method unchanged.
     */
    @Override
    public Future<Void>  setBoundsAnimationProperties(final float initialAlpha,
                                                      final int duration) {
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                setBoundsAnimationProperties(_nativeHandle, initialAlpha, duration);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<>(callable);

        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    private static native
    void setBoundsAnimationProperties(long handle,
                                      float initialAlpha,
                                      int duration);

    /**
     * Queues the lower-limit removal together with a flag; this class does not act on
     * zoomToFitUpperBounds itself.
     */
    @Override
    public  Future<Void> removeExtendableLowerBoundsLimits(final boolean zoomToFitUpperBounds){
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                removeExtendableLowerBoundsLimits(_nativeHandle, zoomToFitUpperBounds);
                return null;
            }
        };
        // Same submission pattern as the other methods, without the blank lines between steps.
        FutureTask<Void> futureTask = new FutureTask<>(callable);
        _whiteboardMethodRunner.executeOnWhiteboardThread(futureTask);
        return futureTask;
    }

    /**
     * Native counterpart taking the handle and the zoomToFitUpperBounds flag.
     */
    private static native
    void removeExtendableLowerBoundsLimits(long handle,
                                           boolean zoomToFitUpperBounds);

}
