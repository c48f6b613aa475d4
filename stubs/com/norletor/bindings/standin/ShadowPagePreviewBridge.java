// A stand-in for the native whiteboard engine, which can't be had here: a page preview is a plain
// surface in the page's background colour (its own solid brush, else its style's, else white).
package com.norletor.bindings.standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.SolidBrush;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(className = "com.norletor.bindings.whiteboard.PagePreviewBridge", isInAndroidSdk = false)
public class ShadowPagePreviewBridge {
    private static long draw(long documentHandle, long msb, long lsb, long bitmapHandle) {
        DocumentStandIn document = Handles.INSTANCE.get(documentHandle);
        PageData page = document.getData().getPages().get(new UUID(msb, lsb));
        Bitmap bitmap = Handles.INSTANCE.get(bitmapHandle);
        if (page == null) return Handles.INSTANCE.add(Boolean.FALSE);
        Brush brush = page.getBackground();
        if (brush == null) {
            PageStyleData style = document.getData().getStyles().get(page.getStyleId());
            brush = style == null ? null : style.getBackground();
        }
        bitmap.eraseColor(brush instanceof SolidBrush ? ((SolidBrush) brush).getColor() : Color.WHITE);
        return Handles.INSTANCE.add(Boolean.TRUE);
    }

    @Implementation
    protected static long generateCanvasImage1(long h, long msb, long lsb, long bitmapHandle) {
        return draw(h, msb, lsb, bitmapHandle);
    }

    @Implementation
    protected static long generateCanvasImage2(long h, long msb, long lsb, float top, float left, float bottom, float right, long bitmapHandle) {
        return draw(h, msb, lsb, bitmapHandle);
    }

    @Implementation
    protected static long generateCanvasImage3(long h, long msb, long lsb, float top, float left, float bottom, float right, boolean zoomIntoFit, long bitmapHandle) {
        return draw(h, msb, lsb, bitmapHandle);
    }

    @Implementation
    protected static void freeNativeHandle(long h) {}
}
