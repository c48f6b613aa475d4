package com.norletor.bindings.whiteboard.document;

import android.graphics.PointF;

import java.io.InputStream;
import java.util.Vector;

/**
 * One image that a record shows and the document asks for; the listener answers with its pixels.
 * The setters return the result for chaining.
 */
public interface IImageLoadingResult {
    /** The image's resource id (a UUID string). */
    String getImageResouceId();
    PointF getImageSize();
    PointF getMaximumImageSize();
    /** The encoded image bytes, when the document holds them itself; null otherwise. */
    InputStream getStream();

    IImageLoadingResult setMagnificationFilter(ImageInterpolationMode mode);
    IImageLoadingResult setMinificationFilter(ImageInterpolationMode mode);
    IImageLoadingResult setTransparency(boolean hasTransparency);
    IImageLoadingResult setPremultipliedAlpha(boolean premultiplied);
    IImageLoadingResult setFormat(ImageLoadingFormat format);
    IImageLoadingResult setFlipYAxis(boolean flip);
    IImageLoadingResult setOverrideImageSize(int width, int height);
    /** Null reports that the image could not be loaded. */
    IImageLoadingResult setPixels(PixelBuffer pixels);
    IImageLoadingResult setFrames(Vector<ImageFrame> frames);
}
