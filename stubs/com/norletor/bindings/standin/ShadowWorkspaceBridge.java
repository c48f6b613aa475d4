// A stand-in for the native whiteboard engine, which can't be had here: answers the native methods of
// WorkspaceBridge from the WorkspaceState the handle names. The engine's sub-objects (text editor,
// selection box, coordinate mapper, ...) are reached through the same handle. Native methods not
// listed here draw or feed input and do nothing in the stand-in.
package com.norletor.bindings.standin;

import android.graphics.PointF;
import android.graphics.RectF;

import com.norletor.bindings.smartgraphictypes.RectD;
import com.norletor.bindings.whiteboard.AnnotationListBridge;
import com.norletor.bindings.whiteboard.IAnnotationList;
import com.norletor.bindings.whiteboard.ICanvasTransformChangedEventListener;
import com.norletor.bindings.whiteboard.ICanvasTransformChangedEventListener2;
import com.norletor.bindings.whiteboard.ITapGestureListener2;
import com.norletor.bindings.whiteboard.IViewportChangedEventListener;
import com.norletor.bindings.whiteboard.ZOrderManipulationOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Implements(className = "com.norletor.bindings.whiteboard.WorkspaceBridge", isInAndroidSdk = false)
public class ShadowWorkspaceBridge {
    private static WorkspaceState ws(long handle) {
        return Handles.INSTANCE.get(handle);
    }

    @Implementation protected static long getCanvasConfigurator(long h) { return h; }
    @Implementation protected static long getNavigationController(long h) { return h; }
    @Implementation protected static long getSelectionBoxConfigurator(long h) { return h; }
    @Implementation protected static long getToolPropertiesQuery(long h) { return h; }
    @Implementation protected static long getTextEditor(long h) { return h; }
    @Implementation protected static long getScreenShadeConfigurator(long h) { return h; }
    @Implementation protected static long getWorkspaceCoordinateMapper(long h) { return h; }
    @Implementation protected static long getAnnotationEditingConfigurator(long h) { return h; }
    @Implementation protected static long getInputSink(long h) { return h; }
    @Implementation protected static long getCanvasPanningZoomingStateProvider(long h) { return h; }
    @Implementation protected static long getToolChanger2(long h) { return h; }

    @Implementation
    protected static void addViewportChangedEventListener(long h, IViewportChangedEventListener listener) {
        ws(h).getViewportListeners().add(listener);
    }

    @Implementation
    protected static void removeViewportChangedEventListener(long h, IViewportChangedEventListener listener) {
        ws(h).getViewportListeners().remove(listener);
    }

    @Implementation
    protected static void setCanvasTransformChangedEventListener(long h, ICanvasTransformChangedEventListener listener) {
        ws(h).setCanvasTransformListener(listener);
    }

    @Implementation
    protected static void addCanvasTransformChangedEventListener2(long h, ICanvasTransformChangedEventListener2 listener) {
        ws(h).getCanvasTransformListeners2().add(listener);
    }

    @Implementation
    protected static void removeCanvasTransformChangedEventListener2(long h, ICanvasTransformChangedEventListener2 listener) {
        ws(h).getCanvasTransformListeners2().remove(listener);
    }

    @Implementation
    protected static void addTapGestureListener2(long h, ITapGestureListener2 listener) {
        ws(h).getTapListeners().add(listener);
    }

    @Implementation
    protected static RectF getCurrentViewportInCanvasCoordinate(long h) { return ws(h).viewport(); }

    @Implementation
    protected static void setGridVisibility(long h, boolean visible) { ws(h).setGridVisible(visible); }

    @Implementation
    protected static String saveCanvasTransformState(long h) { return ws(h).saveTransform(); }

    @Implementation
    protected static void restoreCanvasTransformState(long h, String data) { ws(h).restoreTransform(data); }

    @Implementation
    protected static void insertAnnotations(long h, long listHandle, boolean setWorkspaceDirty) {
        ws(h).insert(new AnnotationListBridge(listHandle).getRecords(), setWorkspaceDirty);
    }

    @Implementation
    protected static IAnnotationList getActiveAnnotations(long h) { return ws(h).activeAnnotations(); }

    @Implementation
    protected static boolean isDirty(long h) { return ws(h).getDirty(); }

    @Implementation
    protected static void setIsDirty(long h, boolean dirty) { ws(h).setDirty(dirty); }

    @Implementation
    protected static void clear(long h) { ws(h).clear(); }

    @Implementation
    protected static void selectAll(long h) { ws(h).selectAll(); }

    @Implementation
    protected static void clearSelection(long h) { ws(h).clearSelection(); }

    @Implementation
    protected static void deleteSelectedAnnotations(long h) { ws(h).deleteSelected(); }

    @Implementation
    protected static void groupSelectedAnnotations(long h) { ws(h).groupSelected(); }

    @Implementation
    protected static void ungroupSelectedAnnotations(long h) { ws(h).ungroupSelected(); }

    @Implementation
    protected static void lockSelectedAnnotations(long h) { ws(h).lockSelected(true); }

    @Implementation
    protected static void unlockSelectedAnnotations(long h) { ws(h).lockSelected(false); }

    @Implementation
    protected static void cloneSelectedAnnotations(long h) { ws(h).cloneSelected(); }

    @Implementation
    protected static IAnnotationList copySelectedAnnotations(long h) { return ws(h).selectedAnnotations(); }

    @Implementation
    protected static IAnnotationList getSelectedAnnotations(long h) { return ws(h).selectedAnnotations(); }

    @Implementation
    protected static void setSelectedAnnotations(long h, List<UUID> annotationIds) { ws(h).setSelection(annotationIds); }

    @Implementation
    protected static IAnnotationList getAnnotationsInCanvasRegion(long h, double left, double top, double right, double bottom) {
        return ws(h).inRegion(new RectD(left, top, right, bottom));
    }

    @Implementation
    protected static void pasteAnnotations(long h, long listHandle, float x, float y, boolean selectAnnotations) {
        ws(h).paste(new AnnotationListBridge(listHandle).getRecords(), x, y, selectAnnotations);
    }

    @Implementation
    protected static ArrayList<ZOrderManipulationOption> getSupportedZOrderManipulationOptionsForSelectedAnnotation(long h) {
        return ws(h).supportedZOrderOptions(ws(h).getSelection());
    }

    @Implementation
    protected static ArrayList<ZOrderManipulationOption> getSupportedZOrderManipulationOptionsForSelectedAnnotation2(long h, long listHandle) {
        List<UUID> ids = new ArrayList<>();
        for (AnnotationData a : new AnnotationListBridge(listHandle).getRecords()) ids.add(a.getId());
        return ws(h).supportedZOrderOptions(ids);
    }

    @Implementation
    protected static boolean changeSelectedAnnotationZOrder(long h, ZOrderManipulationOption option) {
        return ws(h).changeZOrder(option);
    }

    @Implementation
    protected static double reserveNextAnnotationZIndex(long h) { return ws(h).reserveNextZIndex(); }

    @Implementation
    protected static boolean switchPage(long h, long msb, long lsb) { return ws(h).switchPage(new UUID(msb, lsb)); }

    @Implementation
    protected static long getCurrentPageIdMsb(long h) { return ws(h).getCurrentPage().getMostSignificantBits(); }

    @Implementation
    protected static long getCurrentPageIdLsb(long h) { return ws(h).getCurrentPage().getLeastSignificantBits(); }

    @Implementation
    protected static boolean clearAndLoadToolId16MetadataXML(long h, String xml) { return xml != null; }

    @Implementation
    protected static boolean clearAndLoadToolSenseBlockMetadataXML(long h, String xml) { return xml != null; }

    @Implementation
    protected static float getAbsoluteZoom(long h) { return ws(h).getZoom(); }

    @Implementation
    protected static void setAbsoluteZoom1(long h, float zoom) { ws(h).setZoom(zoom, null); }

    @Implementation
    protected static void setAbsoluteZoom2(long h, float x, float y, float zoom) { ws(h).setZoom(zoom, new PointF(x, y)); }

    @Implementation
    protected static void setViewportRect(long h, float left, float top, float right, float bottom) {
        ws(h).setView(new RectF(left, top, right, bottom));
    }

    @Implementation
    protected static void zoomInCanvas(long h, float x, float y, float steps) {
        ws(h).setZoom(ws(h).getZoom() * (float) Math.pow(1.1, Math.abs(steps)), new PointF(x, y));
    }

    @Implementation
    protected static void zoomOutCanvas(long h, float x, float y, float steps) {
        ws(h).setZoom(ws(h).getZoom() / (float) Math.pow(1.1, Math.abs(steps)), new PointF(x, y));
    }

    @Implementation
    protected static void freeNativeHandle(long h) {}
}
