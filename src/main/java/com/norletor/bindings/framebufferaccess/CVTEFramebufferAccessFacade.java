/*
 * Wraps a render accelerator manager as a process-wide, reference-counted singleton that draws
 * bitmap layers onto the framebuffer. initialize builds the single instance on first use, and each
 * call adds a reference. destroy drops one reference and tears the manager down when the count
 * reaches zero. The constructor picks one of two modes, and the mode never changes afterwards. In
 * the normal mode, calls go to the manager and each layer's last setLayer arguments are kept so
 * beginFinishRender can resend them. In bypass mode, setLayer, render and clean go straight to the
 * native interface, and coordinates are mapped at scale 2.
 */
package com.norletor.bindings.framebufferaccess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.renvivex.easinote.accelerator.base.CvtConfigManager;
import com.renvivex.easinote.accelerator.base.CvtRenderNativeInterface;
import com.renvivex.easinote.accelerator.base.IRenderAcceleratorManager;
import com.renvivex.easinote.accelerator.base.RenderAcceleratorManagerConfig;
import com.renvivex.easinote.accelerator.base.RenderAcceleratorManagerFactory;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class CVTEFramebufferAccessFacade implements IDirectFramebufferAccess {

	static final String LOG_TAG = "CVTEFramebufferAccessFacade";

	/**
	 * Remembers one layer's latest setLayer arguments. The bitmap is held weakly, so storing it
	 * does not keep it alive.
	 */
	static class SetLayerParams{
		int bitmapLeftScreenPosition;
		int bitmapTopScreenPosition;
		WeakReference<Bitmap> bitmap;
	}


	private static AtomicInteger _instanceRefCount;
	static 	{
		_instanceRefCount =  new AtomicInteger(0);
	}
	private static CVTEFramebufferAccessFacade _instance;

	private RenderAcceleratorManagerFactory.AcceleratorType mAcceleratorType = RenderAcceleratorManagerFactory.AcceleratorType.CVTRender;

	private boolean _bypassCVTeLibraryFramebufferScaling = false;
	private int _screenWidth = 0;
	private int _screenHeight = 0;
	private boolean _enableCVTeLibraryFramebufferScaling = false;

	final int MAX_LAYERS = 10;
	/**
	 * The array is indexed by layer number. In the normal mode, layer numbers must lie in 0 to 9,
	 * or setLayer and beginFinishRender throw ArrayIndexOutOfBoundsException.
	 */
	private SetLayerParams[] _lastSetLayerParameters = new SetLayerParams[MAX_LAYERS];
	/**
	 * This is only read in bypass mode, where it makes the first setLayer also register the layer
	 * with the manager.
	 */
	boolean _firstSetLayerCall = true;

	private IRenderAcceleratorManager _renderAcceleratorManager ;
	private boolean _isInitialized;
	private Bitmap _dummyBitmap;
	DirectFramebufferCoordinateMapper _coordinateMapper;

	CVTEFramebufferAccessFacade(Context context, boolean enableCVTeLibraryFramebufferScaling)
	{
        RenderAcceleratorManagerConfig config = RenderAcceleratorManagerConfig.obtain(context).setScreenFreeze(false);
		_renderAcceleratorManager = RenderAcceleratorManagerFactory.getRenderAcceleratorManagerByType(mAcceleratorType);
		// A failed init is recorded in _isInitialized rather than thrown. Later calls still go to
		// the manager either way.
		_isInitialized = _renderAcceleratorManager.init(config );
		_enableCVTeLibraryFramebufferScaling = enableCVTeLibraryFramebufferScaling;

		_screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		_screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		float mapScale = 1.0f;


		if(CvtConfigManager.getInstance().is9950Machine()) {
			// On 9950 machines at 1920 width without library scaling, layers are drawn directly through the native interface
			if(_screenWidth == 1920 && _enableCVTeLibraryFramebufferScaling == false)
			{
				_bypassCVTeLibraryFramebufferScaling = true;
				_dummyBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888 );
				// Coordinates are mapped with a factor of 2 in this mode and 1 otherwise.
				mapScale = 2.0f;
			}
		}

		// The per-layer slots are only filled outside bypass mode. In bypass mode they stay null,
		// and beginFinishRender returns before reading them.
		if(_bypassCVTeLibraryFramebufferScaling == false) {
			for(int i=0; i<_lastSetLayerParameters.length; i++) {
				_lastSetLayerParameters[i] = new SetLayerParams();
			}
		}

		_coordinateMapper =  new DirectFramebufferCoordinateMapper(mapScale);

		Log.d(LOG_TAG, String.format("CVTe Framebuffer access initialize: %b", _isInitialized) );

	}

	public static CVTEFramebufferAccessFacade initialize( Context context, boolean enableCVTeLibraryFramebufferScaling)
	{

		// Every call counts as a reference, including calls that receive the existing instance.
		// The scaling flag passed by later calls is ignored, because the instance built by the
		// first call is returned.
		_instanceRefCount.incrementAndGet();
		synchronized (_instanceRefCount)
		{
			if( _instance == null )
			{
				_instance = new CVTEFramebufferAccessFacade(context, enableCVTeLibraryFramebufferScaling);
			}
		}
		return _instance;
	}

	public static CVTEFramebufferAccessFacade instance()
	{
		return _instance;
	}

	/**
	 * Releases one reference taken by initialize; the render accelerator manager is destroyed
	 * when the last reference is released.
	 */
	@Override
	public void destroy()
	{
		int i = _instanceRefCount.decrementAndGet();
		synchronized (_instanceRefCount) {
			// Only the release that brings the count to zero tears anything down. The manager's
			// destroy is called only if its init had succeeded. Clearing _instance lets the next
			// initialize build a fresh instance.
			if (i == 0) {
				if( _renderAcceleratorManager != null ) {
					if( _isInitialized ) {
						Log.d(LOG_TAG, String.format("CVTe Framebuffer access terminate: %b", _renderAcceleratorManager.destroy()));
					}
					_renderAcceleratorManager = null;
				}
				_instance = null;
			}
		}
	}

	@Override
	public boolean setRenderable(boolean renderable) {
		return _renderAcceleratorManager.setRenderable(renderable);
	}

	/**
	 * Unless bypassing, the arguments are also stored so that beginFinishRender can repeat the call
	 * for the layer.
	 */
	@Override
	public boolean setLayer(int layerNumber, int bitmapLeftScreenPosition, int bitmapTopScreenPosition, Bitmap bitmap) {
		if( _bypassCVTeLibraryFramebufferScaling )
		{
			if( _firstSetLayerCall )
			{
				_firstSetLayerCall = false;
				// the first call goes through the manager with a small dummy bitmap
				_renderAcceleratorManager.setLayer(layerNumber, 0, 0, _dummyBitmap );
			}
			CvtRenderNativeInterface.setLayer(layerNumber, bitmapLeftScreenPosition, bitmapTopScreenPosition, bitmap);
			return true;
		}
		else {
			SetLayerParams params = _lastSetLayerParameters[layerNumber];
			params.bitmapLeftScreenPosition = bitmapLeftScreenPosition;
			params.bitmapTopScreenPosition = bitmapTopScreenPosition;
			params.bitmap = new WeakReference<Bitmap>(bitmap);

			return _renderAcceleratorManager.setLayer(layerNumber, bitmapLeftScreenPosition, bitmapTopScreenPosition, bitmap);
		}
	}

	@Override
	public boolean recycleLayer(int layerNumber) {
		return _renderAcceleratorManager.recycleLayer(layerNumber);
	}

	@Override
	public boolean prepareToRender() {
		return _renderAcceleratorManager.prepareToRender();
	}

	/**
	 * When bypassing library scaling, renders directly through the native interface.
	 */
	@Override
	public boolean render(Rect renderArea) {
		if( _bypassCVTeLibraryFramebufferScaling )
		{
			CvtRenderNativeInterface.render(renderArea, false);
			return true;
		}
		else {
			return _renderAcceleratorManager.render(renderArea);
		}
	}

	/**
	 * Repeats the last setLayer call for the layer if its bitmap is still alive.
	 */
	@Override
	public boolean beginFinishRender(int layerNumber) {
		if( _bypassCVTeLibraryFramebufferScaling )
		{
			return true;
		}
		else {
			SetLayerParams params = _lastSetLayerParameters[layerNumber];
			Reference<Bitmap> bitmapRef = params.bitmap;
			if (bitmapRef != null) {
				Bitmap holdBitmap = bitmapRef.get();
				if (holdBitmap != null) {
					// setLayer stores a new weak reference, and the clear on the next line empties
					// that new one. As a result, the layer is resent once per setLayer, and a
					// second beginFinishRender without a new setLayer does nothing.
					setLayer(layerNumber, params.bitmapLeftScreenPosition, params.bitmapTopScreenPosition, holdBitmap);
					params.bitmap.clear();
				}
			}
			return true;
		}
	}


	@Override
	public boolean finishRender() {
		return _renderAcceleratorManager.finishRender();
	}

	@Override
	public boolean cleanAll() {
		return _renderAcceleratorManager.cleanAll();
	}

	@Override
	public boolean clean(Rect cleanArea) {
		if( _bypassCVTeLibraryFramebufferScaling )
		{
			CvtRenderNativeInterface.clean(cleanArea);
			return true;
		}
		else {
			return _renderAcceleratorManager.clean(cleanArea);
		}
	}


	@Override
	public void clearScreen() {
		// Unlike clean, this always goes to the native interface with a null area, whichever mode
		// is active.
		CvtRenderNativeInterface.clean(null);
	}

	@Override
	public IDirectFramebufferCoordinateMapper getFramebufferCoordinateMapper(){
		return _coordinateMapper;
	}

	@Override
	public boolean isInitialized()
	{
		return _isInitialized;
	}

}
