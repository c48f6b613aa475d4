/*
 * Declares static native entry points for the accelerated renderer: engine setup, layer bitmaps,
 * region rendering and cleaning, eraser and eye-care layers, and teardown. Only the two-argument
 * render has a Java body; the rest are native and need their library loaded before use.
 */
package com.renvivex.easinote.accelerator.base;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class CvtRenderNativeInterface {
    public native static boolean init(String engineName, boolean isScreenFreeze, boolean enableDoubleBufferFlip, int players, int eraserLayerIndex, int foregroundLayerIndex, String deviceName, int connectType);

    public native static boolean setLayer(int layerType, int layerIndex, int zOrder, Bitmap bitmap);

    /**
     * Uses render type 0 for callers that do not choose one.
     */
    public static void render(Rect region, boolean isWaitVSync){
        render(0, region, isWaitVSync);
    }

    public native static void render(int renderType, Rect region, boolean isWaitVSync);

    public native static void clean(Rect region);

    public native static boolean recycleLayer(int layerIndex);

    public static native void destroy(int position);

    public native static void setFBAddr(long fbAddr);

    public native static void setDRMConntectorID(int id);

    public native static void setDRMCrtcID(int id);

    public native static void setConnectType(int connectType);

    public native static void prepareToRender();

    public native static void finishRender();

    public static native boolean enableRender(boolean enable);

    public static native void setEnableTransparentMode(boolean enable);

    public static native boolean setPagerEyeCareLayer(Bitmap bitmap, boolean isDefaultMask, int eyeCareMaskMode);

    public static native boolean removePagerEyeCareLayer();

    public static native void initEraserMode(int foregroundLayerIndex, int eraserLayerIndex);

}
