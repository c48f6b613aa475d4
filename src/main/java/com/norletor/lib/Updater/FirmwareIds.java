package com.norletor.lib.Updater;

/**
 * Firmware ids carry their class (board, display, touch, ...) in the bits above the low 16.
 */
public final class FirmwareIds {
    private FirmwareIds() {
    }

    public static int getClassType(int firmwareId) {
        return firmwareId >>> 16;
    }
}
