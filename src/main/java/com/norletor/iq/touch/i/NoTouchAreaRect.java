package com.norletor.iq.touch.i;

import android.graphics.Rect;

/**
 * A screen area where the touch service ignores touches, as the service sends it.
 */
public class NoTouchAreaRect {
    public int id;
    public Rect rect;
}
