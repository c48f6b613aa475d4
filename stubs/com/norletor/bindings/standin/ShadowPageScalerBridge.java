// A stand-in for the native whiteboard engine, which can't be had here: scales a page's annotations
// so that together they fit the new bounds, keeping their proportions, and places them at its corner.
package com.norletor.bindings.standin;

import com.norletor.bindings.smartgraphictypes.RectD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.UUID;

@Implements(className = "com.norletor.bindings.whiteboard.document.PageScalerBridge", isInAndroidSdk = false)
public class ShadowPageScalerBridge {
    /** scaleMode is the ordinal of ScaleMode: 0 always, 1 only down, 2 only up. */
    @Implementation
    protected static void scaleContent(long h, long msb, long lsb, float left, float top, float width, float height,
                                       int scaleMode, boolean addToUndoRedoStack) {
        DocumentStandIn document = Handles.INSTANCE.get(h);
        UUID pageId = new UUID(msb, lsb);
        document.change(addToUndoRedoStack, data -> {
            List<AnnotationData> records = data.pageAnnotations(pageId);
            if (records.isEmpty()) return null;
            RectD box = new RectD();
            for (AnnotationData a : records) box.union(a.bounds());
            double s = Math.min(width / box.width(), height / box.height());
            if ((scaleMode == 1 && s >= 1) || (scaleMode == 2 && s <= 1) || Double.isInfinite(s) || Double.isNaN(s)) s = 1;
            for (AnnotationData a : records) {
                a.scaleAbout(box.left, box.top, s);
                a.translate(left - box.left, top - box.top);
            }
            return null;
        });
    }

    @Implementation
    protected static void freeNativeHandle(long h) {}
}
