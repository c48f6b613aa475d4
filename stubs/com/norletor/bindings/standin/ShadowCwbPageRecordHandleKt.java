// A stand-in for the native whiteboard engine, which can't be had here: answers the native methods of
// CwbPageRecordHandleKt from the records the stand-in keeps in memory. clone, destroy, getId, setId
// and getSize serve page and annotation records, which share the one copy of each in the bindings.
package com.norletor.bindings.standin;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.SolidBrush;
import com.norletor.bindings.smartgraphictypes.RectD;
import com.norletor.bindings.smartgraphictypes.SizeD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(className = "com.norletor.bindings.cwbdocument.CwbPageRecordHandleKt", isInAndroidSdk = false)
public class ShadowCwbPageRecordHandleKt {
    private static PageData page(long handle) {
        return Handles.INSTANCE.get(handle);
    }

    @Implementation
    protected static long create(int version) {
        return Handles.INSTANCE.add(new PageData(version));
    }

    @Implementation
    protected static long clone(long handle, int version) {
        return EngineRecordsKt.cloneRecord(handle);
    }

    /** Destroying 0, a released handle, does nothing. */
    @Implementation
    protected static void destroy(long handle, int version) {
        Handles.INSTANCE.remove(handle);
    }

    @Implementation
    protected static UUID getId(long handle, int version) {
        return Handles.INSTANCE.<RecordData>get(handle).getId();
    }

    @Implementation
    protected static void setId(long handle, int version, UUID id) {
        Handles.INSTANCE.<RecordData>get(handle).setId(id);
    }

    @Implementation
    protected static String getTitle(long handle, int version) {
        return page(handle).getTitle();
    }

    @Implementation
    protected static void setTitle(long handle, int version, String title) {
        page(handle).setTitle(title);
    }

    @Implementation
    protected static SizeD getSize(long handle, int version) {
        Object record = Handles.INSTANCE.get(handle);
        SizeD size = record instanceof AnnotationData ? ((AnnotationData) record).getSize() : ((PageData) record).getSize();
        return new SizeD(size.width, size.height);
    }

    @Implementation
    protected static void setSize(long handle, int version, SizeD size) {
        page(handle).setSize(new SizeD(size.width, size.height));
    }

    @Implementation
    protected static UUID getStyleId(long handle, int version) {
        return page(handle).getStyleId();
    }

    @Implementation
    protected static void setStyleId(long handle, int version, UUID styleId) {
        page(handle).setStyleId(styleId);
    }

    @Implementation
    protected static Brush getBackgroundBrush(long handle, int version) {
        Brush brush = page(handle).getBackground();
        return brush == null ? null : brush.makeCopy();
    }

    @Implementation
    protected static void setBackgroundBrush(long handle, int version, Brush brush) {
        page(handle).setBackground(brush == null ? null : brush.makeCopy());
    }

    @Implementation
    protected static RectD getScreenShade(long handle, int version) {
        return new RectD(page(handle).getScreenShade());
    }

    @Implementation
    protected static void setScreenShade(long handle, int version, RectD screenShade) {
        page(handle).setScreenShade(new RectD(screenShade));
    }

    @Implementation
    protected static boolean getScreenShadeVisible(long handle, int version) {
        return page(handle).getScreenShadeVisible();
    }

    @Implementation
    protected static void setScreenShadeVisible(long handle, int version, boolean visible) {
        page(handle).setScreenShadeVisible(visible);
    }

    @Implementation
    protected static void setScreenShadeBrush(long handle, int version, SolidBrush brush) {
        page(handle).setScreenShadeBrush(brush);
    }

    @Implementation
    protected static SolidBrush getScreenShadeBrush(long handle, int version) {
        return page(handle).getScreenShadeBrush();
    }
}
