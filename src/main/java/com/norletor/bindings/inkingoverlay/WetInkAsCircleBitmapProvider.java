/*
 * Draws the leading edge of wet ink as one filled circle in a fixed-size bitmap, which is centred
 * on the latest touch point in framebuffer coordinates. Touch-down picks the pen properties,
 * redraws the circle with the pen colour and a radius taken from the thickness, and sets the
 * current dirty rect. Move positions are cached and only applied at move-end, when the previous
 * rect becomes the last dirty rect. Touch-up settles both rects and marks rendering done. Each
 * touch contact is also recorded as text and written to the debug log at touch-up.
 */
package com.norletor.bindings.inkingoverlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.bindings.cwbdocument.HighlighterType;
import com.norletor.bindings.framebufferaccess.IDirectFramebufferCoordinateMapper;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import java.util.Locale;

public class WetInkAsCircleBitmapProvider implements WetInkLeadingEdgeRenderer.IBitmapProvider, WetInkLeadingEdgeRenderingController.ITouchEventSink
{
    /**
     * Framebuffer position of the most recent key point, set by updateCurrentRedrawRect; move-end
     * and touch-up centre the last dirty rect on it before it is overwritten.
     */
    float _lastX, _lastY;

    public WetInkAsCircleBitmapProvider(
            IPenPropertiesProvider penPropertiesProvider,
            IDirectFramebufferCoordinateMapper fbCoordinateMapper) {
        _penPropertiesProvider = penPropertiesProvider;
        _fbCoordinateMapper = fbCoordinateMapper;

        // The bitmap is first allocated at the framebuffer size of the 256 max length and then
        // reconfigured down to the 128 working size. Bitmap.reconfigure only accepts sizes that
        // fit the existing allocation, so the larger first allocation leaves room to grow back up
        // to 256 without a new bitmap; with an identity mapper this is a 256x256 buffer used as
        // 128x128.
        int dim = (int)Math.ceil(_fbCoordinateMapper.mapToFramebuffer(_wetInkLeadingEdgeBitmapMaxLength));
        _wetInkLeadingEdgeBitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
        _wetInkLeadingEdgeBitmap.reconfigure(
                (int)Math.ceil(_fbCoordinateMapper.mapToFramebuffer(_wetInkLeadingEdgeBitmapWidth)),
                (int)Math.ceil(_fbCoordinateMapper.mapToFramebuffer(_wetInkLeadingEdgeBitmapHeight)),
                Bitmap.Config.ARGB_8888);
        // DENSITY_NONE stops the bitmap from being scaled for display density when drawn, so its
        // pixels match framebuffer pixels.
        _wetInkLeadingEdgeBitmap.setDensity(Bitmap.DENSITY_NONE);
        _wetInkLeadingEdgeBitmapCanvas = new Canvas(_wetInkLeadingEdgeBitmap);
        _bitmapOutlinePainter.setColor(Color.GRAY);
        _bitmapOutlinePainter.setStrokeWidth(_fbCoordinateMapper.mapToFramebuffer(CWB_ANTIALIASING_INFLATION));

        // Two reusable rects, indexed by LAST_DIRTY_RECT and CURRENT_DIRTY_RECT; computeDirtyRect
        // overwrites them in place instead of allocating new ones.
        _dirtyRects = new RectF[2];
        for (int i = 0; i < _dirtyRects.length; ++i) {
            _dirtyRects[i] = new RectF();
        }
    }
    public boolean
    onTouchDown(int[] inkingSurfaceLocationOnScreen, int pointerIndex, float x, float y, float pressure, float pressureRadius, float orientation, long eventTime, int androidToolType, ToolID toolID) {
        // Starts a fresh text record of this stroke: x, y, orientation and time for the down
        // event, then x, y, pressure and time for each later event.
        _touchContactsStrDump = new StringBuilder();
        _touchContactsStrDump.append(String.format(Locale.US, "%4.2f,%4.2f,%4.2f,%d", x, y, orientation, eventTime));

        // Until the first move-end, getLastDirtyRect returns null because there is no previous
        // position yet.
        _firstDrawFrame = true;
        _isRenderingDone = false;
        _fillCircleRadius = defaultFillCircleRadius;
        PenProperties properties = null;
        // Pen tools take their properties from the tool ID. Any other tool gets properties only
        // for a finger or mouse event, and only if finger properties are configured; otherwise the
        // touch is refused. Other Android tool types leave properties null and are refused below.
        if (toolID.getToolType() == ToolType.Pen) {
            if (_penPropertiesProvider != null)
                properties = _penPropertiesProvider.getPropertiesForToolID(toolID, pressure, pressureRadius);
        } else {
            if (androidToolType == MotionEvent.TOOL_TYPE_FINGER || androidToolType == MotionEvent.TOOL_TYPE_MOUSE) {

                if (_penPropertiesProvider != null) {
                    if (_penPropertiesProvider.hasPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_FINGER))
                        properties = _penPropertiesProvider.getPropertiesForMotionEventToolType(MotionEvent.TOOL_TYPE_FINGER);
                    else
                        return false;
                }
            }
        }
        // Only non-highlighter strokes are drawn as a circle; highlighters and missing properties
        // return false.
        if (properties != null && properties.getHighlighterType() == HighlighterType.None) {
            _wetInkLeadingEdgeBitmapPainter.setColor(properties.getColor());
            // The radius is half the scaled thickness rounded up, plus one pixel of anti-aliasing
            // margin; for example, thickness 5 with scaler 1 gives ceil(2.5) = 3, then 4.
            _fillCircleRadius = (float)Math.ceil(properties.getThickness() * _penPropertiesProvider.getInitialInkThicknessScaler()*.5f);
            _fillCircleRadius += CWB_ANTIALIASING_INFLATION;      // give it a little bit of extra real estate for anti-aliasing purposes
            // The whole bitmap is cleared to transparent first, so a circle left by an earlier
            // stroke with another colour or size does not remain.
            _wetInkLeadingEdgeBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            _wetInkLeadingEdgeBitmapCanvas.drawCircle(_wetInkLeadingEdgeBitmap.getWidth()/2, _wetInkLeadingEdgeBitmap.getHeight()/2, _fillCircleRadius, _wetInkLeadingEdgeBitmapPainter);
            if (DRAW_BITMAP_OUTLINE) {
                // Outline the bitmap edges:
                _wetInkLeadingEdgeBitmapCanvas.drawLine(0, 0, _wetInkLeadingEdgeBitmap.getWidth() - 1, 0, _bitmapOutlinePainter);
                _wetInkLeadingEdgeBitmapCanvas.drawLine(_wetInkLeadingEdgeBitmap.getWidth() - 1, 0, _wetInkLeadingEdgeBitmap.getWidth(), _wetInkLeadingEdgeBitmap.getHeight() - 1, _bitmapOutlinePainter);
                _wetInkLeadingEdgeBitmapCanvas.drawLine(_wetInkLeadingEdgeBitmap.getWidth() - 1, _wetInkLeadingEdgeBitmap.getHeight() - 1, 0, _wetInkLeadingEdgeBitmap.getHeight(), _bitmapOutlinePainter);
                _wetInkLeadingEdgeBitmapCanvas.drawLine(0, _wetInkLeadingEdgeBitmap.getHeight() - 1, 0, 0, _bitmapOutlinePainter);
            }

            // Places the current dirty rect, and with it the bitmap, on the touch-down point.
            updateCurrentRedrawRect(inkingSurfaceLocationOnScreen, x, y);
            return true;
        } else {
            return false;
        }
    }
    public void onTouchMoveBegin(int pointerIndex) {
        // Discards any move position cached from the previous batch.
        _inFlightTouchMoveViewLocationOnScreen = null;
        _inFlightTouchMoveViewX = _inFlightTouchMoveViewY = 0;
    }
    public void onTouchMove(int[] inkingSurfaceLocationOnScreen, float x, float y, float pressure, long eventTime) {
        _touchContactsStrDump.append(String.format(Locale.US, ",%4.2f,%4.2f,%4.2f,%d", x, y, pressure, eventTime));

        // The ink coordinates for this move event may need to be adjusted at a later point, so cache them in the meantime:
        _inFlightTouchMoveViewLocationOnScreen = inkingSurfaceLocationOnScreen;
        _inFlightTouchMoveViewX = x;
        _inFlightTouchMoveViewY = y;
    }
    public void onTouchMoveEnd(int pointerIndex) {
        _firstDrawFrame = false;
        // Order matters: the last rect is computed from _lastX/_lastY before
        // updateCurrentRedrawRect replaces them with the cached move position. Clearing
        // _firstDrawFrame first makes getLastDirtyRect return this rect from now on.
        computeDirtyRect(_lastX, _lastY, LAST_DIRTY_RECT);

        // Use the _inFlight* member variables to update the current redraw rect:
        updateCurrentRedrawRect(_inFlightTouchMoveViewLocationOnScreen, _inFlightTouchMoveViewX, _inFlightTouchMoveViewY);
    }
    public void onTouchUp(int[] inkingSurfaceLocationOnScreen, int pointerIndex, float x, float y, float pressure, long eventTime) {
        if (_touchContactsStrDump != null) {
            _touchContactsStrDump.append(String.format(Locale.US, ",%4.2f,%4.2f,%4.2f,%d", x, y, pressure, eventTime));
        }
        // The previous position becomes the last dirty rect and the up position the current one,
        // so the renderer can cover both areas one final time.
        computeDirtyRect(_lastX, _lastY, LAST_DIRTY_RECT);

        updateCurrentRedrawRect(inkingSurfaceLocationOnScreen, x, y);
        // From here on removeBitmapFromRendering reports true.
        _isRenderingDone = true;

        // Dump the recorded touch contacts to the log in segments of at most MAX_LOG_LEN characters:
        StringBuilder sbDump = _touchContactsStrDump;
        if (sbDump != null) {
            int pos, len;
            pos = 0;
            len = sbDump.length();
            // Splits the record into chunks of at most 1024 characters; for example, 2500
            // characters are logged as 1024, 1024 and 452. The builder is then dropped, so a
            // repeated touch-up logs nothing.
            while (pos < len) {
                int seg = Math.min(len - pos, MAX_LOG_LEN);
                Log.d("CWB_CD", _touchContactsStrDump.substring(pos, pos + seg));
                pos += seg;
            }
            _touchContactsStrDump = null;
        }
    }
    void
    updateCurrentRedrawRect(int[] inkingSurfaceLocationOnScreen, float x, float y) {
        // View-relative coordinates become screen coordinates by adding the surface's screen
        // offset, and are then mapped to framebuffer pixels.
        float fbX = _fbCoordinateMapper.mapToFramebuffer(x+inkingSurfaceLocationOnScreen[0]);
        float fbY = _fbCoordinateMapper.mapToFramebuffer(y+inkingSurfaceLocationOnScreen[1]);
        computeDirtyRect(fbX, fbY, CURRENT_DIRTY_RECT);

        _lastX = fbX;
        _lastY = fbY;
    }
    @Override public void onBeforeRender() { }
    @Override public void onAfterRender() {   }
    @Override public Bitmap getBitmap() { return _wetInkLeadingEdgeBitmap; }
    /**
     * The bitmap is centred on the current dirty rect; for example, with a 128-pixel bitmap and a
     * rect centred at x 300, left is round(300 - 64) = 236.
     */
    @Override public int getBitmapLeftScreenPosition() { return Math.round(getCurrentDirtyRect().centerX() - _wetInkLeadingEdgeBitmap.getWidth() / 2.0f); }
    @Override public int getBitmapTopScreenPosition() { return Math.round(getCurrentDirtyRect().centerY() - _wetInkLeadingEdgeBitmap.getHeight() / 2.0f); }
    @Override public RectF getLastDirtyRect() { return _firstDrawFrame ? null : _dirtyRects[LAST_DIRTY_RECT]; }
    @Override public RectF getCurrentDirtyRect() { return _dirtyRects[CURRENT_DIRTY_RECT]; }
    @Override public boolean removeBitmapFromRendering() { return _isRenderingDone; }
    /**
     * Builds a bitmap-sized rect centred on the key point in the chosen slot and returns that
     * slot's rect; for example, key point (300, 200) with a 128x128 bitmap gives (236, 136, 364,
     * 264). The flag is true, so the rect is always set.
     */
    RectF computeDirtyRect(float keyPointXPosition, float keyPointYPosition, int rectIndex) {
        RectF rc = _dirtyRects[rectIndex];
        float halfWidth = _wetInkLeadingEdgeBitmap.getWidth()/2.0f;
        float halfHeight = _wetInkLeadingEdgeBitmap.getHeight()/2.0f;
        if (USE_ENTIRE_BITMAP_AS_DIRTY_RECT) {
            float left = keyPointXPosition - halfWidth;
            float top = keyPointYPosition - halfHeight;
            float right = keyPointXPosition + halfWidth;
            float bottom = keyPointYPosition + halfHeight;
            rc.set(left, top, right, bottom);
        }
        return rc;
    }
    IPenPropertiesProvider _penPropertiesProvider;
    IDirectFramebufferCoordinateMapper _fbCoordinateMapper;
    private Bitmap _wetInkLeadingEdgeBitmap;
    Canvas _wetInkLeadingEdgeBitmapCanvas;
    private RectF[] _dirtyRects;
    private int[] _inFlightTouchMoveViewLocationOnScreen;
    private float _inFlightTouchMoveViewX;
    private float _inFlightTouchMoveViewY;
    private final int LAST_DIRTY_RECT = 0;
    private final int CURRENT_DIRTY_RECT = LAST_DIRTY_RECT + 1;
    private final boolean USE_ENTIRE_BITMAP_AS_DIRTY_RECT = true;
    private final int _wetInkLeadingEdgeBitmapWidth = 128, _wetInkLeadingEdgeBitmapHeight = 128;
    private final int _wetInkLeadingEdgeBitmapMaxLength = 256;
    /**
     * One framebuffer pixel of margin, used both for the circle radius and for the outline stroke
     * width.
     */
    private final float CWB_ANTIALIASING_INFLATION = 1.0f;
    private StringBuilder _touchContactsStrDump;
    Paint _wetInkLeadingEdgeBitmapPainter = new Paint();
    Paint _bitmapOutlinePainter = new Paint();
    private final boolean DRAW_BITMAP_OUTLINE = true;
    private final int MAX_LOG_LEN = 1024;
    private float _fillCircleRadius;
    private final int defaultFillCircleRadius = 2;   // base radius before inflation for anti-aliasing is applied
    private boolean _firstDrawFrame = false;
    private boolean _isRenderingDone = false;
}
