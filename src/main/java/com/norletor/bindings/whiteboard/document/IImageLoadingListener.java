/*
 * Answers each image request by filling in the IImageLoadingResult it is given.
 */
package com.norletor.bindings.whiteboard.document;

public interface IImageLoadingListener {
    void onImagePixelDataRequested(IImageLoadingResult imageLoadingResult);
}
