/*
 * Selects the render accelerator for a requested type and remembers the last selection for later
 * lookup. Each implementation is created on its first request and reused afterwards, so switching
 * types back and forth returns the same objects.
 */
package com.renvivex.easinote.accelerator.base;

public class RenderAcceleratorManagerFactory {

    private static IRenderAcceleratorManager mCvtRenderAcceleratorManager;

    private static IRenderAcceleratorManager mDefaultRenderAcceleratorManager;

    private static IRenderAcceleratorManager mCurrentRenderAcceleratorManager;

    public static IRenderAcceleratorManager getRenderAcceleratorManagerByType(AcceleratorType acceleratorType) {
        IRenderAcceleratorManager currentAcceleratorManager;
        // Any other value, including null, falls back to the no-op default manager.
        if (acceleratorType == AcceleratorType.CVTRender) {
            currentAcceleratorManager = getCVTRenderAcceleratorManager();
        } else {
            currentAcceleratorManager = getDefaultWriteAcceleratorManager();
        }
        mCurrentRenderAcceleratorManager = currentAcceleratorManager;
        return mCurrentRenderAcceleratorManager;
    }

    /**
     * Returns null until getRenderAcceleratorManagerByType has been called.
     */
    public static IRenderAcceleratorManager getCurrentRenderAcceleratorManager() {
        return mCurrentRenderAcceleratorManager;
    }


    private static IRenderAcceleratorManager getCVTRenderAcceleratorManager() {
        if (mCvtRenderAcceleratorManager == null) {
            mCvtRenderAcceleratorManager = CvtRenderAcceleratorManager.getInstance();
        }
        return mCvtRenderAcceleratorManager;
    }

    private static IRenderAcceleratorManager getDefaultWriteAcceleratorManager() {
        if (mDefaultRenderAcceleratorManager == null) {
            mDefaultRenderAcceleratorManager = new DefaultRenderAcceleratorManager();
        }
        return mDefaultRenderAcceleratorManager;
    }

    public enum AcceleratorType {
        DEFAULT,
        CVTRender,
    }
}
