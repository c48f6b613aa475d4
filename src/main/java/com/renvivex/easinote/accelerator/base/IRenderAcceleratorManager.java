/*
 * Defines the operations of a render accelerator: configuration, layer setup, rendering and
 * cleaning of regions, eraser mode and teardown, each reporting success as a boolean.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

public interface IRenderAcceleratorManager {

    boolean init(RenderAcceleratorManagerConfig renderAcceleratorManagerConfig);

    boolean setLayer(int layerType, int layerIndex, int priority, Bitmap layerBitmap);

    boolean setRenderable(boolean isRenderable);

    boolean render(Rect rect);

    boolean prepareToRender();

    boolean finishRender();

    boolean clean(Rect rect);

    boolean cleanAll();

    boolean recycleLayer(int index);

    boolean initEraserMode(int foregroundLayerIndex, int eraserLayerIndex);

    boolean destroy();

    Context getContext();
}
