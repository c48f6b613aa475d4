/*
 * Holds the settings passed to IRenderAcceleratorManager.init, created through obtain with a
 * Context and filled by chained setters for screen freeze and engine name. resetData, run by the
 * constructor and by destroy, restores only context, isDebug, players and enableDoubleBufferFlip,
 * and update copies the same four fields from another config.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;

public class RenderAcceleratorManagerConfig {

    private Context context;
    private boolean isDebug;
    private String mEngineName;
    private int players;
    private boolean enableDoubleBufferFlip;
    /**
     * Defaults to true and is neither reset by resetData nor copied by update, so it keeps
     * whatever setScreenFreeze last set.
     */
    private boolean isScreenFreeze = true;
    private boolean enableTransparentMode;

    private boolean isUseEraserMode;
    private int foregroundLayerIndex;
    private int eraserLayerIndex;

    private RenderAcceleratorManagerConfig() {
        resetData();
    }

    private void resetData() {
        context = null;
        isDebug = false;
        players = 1;
        enableDoubleBufferFlip = false;
    }

    public static RenderAcceleratorManagerConfig obtain(Context context) {
        RenderAcceleratorManagerConfig config = new RenderAcceleratorManagerConfig();
        config.context = context;
        return config;
    }

    /**
     * Engine name, screen freeze, transparent mode and eraser settings stay as they were; a null
     * config is ignored.
     */
    public void update(RenderAcceleratorManagerConfig config) {
        if (config == null) {
            return;
        }
        isDebug = config.isDebug;
        players = config.players;
        context = config.context;
        enableDoubleBufferFlip = config.enableDoubleBufferFlip;
    }

    public RenderAcceleratorManagerConfig setScreenFreeze(boolean isScreenFreeze) {
        this.isScreenFreeze = isScreenFreeze;
        return this;
    }

    public RenderAcceleratorManagerConfig setEngineName(String engineName) {
        this.mEngineName = engineName;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return isDebug;
    }


    public int getPlayers() {
        return players;
    }

    public boolean isEnableDoubleBufferFlip() {
        return enableDoubleBufferFlip;
    }

    public boolean isScreenFreeze() {
        return isScreenFreeze;
    }

    public String getEngineName() {
        return mEngineName;
    }

    public boolean isEnableTransparentMode() {
        return enableTransparentMode;
    }


    public void destroy() {
        resetData();
    }

    public boolean isUseEraserMode() {
        return isUseEraserMode;
    }

    public int getForegroundLayerIndex() {
        return foregroundLayerIndex;
    }

    public int getEraserLayerIndex() {
        return eraserLayerIndex;
    }
}
