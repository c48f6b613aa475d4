/*
 * Feeds touch points, mapped to framebuffer coordinates, to a native bridge that draws the leading
 * edge of wet ink into its own bitmap, and exposes that bitmap and its dirty rects to the
 * renderer. Touch-down resolves the pen properties, works out the thickness and pressure scaling,
 * and creates or reinitialises the bridge; moves and touch-up add points. Before each render, old
 * points are retired and the bridge renders. The dirty rects only advance when the bridge reports
 * a new bitmap. Tuning parameters add a sub-pixel offset to the bitmap position.
 */
package com.norletor.bindings.inkingoverlay;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.bindings.cwbdocument.HighlighterType;
import com.norletor.bindings.framebufferaccess.IDirectFramebufferCoordinateMapper;
import com.norletor.bindings.whiteboard.IHardwarePenContactIntensityScalarProvider;
import com.norletor.bindings.whiteboard.settings.IHardwareToolSettings;
import com.norletor.bindings.whiteboard.settings.IRenderingSettings;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import java.util.concurrent.atomic.AtomicReference;

public class WetInkLeadingEdgeNativeRenderer
        implements WetInkLeadingEdgeRenderer.IBitmapProvider, WetInkLeadingEdgeRenderingController.ITouchEventSink
{
    public WetInkLeadingEdgeNativeRenderer(
        IPenPropertiesProvider penPropertiesProvider,
        IDirectFramebufferCoordinateMapper fbCoordinateMapper,
        IHardwareToolSettings cwbHwToolSettings,
        IRenderingSettings renderingSettings,
        final AtomicReference<IHardwarePenContactIntensityScalarProvider> hwPenPressureScalarProvider)
    {
        _penPropertiesProvider = penPropertiesProvider;
        _fbCoordinateMapper = fbCoordinateMapper;
        _cwbHwToolSettings = cwbHwToolSettings;
        _renderingSettings = renderingSettings;
        _hwPenPressureScalarProvider = hwPenPressureScalarProvider;
        _dirtyRects = new RectF[2];
        for (int i = 0; i < _dirtyRects.length; ++i)
            _dirtyRects[i] = new RectF();

        // Passing null installs default tuning parameters, and the defaults read
        // _fbCoordinateMapper, so this call has to follow the field assignments.
        setTuningParameters(null);
    }
    public TuningParameters getTuningParameters() { return _tuningParameters; }
    /**
     * Fluent setter; the values are read at the next touch-down, when the stroke thickness is
     * computed, and do not change a stroke already in progress.
     */
    public WetInkLeadingEdgeNativeRenderer inflateThicknessForAntialiasing(boolean inflate, float thicknessInflationScaling) {
        _inflateThicknessForAntialiasing = inflate;
        _thicknessInflationForAntialiasingScaling = thicknessInflationScaling;
        return this;
    }
    public boolean
    onTouchDown(int[] inkingSurfaceLocationOnScreen, int pointerIndex,
            float x, float y, float pressure, float pressureRadius, float orientation,
            long eventTime, int androidToolType, ToolID toolID)
    {
        _firstDrawFrame = true;
        _isRenderingDone = false;

        PenProperties properties = null;
        // Pen tools resolve properties from the tool ID. Finger or unknown tools use the finger
        // properties for finger or mouse events, refusing the touch if none are configured, and
        // use the stylus properties for stylus events. Anything else leaves properties null.
        if (toolID.getToolType() == ToolType.Pen) {
            if (_penPropertiesProvider != null)
                properties = _penPropertiesProvider.getPropertiesForToolID(toolID, pressureRadius, orientation);
        } else if (toolID.getToolType() == ToolType.Finger || toolID.getToolType() == ToolType.Unknown) {
            if (androidToolType == MotionEvent.TOOL_TYPE_FINGER || androidToolType == MotionEvent.TOOL_TYPE_MOUSE) {
                if (_penPropertiesProvider != null) {
                    if (_penPropertiesProvider.hasPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_FINGER))
                        properties = _penPropertiesProvider.getPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_FINGER);
                    else
                        return false;   // no properties have been configured for drawing with the finger tool type; abort
                }
            } else if (androidToolType == MotionEvent.TOOL_TYPE_STYLUS) {
                if (_penPropertiesProvider != null)
                    properties = _penPropertiesProvider.getPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_STYLUS);
            }
        }
        if (properties != null && properties.getHighlighterType() == HighlighterType.None) {
            // Once pen, thickness and color are determined, configure native renderer ahead of first call to its
            // addPoint() method.
            float thickness = properties.getThickness()*(_penPropertiesProvider.getInitialInkThicknessScaler()*_renderingSettings.getDisplayPixelDensity());
            if (_inflateThicknessForAntialiasing) {
                float minThicknessOffset = _renderingSettings.getDryInkAntiAliasingOffset(properties.getPenType());
                thickness += 2*_fbCoordinateMapper.mapToFramebuffer(minThicknessOffset*_thicknessInflationForAntialiasingScaling);
            }
            // The bridge is only created here, so addPoint, getBitmap and onBeforeRender depend on
            // an earlier touch-down that returned true; later strokes reuse it through
            // reinitialize.
            if (_nativeRenderer == null)    // lazy initialize the native bridge
                _nativeRenderer = new WetInkLeadingEdgeNativeRendererBridge(properties.getPenType(), thickness, properties.getColor());
            else
                _nativeRenderer.reinitialize(properties.getPenType(), thickness, properties.getColor());
            // Both maximum bitmap dimensions are 256.
            _nativeRenderer.setMaxBitmapSize(_bitmapMaxLength, _bitmapMaxLength);

            // When hardware pen pressure support is enabled, retrieve the intensity scalar to apply to contact intensities;
            // otherwise pressure is ignored by the native renderer.
            if (_cwbHwToolSettings.enableHardwarePenPressureSupport()) {
                // The scalar is fetched once per stroke from whichever provider the shared
                // reference holds at touch-down, and it depends on the pen type and the final
                // thickness.
                _contactIntensityScalar = _hwPenPressureScalarProvider.get().getIntensityScalar(properties.getPenType(), thickness);
                _nativeRenderer.setIgnorePressure(false);
            }
            else {
                _contactIntensityScalar = 1.0f;
                _nativeRenderer.setIgnorePressure(true);
            }

            // Add this first touch position
            addPoint(inkingSurfaceLocationOnScreen, x, y, pressure,eventTime);
            return true;
        } else {
            return false;
        }
    }
    public void onTouchMoveBegin(int pointerIndex) { }
    public void onTouchMove(int[] inkingSurfaceLocationOnScreen, float x, float y, float pressure, long eventTime) {
        addPoint(inkingSurfaceLocationOnScreen, x, y, pressure, eventTime);
    }
    public void onTouchMoveEnd(int pointerIndex) {
        // After the first move batch, getLastDirtyRect returns the previous bitmap area instead of
        // null.
        _firstDrawFrame = false;
    }
    public void onTouchUp(int[] inkingSurfaceLocationOnScreen, int pointerIndex, float x, float y, float pressure, long eventTime) {
        // Rendering is marked done, and the up point is still added so the stroke ends where the
        // contact ended.
        _isRenderingDone = true;
        addPoint(inkingSurfaceLocationOnScreen, x, y, pressure, eventTime);
    }
    void addPoint(int[] inkingSurfaceLocationOnScreen, float x, float y, float contactIntensity, long timeStampMillis) {
        // The surface's screen offset is added before mapping, so the bridge receives points in
        // framebuffer pixels.
        float fbX = _fbCoordinateMapper.mapToFramebuffer(x+inkingSurfaceLocationOnScreen[0]);
        float fbY = _fbCoordinateMapper.mapToFramebuffer(y+inkingSurfaceLocationOnScreen[1]);

        // Without hardware pressure support the scalar is 1, which leaves the intensity unchanged.
        contactIntensity *= _contactIntensityScalar;    // Apply the hardware pen pressure intensity scalar

        _nativeRenderer.addPoint(fbX, fbY, contactIntensity, timeStampMillis);

        // Holds the framebuffer position of the most recent point.
        _last_screen_x = fbX;
        _last_screen_y = fbY;
    }
    @Override public Bitmap getBitmap() { return _nativeRenderer.getBitmap();  }
    /**
     * The bridge's top-left position plus the tuning offset, rounded; for example, 100.2 with an
     * offset of 0.5 gives round(100.7) = 101.
     */
    @Override public int getBitmapLeftScreenPosition() { return Math.round(_nativeRenderer.getBitmapTopLeftScreenPosition().x + _tuningParameters._horizontalOffset); }
    @Override public int getBitmapTopScreenPosition() { return Math.round(_nativeRenderer.getBitmapTopLeftScreenPosition().y + _tuningParameters._verticalOffset); }
    @Override public RectF getLastDirtyRect() { return _firstDrawFrame ? null : _dirtyRects[LAST_DIRTY_RECT]; }
    @Override public RectF getCurrentDirtyRect() { return _dirtyRects[CURRENT_DIRTY_RECT]; }
    @Override public boolean removeBitmapFromRendering() { return _isRenderingDone; }

    @Override
    public void onBeforeRender() {
        // Comparing the bridge's rendered-bitmap count before and after render tells whether
        // render produced a new image.
        final long bitmapRenderedCount0 = _nativeRenderer.getRenderedBitmapCount();
        // Points are retired after the tuned number of vsync cycles at 16 ms each; for example, 3
        // cycles give 48.
        _nativeRenderer.retirePoints(_tuningParameters._retirePointsAfterVSync * VSYNC_CYCLE_MS);
        _nativeRenderer.render();

        // If the native renderer has generated a new bitmap image, then update the dirty rect regions...
        final long bitmapRenderedCount1 = _nativeRenderer.getRenderedBitmapCount();
        if (bitmapRenderedCount1 != bitmapRenderedCount0) {
            // On the first frame there is no previous bitmap, so the last rect is left as it is;
            // on later frames the old current rect becomes the last rect before it is replaced.
            if (!_firstDrawFrame)
                _dirtyRects[LAST_DIRTY_RECT].set(_dirtyRects[CURRENT_DIRTY_RECT]);
            // The current rect is the bitmap's rounded, offset position plus its width and height.
            _dirtyRects[CURRENT_DIRTY_RECT].set(getBitmapLeftScreenPosition(), getBitmapTopScreenPosition(), getBitmapLeftScreenPosition() + getBitmap().getWidth(), getBitmapTopScreenPosition() + getBitmap().getHeight());
        }
    }
    @Override public void onAfterRender() {}
    /**
     * Null selects the defaults; the values in use are logged at warning level either way.
     */
    public void setTuningParameters(TuningParameters tuningParameters) {
        _tuningParameters = tuningParameters;
        if (tuningParameters == null) {
            _tuningParameters = new TuningParameters();
            configureDefaultTuningParameters();
        }

        Log.w(LOG_TAG, String.format(
                "Wet ink tuning parameters:\n" +
                        "   retirePointsAfterVSync: %d\n" +
                        "   offset: %f,%f\n",
                _tuningParameters.getRetirePointsAfterVSync(),
                _tuningParameters.getHorizontalOffset(),
                _tuningParameters.getVerticalOffset()));
    }
    private void configureDefaultTuningParameters() {
        // The default offsets depend on whether framebuffer coordinates are scaled
        if (_fbCoordinateMapper.mapToFramebuffer(1) != 1) {
            _tuningParameters.horizontalOffset(0.5f).verticalOffset(0.5f);
        } else {
            _tuningParameters.horizontalOffset(-0.5f);
        }
    }

    float _last_screen_x, _last_screen_y;
    IPenPropertiesProvider _penPropertiesProvider;
    IDirectFramebufferCoordinateMapper _fbCoordinateMapper;
    IHardwareToolSettings _cwbHwToolSettings;
    IRenderingSettings _renderingSettings;
    /**
     * Created lazily at the first accepted touch-down.
     */
    WetInkLeadingEdgeNativeRendererBridge _nativeRenderer;
    AtomicReference<IHardwarePenContactIntensityScalarProvider> _hwPenPressureScalarProvider;
    private TuningParameters _tuningParameters;
    private RectF[] _dirtyRects;
    private final int LAST_DIRTY_RECT = 0;
    private final int CURRENT_DIRTY_RECT = LAST_DIRTY_RECT + 1;
    private boolean _inflateThicknessForAntialiasing = true;
    private float _thicknessInflationForAntialiasingScaling = 1.0f;
    private final int _bitmapMaxLength = 256;
    private static final String LOG_TAG = "Whiteboard";
    private boolean _firstDrawFrame = false;
    private boolean _isRenderingDone = false;
    private float _contactIntensityScalar = 1.0f;
    /**
     * Length of one vsync cycle in milliseconds, used to turn the retire setting into a time.
     */
    private final long VSYNC_CYCLE_MS = 16;
}
