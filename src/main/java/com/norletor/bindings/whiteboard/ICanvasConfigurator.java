/*
 * Declares the canvas setup calls: the bounds and their look, restrictions to one pan direction,
 * zooming and fitting, momentum past the pan edges, extendable bounds and the animations around
 * them. Each call returns a Future<Void>, which carries no result, so a caller can only wait on it
 * or ignore it.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;
import android.graphics.RectF;
import com.norletor.bindings.cwbdocument.animation.EasingFunctionID;
import java.util.concurrent.Future;

/** What the engine's CanvasConfiguratorBridge offers; written from the methods that class implements. */
public interface ICanvasConfigurator {
    Future<Void> setBounds(RectF canvasBounds);
    Future<Void> setBoundsOutsideBackgroundColor(int red, int green, int blue);
    Future<Void> setBoundsZoomedOutVertMargin(float top, float bottom);
    Future<Void> setBoundsCornerQuality(float cornerRadius, int pointsPerCorner);
    Future<Void> setBoundsVisible(boolean isVisible);
    /**
     * The horizontal and vertical variants take the same four parameters in the same order, a flag
     * followed by three floats, so a call can be switched between them without reordering
     * arguments.
     */
    Future<Void> restrictToHorizontalPanOnly(boolean isRestricted, float oldFixedScale, float restrictMinZoomRange, float restrictMaxZoomRange);
    Future<Void> restrictToVerticalPanOnly(boolean isRestricted, float oldFixedScale, float restrictMinZoomRange, float restrictMaxZoomRange);
    Future<Void> zoomAndPanToFitBounds();
    Future<Void> zoomAndPanToFit(CanvasFittingType fittingType);
    Future<Void> zoomToAbsoluteZoom(float absoluteZoom);
    Future<Void> centerCanvasOnAnchorPoint(PointF targetPos);
    Future<Void> setMomentumFrictionCoefficient(float frictionCoeff);
    Future<Void> setMomentumPastPanBoundariesEnabled(boolean enablePastPanBoundaries);
    Future<Void> setMomentumPastPanBoundariesDistance(float distancePastEdge);
    Future<Void> setMomentumPastPanBoundariesMaxSpeed(float maxDistancePerOffset);
    /**
     * Takes two rectangles, a lower and an upper bound; both are RectF, so passing them in swapped
     * order still compiles.
     */
    Future<Void> setExtendableBounds(RectF lowerBounds, RectF upperBounds);
    Future<Void> setBoundsAnimationType(EasingFunctionID type);
    /**
     * Takes its duration as a long, as setPostBoundsAnimationParam does.
     */
    Future<Void> setBoundsAnimationDuration(long duration_ms);
    Future<Void> setPostBoundsAnimationParam(EasingFunctionID type, long duration_ms, float dist);
    Future<Void> setBoundsOutsideBackgroundColorWhenAnimationIsActive(int red, int green, int blue);
    /**
     * Unlike setBoundsAnimationDuration and setPostBoundsAnimationParam, this takes its duration
     * as an int, and the parameter name gives no unit.
     */
    Future<Void> setBoundsAnimationProperties(float initialAlpha, int duration);
    /**
     * The only call here that removes a limit rather than setting one; its flag is the only
     * argument.
     */
    Future<Void> removeExtendableLowerBoundsLimits(boolean zoomToFitUpperBounds);
}
