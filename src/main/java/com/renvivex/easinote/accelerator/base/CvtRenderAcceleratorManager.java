/*
 * Singleton that drives a native render accelerator. init merges the configuration, loads the base
 * native library, sets framebuffer size and scale by machine type and starts the native engine,
 * retrying every 5000 ms on failure. Calls then follow the StateCode stages: setLayer, then
 * setRenderable(true), then prepareToRender, render and finishRender, with clean and a debounced
 * cleanAll. A call made in the wrong stage returns false and records a message. When scaling is
 * active, original layers are kept beside scaled copies and dirty rects are scaled before native
 * calls. Enabling rendering also configures display connectors and broadcasts the change, and
 * another package's broadcast demotes the stage.
 */
package com.renvivex.easinote.accelerator.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import com.renvivex.easinote.accelerator.base.listener.IOnRenderOccupierChanged;
import com.renvivex.easinote.accelerator.base.receive.PagerEyeCareChangeReceiver;
import com.renvivex.easinote.accelerator.base.receive.RenderOccupierChangedReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CvtRenderAcceleratorManager implements IRenderAcceleratorManager, IOnRenderOccupierChanged {

    /**
     * Lazily created single instance. Its hashCode is passed to native init and destroy as an
     * identity key.
     */
    private static IRenderAcceleratorManager instance;

    /**
     * Stays -1 until init sets it. On 9950 machines the framebuffer is fixed at 3840 by 2160;
     * elsewhere it is the screen's pixel size from the display metrics.
     */
    public int mFbWidth = -1;
    public int mFbHeight = -1;

    /**
     * Multipliers from original layer coordinates to framebuffer coordinates. They stay 1 except
     * on a 9950 machine whose screen width is 1920, where both become 2.
     */
    private float mWidthScale = 1.0f;
    private float mHeightScale = 1.0f;
    /**
     * Static, so it survives across init calls: the first init stores the config, later ones merge
     * through update, and destroy sets it to null.
     */
    private static RenderAcceleratorManagerConfig mMangerConfig;
    /**
     * Main-looper handler for the delayed reinit and clean-all runnables.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reused buffer for joining state messages; it is emptied on each use.
     */
    private StringBuilder mStateCodeMsgBuilder;
    /**
     * Current lifecycle stage. Its predicates gate every public render call.
     */
    private StateCode mStateCode = StateCode.DEFAULT;


    /**
     * Holds the native init result. On 9950 machines setRenderable clears it when disabling and
     * re-runs native init when enabling.
     */
    private boolean mIsInitSuccess = false;

    private PagerEyeCareChangeReceiver mEyeCareChangeReceiver;
    private RenderOccupierChangedReceiver mRenderOccupierChangedReceiver;


    private Map<Integer, Bitmap> mScaledLayerBitmapsCache; //原始bitmap和缩放后的bitmap缓存。用于区域刷新的时候把多余或者缺少的区域裁剪或者补齐
    /**
     * Holds, per layer index, a canvas that wraps the matching scaled bitmap in
     * mScaledLayerBitmapsCache, so dirty areas can be redrawn onto it.
     */
    private Map<Integer, Canvas> mScaledLayerCanvasCache;
    /**
     * Unscaled layers with their bitmap and position, looked up by index through getLayerByIndex.
     */
    private List<Layer> mOriginalLayers;


    /**
     * Scale matrix set on 9950 machines, used to scale cropped regions in
     * updateOriginalBitmapToScaledBitmap.
     */
    private Matrix mMatrix = new Matrix();

    /**
     * Optional listener notified first in onRenderOccupierChanged; the call is skipped while it is
     * null.
     */
    private IOnRenderOccupierChanged mOnRenderOccupierChanged;

    /**
     * Created only on 35885k machines. When it is non-null, setRenderable initialises it or exits
     * it alongside the native renderer.
     */
    private HandWritingJNI mHwcNative;
    /**
     * Display id last applied to native connector setup. -1 makes setConnectType reprocess, and
     * init resets it to -1.
     */
    private int mDisplayId = -1;
    /**
     * Connector descriptions indexed by display number, each map read for connectorType, isConnect
     * and crtcId.
     */
    private List<Map<Object, Object>> mDisplayConnectorInfo;

    /**
     * Delayed clear posted by cleanAll. render and prepareToRender cancel it so a pending clear
     * does not wipe a frame being drawn.
     */
    private Runnable mCleanAllRunnable = new Runnable() {
        @Override
        public void run() {
            clean(null);
            Log.i("CvtRenderAccelerator", "mCleanAllRunnable");
        }
    };
    /**
     * Retry posted by init after a native failure. It does nothing once the config or its context
     * is gone, for example after destroy.
     */
    private Runnable mReInitRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMangerConfig == null || mMangerConfig.getContext() == null) {
                return;
            }
            Log.i("CvtRenderAccelerator", "do reinit");
            init(mMangerConfig);
        }
    };

    private CvtRenderAcceleratorManager() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static IRenderAcceleratorManager getInstance() {
        if (instance == null) {
            instance = new CvtRenderAcceleratorManager();
        }
        return instance;
    }

    /**
     * Records in the config manager whether the screen is 5120 by 2160, then asks about 35885k;
     * only on that machine type is the HandWritingJNI helper created.
     */
    private void deal5KHwc() {
        CvtConfigManager.getInstance().set5KMachine(is5KMachine());
        if (CvtConfigManager.getInstance().is35885kMachine()) {
            mHwcNative = new HandWritingJNI();
        }
    }

    /**
     * The first call keeps the given config; later calls merge it into the stored one through
     * update.
     */
    @Override
    public boolean init(RenderAcceleratorManagerConfig config) {
        if (mMangerConfig == null) {
            mMangerConfig = config;
        } else {
            mMangerConfig.update(config);
        }

        // Without a context, screen size, the library and the receivers cannot be set up, so init
        // stops with INIT_FAIL.
        if (mMangerConfig.getContext() == null) {
            updateStateCode(StateCode.INIT_FAIL, "Fail to init accelerator of values bellow : ", "mMangerConfig.context = " + mMangerConfig.getContext());
            return false;
        }

        deal5KHwc();


        // Platform flags decide the freeze setting first, then the config does; the engine name
        // chosen depends on that setting.
        boolean isScreenFreezeBeforeRender = isNeedFreezeScreenBeforeRender();
        mMangerConfig.setScreenFreeze(isScreenFreezeBeforeRender);
        String engineName = CvtConfigManager.getInstance().getEngineName(isScreenFreezeBeforeRender);
        mMangerConfig.setEngineName(engineName);

        Log.i("CvtRenderAccelerator", "try to load engineName = " + engineName);
        // Only the base library is loaded here; the engine name goes to native init instead.
        if (!loadLibrary("accelerator_base")) {
            updateStateCode(StateCode.INIT_FAIL, "Fail to init accelerator of fail to loadLibrary which engineName = " + engineName);
            return false;
        }


        // Example: a 9950 machine whose display reports 1920 wide gets scale 2, so a layer at
        // (100,50) lands at (200,100) in a 3840 by 2160 framebuffer. With any other width the
        // scale stays 1, but the framebuffer is still 3840 by 2160.
        if (CvtConfigManager.getInstance().is9950Machine()) {
            if (getScreenWidth() == 1920) {
                mWidthScale = 2f;
                mHeightScale = 2f;
            }
            mMatrix.setScale(mWidthScale, mHeightScale);
            mFbWidth = 3840;
            mFbHeight = 2160;
        } else {
            mFbWidth = getScreenWidth();
            mFbHeight = getScreenHeight();
        }
        // On native failure the reinit runnable is rescheduled 5000 ms later, replacing any
        // pending one, and the resources below are not created.
        mIsInitSuccess = initNative(config);

        if (!mIsInitSuccess) {
            Log.i("CvtRenderAccelerator", "Fail to init and try to reinit");
            mMainHandler.removeCallbacks(mReInitRunnable);
            mMainHandler.postDelayed(mReInitRunnable, 5000);
            return false;
        } else {
            // The scaled caches exist only after a successful init, which is what lets isScaled
            // return true.
            initScaledResources();
            initEyeCare();
            initRenderOccupierListener();

            CvtRenderNativeInterface.setEnableTransparentMode(mMangerConfig.isEnableTransparentMode());

            updateStateCode(StateCode.INIT_SUCCESS);
            Log.i("CvtRenderAccelerator", "init success ");
        }
        // Reset so the next setConnectType reapplies connector settings for the current display.
        mDisplayId = -1;
        return true;
    }

    /**
     * Occupier broadcasts are listened for only on 3588 machines.
     */
    private void initRenderOccupierListener() {
        if (!CvtConfigManager.getInstance().is3588Machine()) {
            return;
        }
        mRenderOccupierChangedReceiver = RenderOccupierChangedReceiver.registerMe(mMangerConfig.getContext(), this);
    }

    private void initScaledResources() {
        mScaledLayerBitmapsCache = new HashMap<>();
        mScaledLayerCanvasCache = new HashMap<>();
        mOriginalLayers = new ArrayList<>();
    }

    /**
     * Drops both scaled caches and clears each original layer's bitmap and bounds; afterwards
     * isScaled returns false.
     */
    private void destroyScaledResources() {
        if (mScaledLayerBitmapsCache == null) return;
        Iterator<Integer> iterator = mScaledLayerBitmapsCache.keySet().iterator();
        Bitmap bitmap;
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            if (mScaledLayerBitmapsCache.containsKey(key)) {
                bitmap = mScaledLayerBitmapsCache.get(key);
            }
        }
        mScaledLayerBitmapsCache = null;
        mScaledLayerCanvasCache = null;

        for (Layer layer : mOriginalLayers) {
            layer.mBitmap = null;
            layer.mBounds = null;
        }
        mOriginalLayers = null;
    }

    private boolean initNative(RenderAcceleratorManagerConfig config) {
        // On 811 machines a register tool asset is installed and its path is passed to native
        // init; on other machines the path is null.
        String regToolPath = null;
        if (CvtConfigManager.getInstance().is811Machine()) {
            AssetsManager.getInstance().installRegTool(config.getContext());
            regToolPath = AssetsManager.getInstance().getRegToolPath(config.getContext());
        }

        Log.i("CvtRenderAccelerator", " try to open : mMangerConfig.isDebug()=" + mMangerConfig.isDebug() + " mFbWidth=" + mFbWidth
                + " mFbHeight=" + mFbHeight + " mMangerConfig.getPlayers()= mWidthScale=" + mWidthScale + " mHeightScale=" + mHeightScale
                + " isScaled()=" + isScaled() + " getPlayers()=" + mMangerConfig.getPlayers() + " mMangerConfig.isEnableDoubleBufferFlip()="
                + mMangerConfig.isEnableDoubleBufferFlip() + " regTool=" + regToolPath + " mMangerConfig.isScreenFreeze()=" + mMangerConfig.isScreenFreeze() + " instance.hashCode()=" + instance.hashCode());
        // The instance hashCode identifies this manager to native code; destroyNative passes the
        // same value.
        boolean initResult = CvtRenderNativeInterface.init(mMangerConfig.getEngineName(), mMangerConfig.isScreenFreeze(), mMangerConfig.isDebug(), mFbWidth, mFbHeight, mMangerConfig.getPlayers(), regToolPath, instance.hashCode());
        // With eraser mode on, the result is false if native init failed or if eraser setup with
        // the configured foreground and eraser layer indexes returns false.
        if (mMangerConfig.isUseEraserMode() && (!initResult || !CvtRenderAcceleratorManager.getInstance().initEraserMode(mMangerConfig.getForegroundLayerIndex(), mMangerConfig.getEraserLayerIndex()))) {
            initResult = false;
        }
        return initResult;
    }

    /**
     * Registers the eye care receiver and checks the current data once, so the initial setting
     * applies without waiting for a broadcast.
     */
    private void initEyeCare() {
        mEyeCareChangeReceiver = new PagerEyeCareChangeReceiver();
        mEyeCareChangeReceiver.registerSelf(mMangerConfig.getContext());
        mEyeCareChangeReceiver.checkPaperEyeCareDataChange();
    }

    private void destroyEyeCare() {
        // Needs the config for its context, so destroy runs it before nulling mMangerConfig.
        if (mEyeCareChangeReceiver != null && mMangerConfig != null) {
            mEyeCareChangeReceiver.unregisterSelf(mMangerConfig.getContext());
            mEyeCareChangeReceiver = null;
        }
    }

    private void destroyNative() {
        CvtRenderNativeInterface.destroy(instance.hashCode());
    }

    /**
     * Sets the stage and attaches the joined messages to it.
     */
    private void updateStateCode(StateCode stateCode, String... msgs) {
        mStateCode = stateCode;
        updateStateCodeMsg(msgs);
    }

    /**
     * Non-empty text is logged as an error, and the text is stored on the current StateCode
     * whether it is empty or not; for example, a single empty message yields a lone newline, which
     * is logged.
     */
    private void updateStateCodeMsg(String... msgs) {
        String mStateCodeMsg = generateStateCodeMsg(msgs);
        if (!TextUtils.isEmpty(mStateCodeMsg)) {
            Log.e("CvtRenderAccelerator", mStateCodeMsg);
        }
        mStateCode.setMsg(mStateCodeMsg);
    }

    /**
     * Each message is followed by a newline, so ("a","b") gives "a\nb\n". A null array or a call
     * with no messages gives an empty string.
     */
    private String generateStateCodeMsg(String... msgs) {
        if (msgs == null) return "";
        if (mStateCodeMsgBuilder == null) {
            mStateCodeMsgBuilder = new StringBuilder();
        } else {
            mStateCodeMsgBuilder.setLength(0);
        }
        for (String msg : msgs) {
            mStateCodeMsgBuilder.append(msg);
            mStateCodeMsgBuilder.append("\n");
        }
        return new String(mStateCodeMsgBuilder);
    }

    /**
     * Reads the application display metrics; mMangerConfig and its context must be non-null.
     */
    private int getScreenWidth() {
        return mMangerConfig.getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return mMangerConfig.getContext().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Allowed only after a successful init. Native shutdown comes first, then the receivers and
     * caches, then the config.
     */
    @Override
    public boolean destroy() {
        if (!mStateCode.isInitSuccess()) {
            updateStateCodeMsg("fail to call destroy : try to call init first");
            return false;
        }
        destroyNative();
        destroyEyeCare();
        destroyScaledResources();
        // Passed whatever receiver is stored, which stays null on non-3588 machines.
        RenderOccupierChangedReceiver.unregister(mMangerConfig.getContext(), mRenderOccupierChangedReceiver);
        if (mMangerConfig != null) mMangerConfig.destroy();

        // The final stage is DESTROYED, with an empty message attached.
        updateStateCode(StateCode.DEFAULT, "");
        updateStateCode(StateCode.DESTROYED);
        // Nulled last, so a pending reinit runnable returns early and the next init starts from
        // the config it is given.
        mMangerConfig = null;
        Log.i("CvtRenderAccelerator", "has destroy");
        return true;
    }

    /**
     * Debounced: repeated calls within 200 ms collapse into one clean(null), and a render or
     * prepareToRender before it fires cancels it.
     */
    @Override
    public boolean cleanAll() {
        mMainHandler.removeCallbacks(mCleanAllRunnable);
        mMainHandler.postDelayed(mCleanAllRunnable, 200);
        return true;
    }

    /**
     * Without scaling the bitmap goes to native as given. With scaling, the original is remembered
     * and a scaled copy is sent instead.
     */
    @Override
    public boolean setLayer(int layer, int x, int y, Bitmap bitmap) {
        if (bitmap == null) {
            updateStateCodeMsg("fail to call setLayer : bitmap is null ");
            return false;
        }

        if (isScaled()) {
            Layer originalLayer = getLayerByIndex(layer);
            // Bounds record where the unscaled bitmap sits: x=10 and y=20 with a 100 by 50 bitmap
            // give (10,20,110,70).
            if (originalLayer.mBounds == null) {
                originalLayer.mBounds = new Rect();
            }
            originalLayer.mBounds.left = x;
            originalLayer.mBounds.top = y;
            originalLayer.mBounds.right = x + bitmap.getWidth();
            originalLayer.mBounds.bottom = originalLayer.mBounds.top + bitmap.getHeight();
            originalLayer.mBitmap = bitmap;

            // The scaled copy replaces this index's cache entry, with a new canvas over it; at
            // scale 2 the example above is sent at (20,40) as 200 by 100.
            bitmap = resizeBitmap(bitmap, mWidthScale, mHeightScale);
            int destX = (int) (x * mWidthScale);
            int destY = (int) (y * mHeightScale);
            mScaledLayerBitmapsCache.put(layer, bitmap);
            mScaledLayerCanvasCache.put(layer, new Canvas(bitmap));

            x = destX;
            y = destY;
        }

        CvtRenderNativeInterface.setLayer(layer, x, y, bitmap);
        // Moves to HAD_SET_LAYER only when the current stage does not already report that a layer
        // was set.
        if (!mStateCode.hasSetLayer()) {
            updateStateCode(StateCode.HAD_SET_LAYER);
        }
        return true;
    }

    /**
     * Returns the stored layer with this index, creating and storing an empty one on first lookup,
     * so each index appears once in mOriginalLayers.
     */
    public Layer getLayerByIndex(int index) {
        Layer result = null;
        for (Layer layer : mOriginalLayers) {
            if (layer.index == index) {
                result = layer;
                break;
            }
        }

        if (result == null) {
            result = new Layer();
            result.index = index;
            mOriginalLayers.add(result);
        }
        return result;
    }

    /**
     * True only when a scale differs from 1 and all three caches exist, that is, after a
     * successful init on a scaled setup and before destroy.
     */
    private boolean isScaled() {
        boolean isScaledChanged = !(Float.compare(mWidthScale, 1) == 0 && Float.compare(mHeightScale, 1) == 0);
        boolean isCacheReady = mOriginalLayers != null && mScaledLayerBitmapsCache != null && mScaledLayerCanvasCache != null;
        return isScaledChanged && isCacheReady;
    }

    /**
     * Creates a new filtered bitmap scaled by the given factors and leaves the source untouched.
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public boolean recycleLayer(int layer) {
        // Requires that a layer has been set; the index itself is not checked against known
        // layers.
        if (!mStateCode.hasSetLayer()) {
            updateStateCodeMsg("fail to call recycleLayer : try to call setLayer first ");
            return false;
        }
        CvtRenderNativeInterface.recycleLayer(layer);
        Log.i("CvtRenderAccelerator", "recycleLayer index=" + layer);
        return true;
    }

    /**
     * Rejects a null or empty rect first, then requires the renderable stage.
     */
    public boolean render(Rect dirtyRect, boolean leftAlign90Rotate) {
        if (dirtyRect == null || dirtyRect.isEmpty()) {
            updateStateCodeMsg("fail to call render, dirtyRect is invalid");
            return false;
        }
        if (!mStateCode.isRenderable()) {
            updateStateCodeMsg("fail to call render : try to call setRenderable first ");
            return false;
        }
        // The scaled rect is computed from the original one, then dirty parts of the original
        // bitmaps are redrawn onto their scaled copies.
        if (isScaled()) {
            Rect newDirtyRect = scaleRect(dirtyRect);
            updateOriginalBitmapToScaledBitmap(dirtyRect);
            dirtyRect = newDirtyRect;
        }

        // Cancels a pending cleanAll so it does not erase this frame.
        mMainHandler.removeCallbacks(mCleanAllRunnable);
        CvtRenderNativeInterface.render(dirtyRect, leftAlign90Rotate);

        return true;
    }

    /**
     * For each original layer that overlaps the dirty rect, crops the overlap, scales it by
     * mMatrix and draws it onto that layer's scaled canvas.
     */
    private void updateOriginalBitmapToScaledBitmap(Rect dirtyRect) {
        for (Layer layer : mOriginalLayers) {
            int index = layer.index;
            Rect intersectDirtyBitmapRect = new Rect();
            boolean isIntersect = intersectDirtyBitmapRect.setIntersect(dirtyRect, layer.mBounds);

            if (!isIntersect || dirtyRect.isEmpty()) continue;

            Bitmap newBitmap = layer.mBitmap;
            Bitmap scaledBitmap = mScaledLayerBitmapsCache.get(index);
            Canvas scaledCanvas = mScaledLayerCanvasCache.get(index);

            // Layers whose source or scaled bitmap is missing or recycled are skipped.
            if (newBitmap == null || newBitmap.isRecycled() || scaledBitmap == null
                    || scaledBitmap.isRecycled() || scaledCanvas == null) {
                continue;
            }

            // crop the intersected area from the original bitmap, scale it and draw it onto the scaled layer
            Rect newBitmapEffectiveArea = intersectDirtyBitmapRect;
            // These are the overlap's offsets inside the original bitmap. Bounds (10,20,110,70)
            // and dirty rect (50,30,200,60) give overlap (50,30,110,60), offsets (40,10) and a 60
            // by 30 crop.
            int deltaX = newBitmapEffectiveArea.left - layer.mBounds.left;
            int deltaY = newBitmapEffectiveArea.top - layer.mBounds.top;
            Bitmap cropBitmap = Bitmap.createBitmap(newBitmap, deltaX, deltaY, newBitmapEffectiveArea.width(), newBitmapEffectiveArea.height(), mMatrix, true);
            scaledCanvas.drawBitmap(cropBitmap, deltaX * mWidthScale, deltaY * mHeightScale, null);
        }
    }

    /**
     * Multiplies each edge and truncates toward zero: (5,7,15,21) at scale 2 gives (10,14,30,42).
     * A null rect stays null.
     */
    private Rect scaleRect(Rect src) {
        float widthScale = mWidthScale;
        float heightScale = mHeightScale;
        if (src == null) return null;

        int scaledDestLeft = (int) (src.left * widthScale);
        int scaledDestTop = (int) (src.top * heightScale);
        int scaledDestRight = (int) (src.right * widthScale);
        int scaledDestBottom = (int) (src.bottom * heightScale);
        return new Rect(scaledDestLeft, scaledDestTop, scaledDestRight, scaledDestBottom);
    }

    @Override
    public boolean render(Rect dirtyRect) {
        // Defaults to no left-aligned 90 degree rotation.
        return render(dirtyRect, false);
    }

    public StateCode getCurrentStateCode() {
        return mStateCode;
    }

    /**
     * Needs a layer to be set. Enabling enters RENDERABLE; disabling first cleans while still
     * renderable, then drops back to HAD_SET_LAYER.
     */
    @Override
    public boolean setRenderable(boolean enable) {
        if (!mStateCode.hasSetLayer()) {
            updateStateCodeMsg("fail to call setRenderable : try to call setLayer first ");
            return false;
        }
        if (enable) {
            updateStateCode(StateCode.RENDERABLE);
        } else {
            // clean runs before the stage change because it refuses to act outside RENDERABLE.
            clean(null);
            updateStateCode(StateCode.HAD_SET_LAYER);
        }
        //set display informations
        if (enable) {
            // On API 30 and later, 35885k machines record the context's display id. 3588 machines
            // push connector info to native instead.
            if (CvtConfigManager.getInstance().is35885kMachine()) {
                if (Build.VERSION.SDK_INT >= 30) {
                    mDisplayId = getContext().getDisplay().getDisplayId();
                }
            } else if (CvtConfigManager.getInstance().is3588Machine()) {
                setConnectType();
            }
        }

        // A failed enable returns false but leaves the stage at RENDERABLE; a failed disable is
        // ignored.
        boolean retDisableRender = CvtRenderNativeInterface.enableRender(enable);
        if (enable && !retDisableRender) {
            updateStateCodeMsg("enableRender fail");
            return false;
        }
        if (mHwcNative != null) {
            if (enable) {
                // The layer stack is read reflectively from the display on API 30 and later. It
                // stays -1 on older versions or when the call yields null.
                int layerStack = -1;
                if (Build.VERSION.SDK_INT >= 30) {
                    Object obj = HandWritingJNI.invokeMethodNoParameter(getContext().getDisplay(), "getLayerStack");
                    if (obj != null) {
                        layerStack = ((Integer) obj).intValue();
                    }
                }
                // The helper gets the whole framebuffer as its rect and sizes; a return of 0 means
                // failure.
                if (mHwcNative.init(new Rect(0, 0, mFbWidth, mFbHeight), mFbWidth, mFbHeight, mFbWidth, mFbHeight, layerStack) == 0) {
                    updateStateCodeMsg("fail to call setRenderable : hwc init error");
                    return false;
                }
                long fb_addr = mHwcNative.native_getFBAddr();
                Log.d("CvtRenderAccelerator", "setRenderable native_getFBAddr:" + fb_addr);

                // A zero address is not forwarded to native.
                if (fb_addr != 0) {
                    CvtRenderNativeInterface.setFBAddr(fb_addr);
                }
            } else {
                mHwcNative.exit();
            }
        }

        // On 9950 machines native init follows the renderable switch: it is re-run when enabling
        // after a disable and marked as not done when disabling.
        if (CvtConfigManager.getInstance().is9950Machine()) {
            if (enable && !mIsInitSuccess) {
                mIsInitSuccess = initNative(mMangerConfig);
            }
            if (!enable && mIsInitSuccess) {
                mIsInitSuccess = false;
            }
        }
        Log.i("CvtRenderAccelerator", "setRenderable enable=" + enable);
        // Broadcast on every successful call, enable or disable.
        notifyRenderOccupierChanged(enable);
        return true;
    }

    /**
     * Broadcasts this package's name and the enable flag; nothing is sent without a context.
     */
    private void notifyRenderOccupierChanged(boolean enable) {
        if (mMangerConfig == null || mMangerConfig.getContext() == null) return;
        Context context = mMangerConfig.getContext();
        String thisPackageName = context.getPackageName();
        Intent intent = new Intent("com.renvivex.easinote.accelerator.base.RENDER_OCCUPIER_CHANGED");
        intent.putExtra("render_package", thisPackageName).putExtra("render_enable", enable);
        context.sendBroadcast(intent);
    }

    /**
     * Requires the renderable stage and cancels a pending cleanAll before the native prepare.
     */
    @Override
    public boolean prepareToRender() {
        if (!mStateCode.isRenderable()) {
            updateStateCodeMsg("fail to call prepareToRender : try to call setRenderable first ");
            return false;
        }

        mMainHandler.removeCallbacks(mCleanAllRunnable);
        isNeedFreezeScreenBeforeRender();
        CvtRenderNativeInterface.prepareToRender();

        return true;
    }

    @Override
    public boolean finishRender() {
        if (!mStateCode.isRenderable()) {
            updateStateCodeMsg("fail to call finishRender : try to call setRenderable first ");
            return false;
        }

        CvtRenderNativeInterface.finishRender();
        isNeedFreezeScreenBeforeRender();
        return true;
    }

    @Override
    public boolean initEraserMode(int foregroundLayerIndex, int middleLayerIndex) {
        CvtRenderNativeInterface.initEraserMode(foregroundLayerIndex, middleLayerIndex);
        return true;
    }

    /**
     * Platform flags take priority. Otherwise an 811 machine with the AFBC property set cannot
     * freeze, and in every other case the config's setting is used.
     */
    private boolean isNeedFreezeScreenBeforeRender() {

        if (CvtConfigManager.getInstance().isPlatFormNeedFreezeScreenBeforeRender()) {
            return true;
        } else if (CvtConfigManager.getInstance().isPlatFormNeedNotFreezeScreenBeforeRender()) {
            return false;
        }


        if (CvtConfigManager.getInstance().is811Machine() && isAFBCCompressEnable()) {
            Log.e("CvtRenderAccelerator", "AFBCCompress is enable, can not use ScreenFreeze");
            return false;
        }
        return mMangerConfig.isScreenFreeze();
    }

    /**
     * A failure here sets the message directly rather than through updateStateCodeMsg, so nothing
     * is logged. A null rect reaches native as null, which is the form cleanAll uses.
     */
    @Override
    public boolean clean(Rect rect) {
        if (!mStateCode.isRenderable()) {
            mStateCode.setMsg("fail to call clean : try to call setRenderable first ");
            return false;
        }

        CvtRenderNativeInterface.clean(isScaled() ? scaleRect(rect) : rect);

        // When isAmlogic() reports true and the machine is not a 982, cleaning also disables
        // native rendering while the stage stays RENDERABLE.
        if (CvtConfigManager.getInstance().isAmlogic()) {
            if (!CvtConfigManager.getInstance().is982Machine()) {
                CvtRenderNativeInterface.enableRender(false);
            }
        }
        return true;
    }

    /**
     * Returns false for an empty name or when System.loadLibrary throws UnsatisfiedLinkError, and
     * records the message in both cases; other errors propagate.
     */
    private boolean loadLibrary(String libraryName) {
        boolean isLoadOk = false;
        if (TextUtils.isEmpty(libraryName)) {
            updateStateCodeMsg("Load library error: libraryName is empty");
            return false;
        }
        try {
            System.loadLibrary(libraryName);
            isLoadOk = true;
        } catch (UnsatisfiedLinkError e) {
            updateStateCodeMsg("Load library error: libraryName=" + libraryName);
            Log.e("CvtRenderAccelerator", "UnsatisfiedLinkError->", e);
        }
        return isLoadOk;
    }

    private boolean isAFBCCompressEnable() {
        // Reads a system property that defaults to false; only the exact string true counts.
        return "true".equals(CvtConfigManager.getSystemProperties("persist.sys.afbc_compress", "false"));
    }

    /**
     * Null before init, after destroy, or when the config has no context.
     */
    @Override
    public Context getContext() {
        if (mMangerConfig == null || mMangerConfig.getContext() == null) {
            return null;
        }
        return mMangerConfig.getContext();
    }


    /**
     * Runs only on API 30 and later, and only when the display id changed or on a 3588 box. It
     * takes the single character six positions after the first "local" in the display's string as
     * the connector number.
     */
    private void setConnectType() {
        if (Build.VERSION.SDK_INT >= 30) {
            Display display = getContext().getDisplay();
            if (mDisplayId != display.getDisplayId() || CvtConfigManager.is3588Box()) {
                mDisplayId = display.getDisplayId();
                String displayString = display.toString();
                int startIndex = displayString.indexOf("local");
                String displayIndexStr = displayString.substring(startIndex + 6, startIndex + 7);
                int displayConnectorNum = -1;
                try {
                    displayConnectorNum = Integer.valueOf(displayIndexStr);
                } catch (NumberFormatException e) {
                    Log.e("CvtRenderAccelerator", "NumberFormatException:" + e);
                    setDefaultConnectType();
                    return;
                }

                Map displayConnectorMap = getDisplayConnector(displayConnectorNum);
                String connectType = null;
                boolean isConnect = false;
                if (displayConnectorMap != null && displayConnectorMap.containsKey("connectorType")) {
                    connectType = (String) displayConnectorMap.get("connectorType");
                    isConnect = (Boolean) displayConnectorMap.get("isConnect");
                }

                // When display 0 has no type or is not connected, entry 1 is tried instead, and
                // its crtcId and connection flag are used.
                if ((connectType == null || !isConnect) && displayConnectorNum == 0) {
                    // fall back to the connector of display 1
                    displayConnectorMap = getDisplayConnector(1);
                    if (displayConnectorMap == null || !displayConnectorMap.containsKey("connectorType")) {
                        setDefaultConnectType();
                        return;
                    }
                    isConnect = (Boolean) displayConnectorMap.get("isConnect");
                }
                if (displayConnectorMap == null) {
                    setDefaultConnectType();
                    return;
                }
                connectType = (String) displayConnectorMap.get("connectorType");
                if (connectType == null) {
                    setDefaultConnectType();
                    return;
                }
                int crtcId = Integer.valueOf((String) displayConnectorMap.get("crtcId"));
                Log.d("CvtRenderAccelerator", "isConnected:" + isConnect + ",connectType:" + connectType + ",crtcID:" + crtcId);

                // A disconnected display gets the defaults rather than its crtc id.
                if (!isConnect) {
                    setDefaultConnectType();
                    return;
                }

                // The crtc id is sent before the connector type and id.
                CvtRenderNativeInterface.setDRMCrtcID(crtcId);
                setConnectorTypeAndID(connectType);
            }
        }

    }


    /**
     * Clears the connector and crtc ids to -1 and sets connect type 11 on a 3588 box, 14 on other
     * machines.
     */
    private void setDefaultConnectType() {
        CvtRenderNativeInterface.setDRMConntectorID(-1);
        CvtRenderNativeInterface.setDRMCrtcID(-1);
        if (CvtConfigManager.is3588Box()) {
            CvtRenderNativeInterface.setConnectType(11);
        } else {
            CvtRenderNativeInterface.setConnectType(14);
        }
    }

    /**
     * Null when no connector info is stored; otherwise returns the entry at that display index.
     */
    private Map getDisplayConnector(int displayIndex) {
        if (mDisplayConnectorInfo == null || mDisplayConnectorInfo.isEmpty()) {
            return null;
        }
        return mDisplayConnectorInfo.get(displayIndex);
    }

    /**
     * The text before the first dash picks the type (HDMI 11, eDP 14, DP 10, anything else 14) and
     * the text after the last dash gives the id. "HDMI-A-1" gives 11 and 1; a bare "DP" is parsed
     * as the id, fails and falls back to -1.
     */
    private void setConnectorTypeAndID(String connectTypeAndId) {
        int connectType = -1;
        int connectID = -1;


        String[] connectorInfo = connectTypeAndId.split("-");
        if (connectorInfo[0].equals("HDMI")) {
            connectType = 11;
        } else if (connectorInfo[0].equals("eDP")) {
            connectType = 14;
        } else if (connectorInfo[0].equals("DP")) {
            connectType = 10;
        } else {
            connectType = 14;
        }
        try {
            connectID = Integer.valueOf(connectorInfo[connectorInfo.length - 1]);
        } catch (NumberFormatException e) {
            Log.e("CvtRenderAccelerator", "getConnectorType NumberFormatException:" + e);
            connectID = -1;
        }
        Log.d("CvtRenderAccelerator", "setConnectType connectType:" + connectType + ",connectID:" + connectID);
        CvtRenderNativeInterface.setConnectType(connectType);
        CvtRenderNativeInterface.setDRMConntectorID(connectID);
    }

    /**
     * Forwards to the optional listener. If another package took rendering, drops from RENDERABLE
     * to HAD_SET_LAYER so later render calls are refused; a change reported for this package
     * leaves the stage as it is.
     */
    @Override
    public void onRenderOccupierChanged(String occupierPackageName, boolean enable) {
        if (mMangerConfig == null || mMangerConfig.getContext() == null) {
            return;
        }
        if (mOnRenderOccupierChanged != null) {
            mOnRenderOccupierChanged.onRenderOccupierChanged(occupierPackageName, enable);
        }
        String packageName = mMangerConfig.getContext().getPackageName();
        Log.d("Note", "packageName: (" + packageName + ", " + occupierPackageName + ")");
        if (packageName == null) {
            return;
        }
        if (!packageName.equals(occupierPackageName)) {
            if (getCurrentStateCode().isRenderable()) {
                updateStateCode(StateCode.HAD_SET_LAYER);
            }
        }
    }

    /**
     * True only when the display metrics report exactly 5120 wide and 2160 high.
     */
    private boolean is5KMachine() {
        return getScreenWidth() == 5120 && getScreenHeight() == 2160;
    }
}
