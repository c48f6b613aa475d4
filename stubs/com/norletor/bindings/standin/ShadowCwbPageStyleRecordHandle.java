// A stand-in for the native whiteboard engine, which can't be had here: answers the native methods of
// CwbPageStyleRecordHandle from the style records the stand-in keeps in memory.
package com.norletor.bindings.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(className = "com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandle", isInAndroidSdk = false)
public class ShadowCwbPageStyleRecordHandle {
    private static PageStyleData style(long handle) {
        return Handles.INSTANCE.get(handle);
    }

    @Implementation
    protected long clone(long handle, int version) {
        return Handles.INSTANCE.add(style(handle).copy());
    }

    /** Destroying 0, a released handle, does nothing. */
    @Implementation
    protected void destroy(long handle, int version) {
        Handles.INSTANCE.remove(handle);
    }

    @Implementation
    protected UUID getId(long handle, int version) {
        return style(handle).getId();
    }

    @Implementation
    protected void setId(long handle, int version, UUID id) {
        style(handle).setId(id);
    }
}
