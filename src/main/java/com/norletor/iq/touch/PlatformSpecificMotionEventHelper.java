/*
 * Builds an iQToolIDData for one pointer of a MotionEvent from the board's extended pointer
 * properties. The helper is used through its single shared instance.
 */
package com.norletor.iq.touch;

import android.view.MotionEvent;

import com.norletor.boardtoolid.PointerProperties;

/**
 * Reads a pointer's tool identity from the board's extended pointer properties.
 */
public final class PlatformSpecificMotionEventHelper {
    private static final PlatformSpecificMotionEventHelper INSTANCE = new PlatformSpecificMotionEventHelper();

    private PlatformSpecificMotionEventHelper() {
    }

    public static PlatformSpecificMotionEventHelper instance() {
        return INSTANCE;
    }

    public iQToolIDData getToolIDData(MotionEvent motionEvent, int pointerIndex) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        motionEvent.getPointerProperties(pointerIndex, properties);
        // The board's PointerProperties is built from the platform's properties and supplies the
        // extended tool type and the preferred tool colour index.
        PointerProperties board = new PointerProperties(properties);
        // The pointer id comes from the platform properties and the first argument is
        // INVALID_VALUE. The remaining arguments are passed as 0, 0L or null.
        return new iQToolIDData(iQToolIDData.INVALID_VALUE, properties.id, 0, 0,
                board.getExtendedToolType().getValue(), board.getPreferredToolColorIndex().getValue(), 0L, null);
    }
}
