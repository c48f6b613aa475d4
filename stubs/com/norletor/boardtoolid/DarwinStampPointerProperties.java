// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here.
// The stamp data of a block tool; a plain Android pointer carries none, so every field reads 0.
package com.norletor.boardtoolid;

import android.view.MotionEvent;

public class DarwinStampPointerProperties extends PointerProperties {
    public DarwinStampPointerProperties(MotionEvent.PointerProperties properties) {
        super(properties);
    }

    public int getToolVendorId() {
        return 0;
    }

    public int getToolProductId() {
        return 0;
    }

    public int getModelId() {
        return PreferredToolColorIndex.Unknown.getValue();
    }

    public long getToolSerialNumber() {
        return 0L;
    }
}
