// A stand-in for the native whiteboard engine, which can't be had here: answers the native methods of
// CwbPageStyleRecordHandleKt from the records the stand-in keeps in memory.
package com.norletor.bindings.standin;

import com.norletor.bindings.cwbdocument.Brush;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandleKt", isInAndroidSdk = false)
public class ShadowCwbPageStyleRecordHandleKt {
    @Implementation
    protected static long create(int version) {
        return Handles.INSTANCE.add(new PageStyleData(version));
    }

    @Implementation
    protected static Brush getBackground(long handle, int version) {
        Brush brush = Handles.INSTANCE.<PageStyleData>get(handle).getBackground();
        return brush == null ? null : brush.makeCopy();
    }

    @Implementation
    protected static void setBackground(long handle, int version, Brush brush) {
        Handles.INSTANCE.<PageStyleData>get(handle).setBackground(brush == null ? null : brush.makeCopy());
    }
}
