/*
 * Hosts a whiteboard workspace inside a GLSurfaceView that renders only on request and routes
 * whiteboard work onto its GL thread. initialize wires a WorkspaceViewRenderer, wrapped by a
 * mutable render buffer mode switcher when the device supports one. Renderer callbacks then hand
 * over the workspace, input sink and text editor. Touch events go through a tool-sense metadata
 * provider and a converter into the input sink. While a wet ink controller is active, the same
 * events also drive low-latency leading-edge drawing through an ink accelerator facade or direct
 * framebuffer access. Visibility changes create or tear down the input and accelerator objects.
 * Each workspace resize rebuilds the wet ink objects on the UI thread. Text editing events show or
 * hide the soft keyboard, and key and IME input reach the text editor on the whiteboard thread.
 */
package com.norletor.bindings.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.norletor.bindings.R;
import com.norletor.bindings.framebufferaccess.DirectFramebufferAccessFactory;
import com.norletor.bindings.framebufferaccess.IDirectFramebufferAccess;
import com.norletor.bindings.framebufferaccess.IDirectFramebufferAccessFactory;
import com.norletor.bindings.framebufferaccess.IDirectFramebufferCoordinateMapper;
import com.norletor.bindings.iQVersion;
import com.norletor.bindings.inkaccelerator.iQInkAcceleratorFacade;
import com.norletor.bindings.inkingoverlay.CWBInternalStatesAdapter;
import com.norletor.bindings.inkingoverlay.IWetInkLeadingEdgeDirectFramebufferRenderer;
import com.norletor.bindings.inkingoverlay.TuningParameters;
import com.norletor.bindings.inkingoverlay.WetInkLeadingEdgeDirectFramebufferRenderer;
import com.norletor.bindings.inkingoverlay.WetInkLeadingEdgeNativeRenderer;
import com.norletor.bindings.inkingoverlay.WetInkLeadingEdgeRenderingController;
import com.norletor.bindings.whiteboard.settings.DebugSettingsConfigurator;
import com.norletor.bindings.whiteboard.settings.HardwareToolSettingsConfigurator;
import com.norletor.bindings.whiteboard.settings.IApplySettings;
import com.norletor.bindings.whiteboard.settings.LowLatencyWetInkConfigurator;
import com.norletor.bindings.whiteboard.settings.iQAdvancedSettingsProvider;
import com.norletor.egl.mutablerenderbuffer.GLSurfaceViewCustomizer;
import com.norletor.egl.mutablerenderbuffer.ModeSwitcher;
import com.norletor.iq.touch.TouchManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

public class WorkspaceView extends GLSurfaceView
        implements IDrawCanvasListener, IWhiteboardMethodRunner,
        WorkspaceViewRenderer.Listener {

    static String LOG_TAG = "WhiteboardBridge";

    /**
     * Callbacks relayed from the renderer listener methods below. OnWorkspaceReady also fires at
     * once from setListener when the workspace already exists, so a late listener still learns of
     * it.
     */
    public interface Listener {
        void OnWorkspaceReady();
        void OnWorkspaceResized();
        void OnWorkspaceDrewFirstFrameAfterResize();
    }

    /**
     * Placeholder used so _listener is never null; setListener(null) puts a fresh one back.
     */
    private class NullListener implements Listener {
        @Override
        public void OnWorkspaceReady() {}

        @Override
        public void OnWorkspaceResized() {}

        @Override
        public void OnWorkspaceDrewFirstFrameAfterResize() {}
    }

    // Commands queued to be executed after the next frame has been drawn.
    private LinkedBlockingQueue<Runnable> postRenderQueue = new LinkedBlockingQueue<>();
    /**
     * Zoom amount sent per mouse scroll event; its sign comes from the scroll direction in
     * handleScrollEventAsZoom.
     */
    private final float ZOOM_STEP = 0.075f;
    /**
     * Sentinel (-1) returned by getOverriddenPointerId when no override is set; also the reset
     * value of _currentOverriddenPointerId.
     */
    private final int INVALID_POINTER_INDEX = -1;

    public static interface IIQTouchManagerProvider {
        public TouchManager getTouchManager();
    }

    /**
     * Asked on every workspace resize; a true answer suspends direct framebuffer wet ink until the
     * next resize.
     */
    public static interface ISplitScreenStateProvider {
        public boolean isInMultiWindowMode();
    }

    private Listener _listener = new NullListener();

    /**
     * Builder for initialize(InitializationParameters). initialize reads its package-private
     * fields directly. Direct framebuffer access defaults to true here, but the four-argument
     * initialize overload turns it off, so only callers who build these parameters themselves get
     * wet ink.
     */
    public static class InitializationParameters {
        IWhiteboard _whiteboard;
        boolean     _enableMutableRenderBuffer = true;
        boolean     _enableAutomaticSingleBufferModeSwitching = true;
        boolean     _transparentBackground = false;
        boolean     _enableDirectFramebufferAccess = true;
        IDirectFramebufferAccessFactory.IConfiguration _directFramebufferAccessFactoryConfiguration;
        /**
         * Each setter stores one value and returns this so calls can be chained.
         */
        public InitializationParameters whiteboard(IWhiteboard whiteboard) { _whiteboard = whiteboard; return this; }
        public InitializationParameters enableMutableRenderBuffer(boolean enableMutableRenderBuffer) { _enableMutableRenderBuffer = enableMutableRenderBuffer; return this; }
        public InitializationParameters enableAutomaticSingleBufferModeSwitching(boolean enable) { _enableAutomaticSingleBufferModeSwitching = enable; return this; }
        public InitializationParameters transparentBackground(boolean transparentBackground) { _transparentBackground = transparentBackground; return this; }
        public InitializationParameters enableDirectFramebufferAccess(boolean enable) { _enableDirectFramebufferAccess = enable; return this; }
        public InitializationParameters directFramebufferAccessFactoryConfiguration(IDirectFramebufferAccessFactory.IConfiguration configuration) { _directFramebufferAccessFactoryConfiguration = configuration; return this; }
    }

    /**
     * Used whenever no other activator is set. Its methods run on the UI thread because
     * DefaultTextEditingEventListener posts them through _uiHandler.
     */
    private class DefaultSoftKeyboardActivator implements ISoftKeyboardActivator {
        public void showSoftKeyboard(PointF caretPosInScreenCoordinate) {
            // Only show soft keyboard when there is no physical keyboard
            if (_configuration.keyboard != Configuration.KEYBOARD_QWERTY) {
                Log.d(LOG_TAG, String.format("showSoftKeyboard: Show soft keyboard, Configuration.keyboard: %d", _configuration.keyboard));
                // Makes the view focusable so it can take input focus for the input method before
                // the keyboard is requested.
                setFocusableInTouchMode(true);
                setFocusable(true);
                _imm.showSoftInput(WorkspaceView.this, InputMethodManager.SHOW_FORCED);
            } else {
                Log.d(LOG_TAG, String.format("showSoftKeyboard: Don't show soft keyboard as HW keyboard is presence: %d", _configuration.keyboard));
            }
        }

        /**
         * Undoes the focusability set by showSoftKeyboard and hides the keyboard by this view's
         * window token.
         */
        public void hideSoftKeyboard() {
            setFocusableInTouchMode(false);
            setFocusable(false);
            _imm.hideSoftInputFromWindow(WorkspaceView.this.getWindowToken(), 0);
        }
    }

    /**
     * Caches the main-looper handler, the input method manager and the configuration read at
     * construction, then builds the settings configurators. The default split-screen provider
     * holds the activity through a weak reference, so this view does not keep the activity alive.
     */
    public WorkspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _uiHandler = new Handler(context.getMainLooper());
        _imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        _configuration = context.getResources().getConfiguration();
        _advancedSettingsProvider = new iQAdvancedSettingsProvider(context);
        _debugSettingsConfigurator = new DebugSettingsConfigurator(_advancedSettingsProvider);
        _lowLatencyWetInkConfigurator = new LowLatencyWetInkConfigurator(_advancedSettingsProvider);
        _defaultSplitScreenStateProvider = new ISplitScreenStateProvider() {
            // A context that is not an Activity yields a reference to null, so this provider then
            // always reports multi-window mode.
            WeakReference<Activity> _activityRef = new WeakReference<>(context instanceof Activity ? (Activity) context : null);
            public boolean isInMultiWindowMode()
            {
                Activity activity = _activityRef.get();
                if (activity == null) {
                    // Without a containing activity, report multi-window mode so wet ink stays suspended.
                    return true;
                }

                return activity.isInMultiWindowMode();
            }
        };
        setSplitScreenStateProvider(_defaultSplitScreenStateProvider);
    }

    /**
     * Passing null restores the default activity-backed provider. Returns this for chaining.
     */
    public WorkspaceView setSplitScreenStateProvider(ISplitScreenStateProvider splitScreenStateProvider) {
        _splitScreenStateProvider = splitScreenStateProvider;
        if (splitScreenStateProvider == null) {
            _splitScreenStateProvider = _defaultSplitScreenStateProvider;
        }
        return this;
    }

    /**
     * Defaults the mutable render buffer to on.
     */
    public void initialize(IWhiteboard whiteboard) {
        initialize(whiteboard, true);
    }

    public void initialize(IWhiteboard whiteboard, boolean enableMutableRenderBuffer) {
        // Defaults automatic single-buffer mode switching to on.
        initialize(whiteboard, enableMutableRenderBuffer, true);
    }

    public void initialize(IWhiteboard whiteboard, boolean enableMutableRenderBuffer, boolean enableAutomaticSingleBufferModeSwitching) {
        // Defaults to an opaque background.
        initialize(whiteboard, enableMutableRenderBuffer, enableAutomaticSingleBufferModeSwitching, false);
    }

    public void initialize(IWhiteboard whiteboard, boolean enableMutableRenderBuffer, boolean enableAutomaticSingleBufferModeSwitching, boolean transparentBackground) {
        // All legacy overloads end here and always disable direct framebuffer access, so no wet
        // ink controller is ever built through them.
        InitializationParameters initializationParameters = new InitializationParameters();
        initializationParameters.whiteboard(whiteboard)
                .enableMutableRenderBuffer(enableMutableRenderBuffer)
                .enableAutomaticSingleBufferModeSwitching(enableAutomaticSingleBufferModeSwitching)
                .transparentBackground(transparentBackground)
                .enableDirectFramebufferAccess(false);
        initialize(initializationParameters);
    }

    /**
     * Call once, before the view is attached. GLSurfaceView accepts setRenderer only once, and the
     * EGL version and config chooser must be set before it. Settings are applied first, then the
     * EGL setup, then the renderer. The whiteboard must be a WhiteboardBridge because it is cast
     * here and again below.
     */
    public void initialize(InitializationParameters initializationParameters) {
        _whiteboard = initializationParameters._whiteboard;
        _imageAssetRepo = ((WhiteboardBridge)_whiteboard).getImageAssetRepository();
        _imageAssetRepo.initializeStampCustomImageRepository(getContext());
        _enableDirectFramebufferAccess = initializationParameters._enableDirectFramebufferAccess;
        // The factory configuration is kept only when access is enabled. Otherwise it stays null,
        // and initializeDirectFramebufferAccessFactory would fall back to its default.
        if (_enableDirectFramebufferAccess)
            _directFramebufferAccessFactoryConfig = initializationParameters._directFramebufferAccessFactoryConfiguration;

        IApplySettings applySettings = _whiteboard.getSettings().getApplySettings();

        _debugPreferenceApplier = new DebugPreferencesApplier(applySettings, PreferenceManager.getDefaultSharedPreferences(getContext()));

        // Needs _whiteboard, which is set above. It also creates the hardware tool configurator on
        // first use.
        refreshSettings();

        applySettings.applySetting("ENABLE_CLICKABLE_PERMANENTLY_LOCKED_ANNOTATION", 1);

        // Use a single "regular" ink exporter for everything on Android.
        applySettings.applySetting("EXPORT_PRESSURE_INK_AS_CALLIGRAPHIC_INK", 0);

        // Save the default regular and calligraphic dry ink AA offsets for later ink accelerator AA scaling.
        _dryInkAntiAliasingOffsets[0] = _whiteboard.getSettings().getRenderingSettings().getDryInkAntiAliasingOffset(0);
        // Index 0 holds the regular offset and index 1 the calligraphic offset. They are the
        // unscaled originals that applyScalingToDryInkAAOffset multiplies.
        _dryInkAntiAliasingOffsets[1] = _whiteboard.getSettings().getRenderingSettings().getDryInkAntiAliasingOffset(1);

        // Requests an OpenGL ES 2.0 context; the same version is passed to the render buffer
        // customizer.
        setEGLContextClientVersion(2);

        // Leaves _MRBModeSwitcher null on unsupported devices, so the plain renderer is installed
        // below.
        enableEGLMutableRenderBufferIfSupported(2,
                initializationParameters._enableMutableRenderBuffer);

        _renderer = new WorkspaceViewRenderer(_whiteboard);
        _renderer.setListener(this);

        GLSurfaceView.Renderer renderer = _renderer;

        if (_MRBModeSwitcher != null) {
            // The adapter wraps the renderer for GLSurfaceView. The renderer also serves as the
            // switcher's redraw-rect provider and canvas presenter.
            renderer = _MRBModeSwitcher.createRendererAdapter(_renderer);

            _MRBModeSwitcher.setRedrawRectProvider(_renderer);
            _MRBModeSwitcher.setCanvasPresenter(_renderer);
            _MRBModeSwitcher.enableDebugLogging(true);

            _MRBModeSwitcher.enableAutomaticSingleBufferModeSwitching(initializationParameters._enableAutomaticSingleBufferModeSwitching);
        }

        _canvasBackgroundIsTransparent = initializationParameters._transparentBackground;
        if (_canvasBackgroundIsTransparent) {
            // A transparent surface needs an alpha channel, hence the translucent holder format
            // and an 8-bit alpha config.
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            setEGLConfigChooser ( 8, 8, 8, 8, 16, 0); // RGBA 8:8:8:8 with a 16 bit depth buffer and no stencil buffer.
            applySettings.applySetting("ENABLE_CANVAS_BACKGROUND_TRANSPARENCY", 1);
        }

        ((WhiteboardBridge)_whiteboard).setGLMethodRunner(this);

        // Starts the GL thread. Everything EGL-related above must already be set, since
        // GLSurfaceView rejects those calls after this point.
        setRenderer(renderer);
        // Frames are drawn only after requestRender, for example from onRequestDrawCanvas or
        // executeOnWhiteboardThread.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Tears down wet ink drawing. With releaseManagedObjects true, as on resize, the states
     * adapter stays registered with the workspace and only loses its coordinate mapper. With
     * false, as on detach, it is unregistered and dropped. The controller stops listening for
     * processed contacts before it terminates, and any direct framebuffer access is destroyed in
     * both modes. The accelerator facade is left alone.
     */
    private void destroyWetInkLeadingEdgeRenderingObjects(boolean releaseManagedObjects) {
        _wetInkLeadingEdgeNativeRenderer = null;

        if (_wetInkLeadingEdgeRenderingController != null) {
            // A controller exists only after onAfterWorkspaceCreate has set _inputSink, so this
            // dereference relies on that order.
            _inputSink.getProcessedTouchContactMetadataProvider().removeListener(_wetInkLeadingEdgeRenderingController);

            _wetInkLeadingEdgeRenderingController.terminate();
            _wetInkLeadingEdgeRenderingController = null;
        }

        if (_wetInkCWBInternalStatesAdapter != null) {
            if (releaseManagedObjects) {
                // Only clear the mapper reference; the adapter stays registered.
                _wetInkCWBInternalStatesAdapter.setCoordinateMapper(null);
            }
            else {
                // The adapter and _workspace are both set in onAfterWorkspaceCreate, so _workspace
                // is available whenever the adapter is.
                _workspace.removeCanvasTransformChangedEventListener(_wetInkCWBInternalStatesAdapter);
                ((ToolChanger2Bridge)_workspace.getToolChanger2()).removeListener(_wetInkCWBInternalStatesAdapter);
                _wetInkCWBInternalStatesAdapter = null;
            }
        }

        if (_directFramebufferAccess != null) {
            _directFramebufferAccess.destroy();
            _directFramebufferAccess = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Releases wet ink objects, the hardware tool configurator and the image asset repository
     * before the surface goes away. refreshSettings later recreates the configurator on demand.
     * initialize must have run, or _imageAssetRepo is null.
     */
    @Override
    protected void onDetachedFromWindow() {
        destroyWetInkLeadingEdgeRenderingObjects(false);
        destroyHwTooLSettingsConfigurator();
        _imageAssetRepo.destroy();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Visibility drives creation and teardown of the touch converter, the tool-sense provider
        // and the accelerator facade.
        initializeObjectsAfterVisibilityChanged(visibility);
    }

    /**
     * Null restores the no-op listener. A real listener is told at once if the workspace is
     * already ready, so it does not miss OnWorkspaceReady.
     */
    public void setListener(Listener listener) {
        if (listener == null) {
            _listener = new NullListener();
        }
        else {
            _listener = listener;

            if (_isWorkspaceReady) {
                listener.OnWorkspaceReady();
            }
        }
    }

    /**
     * Builds the mode switcher only when the customizer reports device support.
     * enableMutableRenderBuffer is handed to the switcher rather than deciding whether one is
     * created.
     */
    private boolean enableEGLMutableRenderBufferIfSupported(int OpenGLVersion, boolean enableMutableRenderBuffer) {
        if (!GLSurfaceViewCustomizer.isDeviceSupported())
            return false;

        GLSurfaceViewCustomizer customizer = new GLSurfaceViewCustomizer(OpenGLVersion, this);
        _MRBModeSwitcher = new ModeSwitcher(customizer, enableMutableRenderBuffer);

        return true;
    }

    /**
     * Null puts back the default activator, which skips the keyboard when a physical QWERTY
     * keyboard is present.
     */
    public void setSoftKeyboadActivator(ISoftKeyboardActivator activator)
    {
        if (activator == null)
            _softKeyboardActivator = new DefaultSoftKeyboardActivator();
        else
            _softKeyboardActivator = activator;
    }

    /**
     * Requires initialize to have run, because _renderer is used. The input sink may not exist
     * yet; onAfterWorkspaceCreate passes the stored collector to it later.
     */
    public void setProfilingDataCollector(IProfilingDataCollector profilingDataCollector)
    {
        _profilingDataCollector = profilingDataCollector;

        _renderer.setProfilingDataCollector(_profilingDataCollector);

        if (_inputSink != null)
            _inputSink.setProfilingDataCollector(_profilingDataCollector);
    }

    /**
     * Returns -1 when no override is installed; otherwise the override supplies the pointer id.
     */
    public int getOverriddenPointerId() {
        if (_motionEventOverride == null)
            return INVALID_POINTER_INDEX;
        return _motionEventOverride.getPointerIdToOverride();
    }

    /**
     * A new override starts with no pointer currently overridden.
     */
    public void setTouchEventOverride(IMotionEventToolTypeOverride override) {
        _motionEventOverride = override;
        _currentOverriddenPointerId = INVALID_POINTER_INDEX;
    }

    /**
     * Stored so a converter created later on a visibility change receives it; an existing
     * converter is updated at once.
     */
    public void setHardwareToolOverride(IMotionEventHardwareToolOverride override) {
        _motionEventHardwareToolOverride = override;
        if (_motionEventToTouchFramesConverter != null)
            _motionEventToTouchFramesConverter.set(_motionEventHardwareToolOverride);
    }

    /**
     * Needed because the render mode is when-dirty; without this call the canvas would not redraw.
     */
    @Override
    public void onRequestDrawCanvas() {
        requestRender();
    }

    /**
     * Marks the current thread so nested executeOnWhiteboardThread calls run inline instead of
     * being queued. The earlier flag is restored afterwards, so nesting works: an inner call
     * restores true and the outer one then restores false.
     */
    public void executeDirectly(Runnable runnable) {
        Boolean wasExecutingDirectly = isExecutingDirectly();
        _executingDirectly.set(true);
        runnable.run();
        _executingDirectly.set(wasExecutingDirectly);
    }

    /**
     * A thread that never set the flag reads null, which counts as false.
     */
    private boolean isExecutingDirectly() {
        Boolean isExecutingDirectly = _executingDirectly.get();
        return isExecutingDirectly != null && isExecutingDirectly;
    }

    /**
     * Runs inline inside executeDirectly. Otherwise it queues onto the GL thread and requests a
     * frame so the effect gets drawn.
     */
    public void executeOnWhiteboardThread (Runnable runnable) {
        if (isExecutingDirectly()) {
            runnable.run();
        }
        else {
            queueEvent(runnable);
            requestRender();
        }
    }

    /**
     * Renderer callback once the native workspace exists. It caches the workspace and input sink,
     * hooks up the text editor, and registers the wet ink states adapter for canvas transform and
     * tool changes. It then loads tool metadata. _isWorkspaceReady is set last, so
     * OnWorkspaceReady listeners see every field populated.
     */
    @Override
    public void onAfterWorkspaceCreate() {
        WorkspaceBridge workspaceBridge = (WorkspaceBridge)_whiteboard.getWorkspace();
        _workspace = workspaceBridge;

        _inputSink = workspaceBridge.getInputSinkBridge();

        _inputSink.setProfilingDataCollector(_profilingDataCollector);

        _textEditor = _workspace.getTextEditor();
        _textEditor.addEventListener(_defaultTextEditingEventListener);
        // The IME may already have created an input connection. If not, onCreateInputConnection
        // attaches the editor when it creates one.
        if (_textEditorInputConnection != null)
            _textEditorInputConnection.setTextEditor(_textEditor);
        else
            Log.d(LOG_TAG, "Unable to set text editor in TextEditorInputConnection");

        _workspace.setDrawCanvasListener(this);

        _wetInkCWBInternalStatesAdapter = new CWBInternalStatesAdapter(_whiteboard.getSettings().getPanZoomSettings(), _workspace.getToolPropertiesQuery());
        _workspace.addCanvasTransformChangedEventListener(_wetInkCWBInternalStatesAdapter);
        ((ToolChanger2Bridge)_workspace.getToolChanger2()).addListener(_wetInkCWBInternalStatesAdapter);

        loadToolId16Metadata();
        loadToolSenseBlockMetadata();

        _isWorkspaceReady = true;
        _listener.OnWorkspaceReady();
    }

    /**
     * The rebuild is posted to the UI thread, but OnWorkspaceResized fires right away on the
     * calling thread, before the rebuild runs. The generation counter is touched only on the UI
     * thread. Example: resizes 1 and 2 arrive close together, and resize 1's support check
     * completes after resize 2 has set the counter to 2. Then 1 != 2, so only resize 2 builds a
     * controller.
     */
    @Override
    public void onAfterWorkspaceResized() {
        _uiExecutor.execute(() -> {
            final int rebuildGeneration = ++_wetInkRebuildGeneration;
            // Keep the states adapter alive but drop the wet ink rendering objects and the coordinate mapping.
            destroyWetInkLeadingEdgeRenderingObjects(true);
            // Also read by onTouchEvent, so touches skip wet ink while the view is in multi-window
            // mode.
            _suspendDirectFramebufferAccess = _splitScreenStateProvider.isInMultiWindowMode();
            // The facade exists only after a visibility change with direct framebuffer access
            // enabled. Without one, no controller is built and wet ink stays off.
            if (!_suspendDirectFramebufferAccess && _enableDirectFramebufferAccess && _iQInkAcceleratorFacade != null) {
                _iQInkAcceleratorFacade.isSupported().
                        thenAcceptAsync(isAvailable -> {
                            // Only the most recent rebuild creates the controller.
                            if (rebuildGeneration == _wetInkRebuildGeneration)
                                initializeWetInkLeadingEdgeRenderingController(isAvailable);
                        }, _uiExecutor);
            }
        });
        _listener.OnWorkspaceResized();
    }

    @Override
    public void onAfterWorkspaceDrewFirstFrame() {
        _listener.OnWorkspaceDrewFirstFrameAfterResize();
    }

    /**
     * Draining into a local list means tasks queued while these run wait for the next frame
     * instead of looping here. The empty check skips the list allocation on most frames.
     */
    @Override
    public void onAfterDrewFrame() {
        if (postRenderQueue.isEmpty())
            return;

        List<Runnable> postRenderTasks = new ArrayList<>();
        postRenderQueue.drainTo(postRenderTasks);

        // Execute post render queue events
        for (Runnable run : postRenderTasks) {
            run.run();
        }
    }

    /**
     * The queue is a thread-safe blocking queue, so any thread may add events; they run after the
     * next drawn frame.
     */
    public void queuePostRenderEvent(Runnable event) {
        postRenderQueue.add(event);
    }

    /**
     * Returns false, leaving the event unconsumed, until the workspace exists. Every event goes
     * first to the tool-sense provider, then to the wet ink controller when active, then to the
     * input sink as converted touch frames. The leading edge is rendered last so it reflects this
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if (_inputSink == null)
            return false;

        if (_toolSenseMetadataProvider == null) {
            Log.w(LOG_TAG, "Unsupported usage! Receiving touch events when the view is not visible");
            // Builds the provider and converter as if the view had just become visible, so the
            // lines below have non-null objects.
            initializeObjectsAfterVisibilityChanged(VISIBLE);
        }

        // The provider has to receive every motion event.
        _toolSenseMetadataProvider.onTouchEvent(motionEvent);

        boolean isWetInkActive = !_suspendDirectFramebufferAccess && _enableDirectFramebufferAccess && _wetInkLeadingEdgeRenderingController != null && _wetInkLeadingEdgeRenderingController.isActive();

        if (isWetInkActive) {
            // Reuses one array to avoid allocating on every touch; the controller needs the view's
            // screen position and size to map coordinates.
            getLocationOnScreen(viewLocationOnScreen);
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            _wetInkLeadingEdgeRenderingController.onTouchEvent(motionEvent, viewLocationOnScreen, viewWidth, viewHeight);
        }

        _inputSink.handleTouchContacts(_motionEventToTouchFramesConverter.Convert(motionEvent));

        if (isWetInkActive) {
            _wetInkLeadingEdgeRenderingController.render();
        }

        return true;
    }

    /**
     * Mouse scroll becomes canvas zoom; every other generic motion event takes the default
     * handling.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        if (handleScrollEventAsZoom(event))
            return true;

        return super.onGenericMotionEvent(event);
    }

    /**
     * Called by the system when an input method connects. A new connection is created on each call
     * and gets the editor only if the workspace has already supplied one.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Ensure that pressing "enter" adds a new line
        outAttrs.imeOptions |= EditorInfo.IME_ACTION_NONE;

        _textEditorInputConnection = new TextEditorInputConnection(this);
        if (_textEditor != null)
            _textEditorInputConnection.setTextEditor(_textEditor);
        configureEditorInfoToPositionAM30SoftKeyboard(outAttrs);

        return _textEditorInputConnection;
    }

    /**
     * Does nothing when no edit session has a caret. Otherwise it places the keyboard hint at the
     * horizontal centre of the view and a fixed vertical value, creating the extras bundle when
     * absent.
     */
    private void configureEditorInfoToPositionAM30SoftKeyboard(EditorInfo editorInfo) {
        if (_defaultTextEditingEventListener.getLastCaretPosInScreenCoordinate() == null)
            return;

        Bundle extras = editorInfo.extras;
        if (extras == null)
            extras = new Bundle();

        int x = (int)_defaultTextEditingEventListener.getLastCaretPosInScreenCoordinate().x;
        int y = (int)_defaultTextEditingEventListener.getLastCaretPosInScreenCoordinate().y;

        Log.d(LOG_TAG, String.format("OSD: WB caret pos: %d %d", x,y));

        // AM30 soft keyboard will move input panel to before the coordinate "y".
        // If the coordinate "y" is blocked by our AM30 toolbar, the soft keyboard
        // will be hide behind the toolbar and make it looks "disappear".
        // So force the "y" value to below the bottom AM30 toolbar.
        extras.putInt("touchX", getWidth() / 2);
        extras.putInt("touchY", 1030);
        editorInfo.extras = extras;
    }

    /**
     * Consumes the key only when a text editor exists. The edit runs on the whiteboard thread, and
     * the FutureTask result is not returned. getUnicodeChar is 0 for keys that produce no
     * character, such as arrows, so those go to the shortcut handler and printable keys to the
     * keyboard handler.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        if (_textEditor != null) {
            executeOnWhiteboardThread(new FutureTask<>(new Callable<Void>() {
                public Void call() throws Exception {
                    if (DebugLogging.enabled())
                        Log.d(LOG_TAG, String.format("Unicode: %d KeyCode: %d", keyEvent.getUnicodeChar(), keyEvent.getKeyCode()));
                    if (keyEvent.getUnicodeChar() == 0)
                        _textEditor.handleShortcutEvent(keyEvent);
                    else
                        _textEditor.handleKeyboardEvent(keyEvent);

                    return null;
                }
            }));
            return true;
        }
        else
            return false;
    }

    /**
     * Silently ignored when no editor exists; otherwise the char is inserted as a one-character
     * string on the whiteboard thread.
     */
    public void dispatchCharacter(final char c) {
        if (_textEditor != null) {
            executeOnWhiteboardThread(new FutureTask<>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    _textEditor.insertText(Character.toString(c));
                    return null;
                }
            }));
        }
    }

    /**
     * The before- and after-caret counts are passed unchanged to the editor on the whiteboard
     * thread; ignored when no editor exists.
     */
    public void dispatchTextReplacement(final int beforeCaret, final int afterCaret, final String text) {
        if (_textEditor != null) {
            executeOnWhiteboardThread(new FutureTask<>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    _textEditor.replaceText(beforeCaret, afterCaret, text);
                    return null;
                }
            }));
        }
    }

    /**
     * Handles only ACTION_SCROLL and returns true for it. A negative vertical scroll gives -0.075,
     * which becomes ZOOM_OUT by 0.075. Zero or positive gives ZOOM_IN by 0.075. The anchor is the
     * pointer position in view coordinates.
     */
    protected boolean handleScrollEventAsZoom(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            final float zoomFactor = event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0 ? (-1 * ZOOM_STEP) : ZOOM_STEP;

            // Copies anchor and factor into fields because run executes later on the whiteboard
            // thread, after the event may be recycled.
            class ZoomRunner implements Runnable {
                private float _zoomAnchorX;
                private float _zoomAnchorY;
                private float _zoomFactor;

                ZoomRunner(float _zoomAnchorX, float _zoomAnchorY, float _zoomFactor) {
                    this._zoomAnchorX = _zoomAnchorX;
                    this._zoomAnchorY = _zoomAnchorY;
                    this._zoomFactor = _zoomFactor;
                }

                @Override
                public void run() {
                    if (_zoomFactor > 0) {
                        _workspace.zoomCanvas(new PointF(_zoomAnchorX, _zoomAnchorY), ZOOM_DIRECTION.ZOOM_IN, _zoomFactor);
                    }
                    else {
                        _workspace.zoomCanvas(new PointF(_zoomAnchorX, _zoomAnchorY), ZOOM_DIRECTION.ZOOM_OUT, -1 * _zoomFactor);
                    }
                }
            }

            executeOnWhiteboardThread(new ZoomRunner(event.getX(), event.getY(), zoomFactor));
            return true;
        }
        return false;
    }

    /**
     * No-op before the workspace exists. Blocks the caller until the workspace resume future
     * completes, and logs any failure. Settings are refreshed even when resume fails, so changes
     * made while paused take effect.
     */
    public void onResume() {
        if (_workspace != null) {

            if (DebugLogging.enabled())
                Log.d(LOG_TAG, "WorkspaceView.onResume");
            try {
                _workspace.resume().get();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Workspace resume failed.", e);
            }

            refreshSettings();
        }
    }

    /**
     * Blocks until the workspace suspend future completes; failures are only logged.
     */
    public void onPause() {
        if (_workspace != null) {
            if (DebugLogging.enabled())
                Log.d(LOG_TAG, "WorkspaceView.onPause");
            try {
                _workspace.suspend().get();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Workspace pause failed.", e);
            }
        }
    }

    /**
     * Null before initialize.
     */
    public IWorkspaceViewRendererControl getRendererControl() {
        return _renderer;
    }

    /**
     * Re-reads debug, hardware tool and low-latency wet ink settings and pushes them into the
     * whiteboard. Requires initialize, because _whiteboard is used. The hardware tool configurator
     * is recreated here when detaching has destroyed it.
     */
    public void refreshSettings() {
        initializeHwToolSettingsConfigurator();

        IApplySettings applySettings = _whiteboard.getSettings().getApplySettings();

        _debugSettingsConfigurator.configure(getContext().getContentResolver(), applySettings);
        _hwToolSettingsConfigurator.configure(applySettings, _uiExecutor);
        _lowLatencyWetInkConfigurator.configure(applySettings);

        if (iQVersion.isIQ4()) {
            _debugPreferenceApplier.refreshSettings();
        }
    }

    /// Start touch input firehose mode on the whiteboard thread
    public Future<Void> startTouchInputFirehoseMode(){
        // The task is returned so the caller can wait on it. Inside executeDirectly it has already
        // finished when returned.
        FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
            public Void call() throws Exception{
                _inputSink.startFirehoseMode();
                return null;
            }});
        executeOnWhiteboardThread(task);
        return task;
    }

    /// Stop touch input firehose mode on the whiteboard thread
    public Future<Void> stopTouchInputFirehoseMode(){
        // Like startTouchInputFirehoseMode, the caller receives the task to wait on.
        FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
            public Void call() throws Exception{
                _inputSink.stopFirehoseMode();
                return null;
            }});
        executeOnWhiteboardThread(task);
        return task;
    }

    public Bitmap getCanvasHardwareBitmap(){
        // Requires onAfterWorkspaceCreate to have run, because _workspace is used.
        return _workspace.getCanvasHardwareBitmap();
    }

    /**
     * Replaces the serial-number provider that loadToolSenseBlockMetadata installs, on the
     * whiteboard thread.
     */
    public Future<Void> setProvider(IToolSenseSerialNumberBlockToolMetadataProvider provider){
        FutureTask<Void> task = new FutureTask<>((new Callable<Void>() {
            public Void call() throws Exception {
                _workspace.setToolSenseSerialNumberBlockToolMetadataProvider(provider);
                return null;
            }
        }));
        executeOnWhiteboardThread(task);
        return task;
    }

    public void setTuningParameters(TuningParameters tuningParameters) {
        // Kept so a renderer built on a later resize starts with these values; any current
        // renderer is updated immediately.
        _wetInkTuningParameters = tuningParameters;
        if (_wetInkLeadingEdgeNativeRenderer != null) {
            _wetInkLeadingEdgeNativeRenderer.setTuningParameters(_wetInkTuningParameters);
        }
    }

    /**
     * Returns null while no wet ink renderer exists, even if parameters were set through
     * setTuningParameters.
     */
    public TuningParameters getWetInkTuningParameters() {
        return _wetInkLeadingEdgeNativeRenderer != null
                ? _wetInkLeadingEdgeNativeRenderer.getTuningParameters()
                : null;
    }

    /**
     * Reads the whole raw resource, sizing the buffer from available() and filling it with one
     * read. It decodes with the platform default charset, which is UTF-8 on Android. Any failure
     * is logged at debug level and otherwise ignored.
     */
    void loadToolId16Metadata() {
        try (InputStream toolId16MetadataInputStream = getContext().getResources().openRawResource(R.raw.toolid16metadata)) {

            byte[] toolId16MetadataBuffer = new byte[toolId16MetadataInputStream.available()];

            toolId16MetadataInputStream.read(toolId16MetadataBuffer);

            String utf8ToolId16MetadataBuffer = new String(toolId16MetadataBuffer);

            // Clears any previously loaded tool metadata before loading.
            _workspace.clearAndLoadToolId16MetadataXML(utf8ToolId16MetadataBuffer);
        } catch (Exception ex) {
            Log.d(LOG_TAG, String.format("Unable to load ToolId16 metadata: %s", ex.getMessage()));
        }
    }

    /**
     * Same read pattern as loadToolId16Metadata, from a path relative to the app's assets. After
     * the XML loads, the image asset repository becomes both the metadata overlay and the
     * serial-number provider. The stream is closed in finally, and close errors are ignored.
     */
    void loadToolSenseBlockMetadata() {
        InputStream toolSenseBlockToolsInputStream = null;
        try {
            String ToolSenseBlockMetadataXMLPath = "toolsense_block/toolsenseblockmetadata.xml";

            toolSenseBlockToolsInputStream = getContext().getAssets().open(ToolSenseBlockMetadataXMLPath);

            if (toolSenseBlockToolsInputStream == null)
                return;

            byte[] toolSenseBlockToolsBuffer = new byte[toolSenseBlockToolsInputStream.available()];

            toolSenseBlockToolsInputStream.read(toolSenseBlockToolsBuffer);

            String utf8ToolSenseBlockToolsBuffer = new String(toolSenseBlockToolsBuffer);

            // Clears any previously loaded metadata before loading.
            _workspace.clearAndLoadToolSenseBlockMetadataXML(utf8ToolSenseBlockToolsBuffer);

            _workspace.setToolSenseBlockToolMetadataOverlay(((WhiteboardBridge)_whiteboard).getImageAssetRepository());

            _workspace.setToolSenseSerialNumberBlockToolMetadataProvider(((WhiteboardBridge)_whiteboard).getImageAssetRepository());

        } catch (Exception ex) {
            Log.d(LOG_TAG, String.format("Unable to load ToolSense Block metadata: %s", ex.getMessage()));
        } finally {
            if (toolSenseBlockToolsInputStream != null) {
                try {
                    toolSenseBlockToolsInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Picks the drawing backend. With the accelerator, its mapper and renderer are used and dry
     * ink anti-aliasing offsets are doubled. Otherwise direct framebuffer access is constructed
     * and kept in a field so destroy can release it. Both paths share one native renderer and one
     * controller, and the controller is registered for processed contacts;
     * destroyWetInkLeadingEdgeRenderingObjects removes it again.
     */
    private void initializeWetInkLeadingEdgeRenderingController(boolean isIQInkAcceleratorAvailable) {
        IWetInkLeadingEdgeDirectFramebufferRenderer wetInkLeadingEdgeFramebufferRenderer;
        IDirectFramebufferCoordinateMapper coordinateMapper;

        if (isIQInkAcceleratorAvailable) {
            coordinateMapper = _iQInkAcceleratorFacade.getDirectFramebufferCoordinateMapper();
            wetInkLeadingEdgeFramebufferRenderer = _iQInkAcceleratorFacade.getFramebufferRenderer();

            // Rescale the dry ink antialiasing offsets for the ink accelerator.
            applyScalingToDryInkAAOffset(2.0f);

            Log.w(LOG_TAG, "Enable iQ4 Ink Accelerator");
        }
        else {
            // Fall back to direct framebuffer access.
            initializeDirectFramebufferAccessFactory();
            _directFramebufferAccess = _directFramebufferAccessFactory.Construct();

            coordinateMapper = _directFramebufferAccess.getFramebufferCoordinateMapper();
            wetInkLeadingEdgeFramebufferRenderer = new WetInkLeadingEdgeDirectFramebufferRenderer(_directFramebufferAccess);

            Log.w(LOG_TAG, "Enable iQ3 Ink Accelerator");
        }
        // The adapter needs the mapper for coordinate conversion; a resize clears it again through
        // destroyWetInkLeadingEdgeRenderingObjects(true).
        _wetInkCWBInternalStatesAdapter.setCoordinateMapper(coordinateMapper);

        _wetInkLeadingEdgeNativeRenderer = new WetInkLeadingEdgeNativeRenderer(_wetInkCWBInternalStatesAdapter, coordinateMapper, _whiteboard.getSettings().getHardwareToolSettings(), _whiteboard.getSettings().getRenderingSettings(), _inputSink.getHardwarePenContactIntensityScalarProvider());

        // Inflate the thickness for antialiasing unless the canvas background is transparent.
        _wetInkLeadingEdgeNativeRenderer.inflateThicknessForAntialiasing(!_canvasBackgroundIsTransparent, 0.5f);

        if (_wetInkTuningParameters != null) {
            _wetInkLeadingEdgeNativeRenderer.setTuningParameters(_wetInkTuningParameters);
        }

        // Blocks on the workspace future each time it is asked. Any failure counts as not panning
        // or zooming.
        com.norletor.bindings.inkingoverlay.ICanvasPanningZoomingStateProvider canvasPanningZoomingStateProvider = () -> {
            try {
                return _workspace.getCanvasPanningZoomingStateProvider().isPanningOrZoomingInProgress().get();
            }
            catch (Exception exception) {
                return false;
            }
        };

        // The native renderer is passed twice because it fills two roles the controller needs.
        // UI-thread work goes through _uiHandler and _uiExecutor.
        _wetInkLeadingEdgeRenderingController = new WetInkLeadingEdgeRenderingController(wetInkLeadingEdgeFramebufferRenderer, _wetInkLeadingEdgeNativeRenderer, _wetInkLeadingEdgeNativeRenderer, canvasPanningZoomingStateProvider, _uiHandler, _uiExecutor);

        _wetInkLeadingEdgeRenderingController.setProvider(_toolSenseMetadataProvider);
        // Starts the new controller from a cleared screen so nothing from a previous surface size
        // remains.
        _wetInkLeadingEdgeRenderingController.clearScreen();

        _inputSink.getProcessedTouchContactMetadataProvider().addListener(_wetInkLeadingEdgeRenderingController);
    }

    /**
     * Builds the factory at most once. The stored configuration is consumed and then nulled, so
     * later calls return early.
     */
    private void initializeDirectFramebufferAccessFactory() {
        if (_directFramebufferAccessFactory != null)
            return;

        if (_directFramebufferAccessFactoryConfig == null)
            _directFramebufferAccessFactoryConfig = () -> false; // Default doesn't use single buffer.

        _directFramebufferAccessFactory = new DirectFramebufferAccessFactory(getContext(), _directFramebufferAccessFactoryConfig);

        _directFramebufferAccessFactoryConfig = null;
    }

    /**
     * Runs on the UI thread through _uiExecutor. When unsupported, it only logs and keeps the
     * facade. When visible, it prepares a canvas. When hidden, it releases and disconnects the
     * facade and drops it, so the next visible change creates a new one.
     */
    private void configureiQInkAcceleratorFacade(boolean isIQInkAcceleratorAvailable, int visibility) {
        if (_iQInkAcceleratorFacade == null || !isIQInkAcceleratorAvailable) {
            Log.w(LOG_TAG, "iQInkAcceleratorFacade is not supported");
            return;
        }
        else if (visibility == VISIBLE) {
            Log.w(LOG_TAG, "iQInkAcceleratorFacade is supported");
            _iQInkAcceleratorFacade.initializeUniqueCanvasAsync();
        }
        else {
            _iQInkAcceleratorFacade.releaseCanvas();
            _iQInkAcceleratorFacade.disconnect();
            _iQInkAcceleratorFacade = null;
        }
    }

    /**
     * When visible, builds a fresh provider and a converter that carries the current hardware tool
     * override, and hands the provider to any existing controller. When hidden, drops the
     * converter and closes the provider; onTouchEvent recreates both if touches still arrive.
     */
    private void configureMotionEventToTouchFramesConverter(int visibility) {
        if (visibility == VISIBLE) {
            _toolSenseMetadataProvider = new SMARTToolSenseMetadataProvider();
            _motionEventToTouchFramesConverter = new MotionEventToTouchFramesConverter(_motionEventHardwareToolOverride, _toolSenseMetadataProvider);

            if (_wetInkLeadingEdgeRenderingController != null)
                _wetInkLeadingEdgeRenderingController.setProvider(_toolSenseMetadataProvider);
        }
        else {
            _motionEventToTouchFramesConverter = null;

            if (_toolSenseMetadataProvider != null) {
                _toolSenseMetadataProvider.close();
                _toolSenseMetadataProvider = null;
            }
        }
    }

    /**
     * The converter is set up synchronously, but the accelerator support check completes later on
     * the UI thread. The visibility value captured now decides what that completion does. The
     * facade runs its work on the common fork-join pool.
     */
    private void initializeObjectsAfterVisibilityChanged(int visibility) {
        configureMotionEventToTouchFramesConverter(visibility);

        if (_enableDirectFramebufferAccess) {
            if (_iQInkAcceleratorFacade == null) {
                _iQInkAcceleratorFacade = new iQInkAcceleratorFacade(getContext(), ForkJoinPool.commonPool());
            }

            _iQInkAcceleratorFacade.
                isSupported().
                thenAcceptAsync(isSupported -> configureiQInkAcceleratorFacade(isSupported, visibility), _uiExecutor);
        }
    }

    /**
     * Created lazily so refreshSettings works both on first use and after detaching destroyed the
     * configurator.
     */
    private void initializeHwToolSettingsConfigurator() {
        if (_hwToolSettingsConfigurator == null)
            _hwToolSettingsConfigurator = new HardwareToolSettingsConfigurator(getContext(), _advancedSettingsProvider);
    }

    /**
     * Nulled after destroy so the next refreshSettings builds a new configurator.
     */
    private void destroyHwTooLSettingsConfigurator() {
        if (_hwToolSettingsConfigurator != null) {
            _hwToolSettingsConfigurator.destroy();
            _hwToolSettingsConfigurator = null;
        }
    }

    /**
     * Scales from the originals saved in initialize, not from the current values, so repeated
     * calls do not compound. For example, a saved regular offset of 0.5 with scalar 2.0 always
     * gives 1.0.
     */
    private void applyScalingToDryInkAAOffset(float antiAliasingOffsetScalar) {
        _whiteboard.getSettings().getRenderingSettings();

        IApplySettings applySettings = _whiteboard.getSettings().getApplySettings();
        applySettings.applySetting("REGULAR_DRYINK_ANTIALIASING_OFFSET", _dryInkAntiAliasingOffsets[0] * antiAliasingOffsetScalar);
        applySettings.applySetting("CALLIGRAPHIC_ELLIPSOID_DRYINK_ANTIALIASING_OFFSET", _dryInkAntiAliasingOffsets[1] * antiAliasingOffsetScalar);
    }

    private WorkspaceViewRenderer _renderer;
    private InputSinkBridge _inputSink;
    private MotionEventToTouchFramesConverter _motionEventToTouchFramesConverter;
    private SMARTToolSenseMetadataProvider _toolSenseMetadataProvider;
    private ITextEditor _textEditor;
    /**
     * Package-visible; replaced on each onCreateInputConnection and given the editor by whichever
     * of that method and onAfterWorkspaceCreate runs second.
     */
    TextEditorInputConnection _textEditorInputConnection;

    private ISoftKeyboardActivator _softKeyboardActivator = new DefaultSoftKeyboardActivator();

    // Activate/Deactivate iQSDK soft keyboard base on text editing event.
    private class DefaultTextEditingEventListener implements ITextEditingEventListener {

        /**
         * Caret of the current edit session in screen coordinates, or null when not editing;
         * configureEditorInfoToPositionAM30SoftKeyboard reads it.
         */
        PointF mLastCaretPosInScreenCoordinate;

        public PointF getLastCaretPosInScreenCoordinate() { return mLastCaretPosInScreenCoordinate; }
        /**
         * Always records the caret. Only interactive starts show the keyboard, and the call is
         * posted to the UI thread with the caret captured in a local.
         */
        @Override
        public void onStartEditing(StartEditingArgs args) {
            PointF caret_pos = mLastCaretPosInScreenCoordinate = args.getCaretPositionInScreenCoordinate();
            if (args.isInteractive()) {
                _uiHandler.post(new Runnable() {
                    public void run() { _softKeyboardActivator.showSoftKeyboard(caret_pos); }
                });
            }
        }

        /**
         * Clears the caret so later input connections skip keyboard positioning; hiding is posted
         * even when no keyboard was shown.
         */
        public void onEndEditing(EndEditingArgs args) {
            mLastCaretPosInScreenCoordinate = null;
            // Hide the already shown keyboard. Run it on the UI thread as we deal with Android UI.
            _uiHandler.post(new Runnable() {
                public void run() { _softKeyboardActivator.hideSoftKeyboard();}
            });
        }
    }

    private DefaultTextEditingEventListener _defaultTextEditingEventListener = new DefaultTextEditingEventListener();

    private ImageAssetRepository _imageAssetRepo;

    /**
     * Null when the device lacks mutable render buffer support; initialize then installs the plain
     * renderer.
     */
    private ModeSwitcher _MRBModeSwitcher;

    private IMotionEventToolTypeOverride _motionEventOverride;

    private int _currentOverriddenPointerId = INVALID_POINTER_INDEX;

    /**
     * Per-thread flag set by executeDirectly; each thread reads its own value.
     */
    private ThreadLocal<Boolean> _executingDirectly = new ThreadLocal<>();

    private IWhiteboard _whiteboard;

    private WorkspaceBridge _workspace;

    private IProfilingDataCollector _profilingDataCollector;

    private DebugPreferencesApplier _debugPreferenceApplier;

    /**
     * Held only until the factory is built, then nulled.
     */
    private IDirectFramebufferAccessFactory.IConfiguration _directFramebufferAccessFactoryConfig = null;
    private IDirectFramebufferAccessFactory _directFramebufferAccessFactory;

    private IDirectFramebufferAccess _directFramebufferAccess;
    private CWBInternalStatesAdapter _wetInkCWBInternalStatesAdapter;
    private IMotionEventHardwareToolOverride _motionEventHardwareToolOverride;
    private WetInkLeadingEdgeNativeRenderer _wetInkLeadingEdgeNativeRenderer;
    private WetInkLeadingEdgeRenderingController _wetInkLeadingEdgeRenderingController;
    private iQInkAcceleratorFacade _iQInkAcceleratorFacade;

    private ISplitScreenStateProvider _splitScreenStateProvider;
    private boolean _enableDirectFramebufferAccess;
    /**
     * Rewritten on each resize from the split-screen provider and checked on every touch.
     */
    private boolean _suspendDirectFramebufferAccess = false;
    /**
     * Incremented per resize, only on the UI thread; stale accelerator checks compare against it.
     */
    private int _wetInkRebuildGeneration = 0;
    private boolean _isWorkspaceReady = false;
    /**
     * Unscaled dry ink anti-aliasing offsets saved in initialize.
     */
    private float[] _dryInkAntiAliasingOffsets = new float[] {0, 0};
    private boolean _canvasBackgroundIsTransparent = false;
    private TuningParameters _wetInkTuningParameters;

    /**
     * Posts to the main-looper handler so async completions change fields on the UI thread.
     * _uiHandler is read when execute runs, so this works even though the handler is assigned in
     * the constructor, after field initializers.
     */
    private Executor _uiExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            _uiHandler.post(command);
        }
    };

    /**
     * Scratch buffer filled by getLocationOnScreen in onTouchEvent.
     */
    int[] viewLocationOnScreen = new int[2];
    private Handler _uiHandler;

    private InputMethodManager _imm;
    /**
     * Configuration read at construction; DefaultSoftKeyboardActivator checks its keyboard type.
     */
    private Configuration _configuration;
    private iQAdvancedSettingsProvider _advancedSettingsProvider;
    private DebugSettingsConfigurator _debugSettingsConfigurator;
    private HardwareToolSettingsConfigurator _hwToolSettingsConfigurator;
    private ISplitScreenStateProvider _defaultSplitScreenStateProvider;
    private LowLatencyWetInkConfigurator _lowLatencyWetInkConfigurator;
}
