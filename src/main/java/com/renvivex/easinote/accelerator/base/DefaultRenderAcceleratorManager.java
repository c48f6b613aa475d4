/*
 * Provides a no-op IRenderAcceleratorManager: each operation ignores its arguments and reports
 * success, and getContext returns null. The factory hands it out for any type other than
 * CVTRender, so callers can make the same calls whether or not acceleration is available.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

class DefaultRenderAcceleratorManager implements IRenderAcceleratorManager {


    @Override
    public boolean init(RenderAcceleratorManagerConfig renderAcceleratorManagerConfig) {
        return true;
    }

    @Override
    public boolean setLayer(int layerType, int layerIndex, int priority, Bitmap layerBitmap) {
        return true;
    }

    @Override
    public boolean render(Rect rect) {
        return true;
    }

    @Override
    public boolean setRenderable(boolean isDynamicRender){
        return true;
    }

    @Override
    public boolean prepareToRender() {
        return true;
    }

    @Override
    public boolean finishRender() {
        return true;
    }



    @Override
    public boolean clean(Rect rect) {
        return true;
    }

    @Override
    public boolean recycleLayer(int postion) {
        return true;
    }

    @Override
    public boolean cleanAll() {
        return true;
    }

    @Override
    public boolean initEraserMode(int foregroundLayerIndex, int eraserLayerIndex) {
        return true;
    }

    @Override
    public boolean destroy(){
        return true;
    }

    /**
     * Callers must handle null here, since no context is ever stored.
     */
    @Override
    public Context getContext() {
        return null;
    }
}
