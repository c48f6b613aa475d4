/*
 * Returns tool ID data for one pointer of a MotionEvent: a default iQToolIDData on emulators, and
 * otherwise the result from PlatformSpecificMotionEventHelper.
 */
package com.norletor.iq.touch;

import android.os.Build;
import android.view.MotionEvent;

public class MotionEventHelper{
    /**
     * Evaluated once when the class loads, from the build properties that isEmulator checks; every
     * getToolIDData call reuses this result.
     */
    private static final boolean _isEmulator = isEmulator();
    private static final String SDK = "sdk";
    private static final String GOLDFISH = "goldfish";
    private static final String RANCHU = "ranchu";
    
    private static boolean isEmulator() {
        return Build.PRODUCT.contains(SDK)
                || Build.HARDWARE.contains(GOLDFISH)
                || Build.HARDWARE.contains(RANCHU);
    }

    public static iQToolIDData getToolIDData(MotionEvent motionEvent, int pointerIndex) {
        if (_isEmulator) {
            return new iQToolIDData();
        }
        return PlatformSpecificMotionEventHelper.instance().getToolIDData(motionEvent, pointerIndex);
    }
}
