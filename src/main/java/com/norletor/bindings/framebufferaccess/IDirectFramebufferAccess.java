/*
 * Declares direct framebuffer drawing: bitmaps placed on numbered layers at screen positions,
 * rendering of an area, and cleaning of one area or the whole screen. Most calls report success as
 * a boolean.
 */
package com.norletor.bindings.framebufferaccess;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** Direct drawing to the display's framebuffer, as CVTEFramebufferAccessFacade offers it. */
public interface IDirectFramebufferAccess {
    void destroy();
    boolean setRenderable(boolean renderable);
    boolean setLayer(int layerNumber, int bitmapLeftScreenPosition, int bitmapTopScreenPosition, Bitmap bitmap);
    boolean recycleLayer(int layerNumber);
    boolean prepareToRender();
    boolean render(Rect renderArea);
    boolean beginFinishRender(int layerNumber);
    boolean finishRender();
    boolean cleanAll();
    boolean clean(Rect cleanArea);
    void clearScreen();
    /**
     * The mapper converts screen values to this framebuffer's pixels.
     */
    IDirectFramebufferCoordinateMapper getFramebufferCoordinateMapper();
    boolean isInitialized();
}
