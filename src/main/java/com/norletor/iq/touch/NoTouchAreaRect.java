package com.norletor.iq.touch;

import android.graphics.Rect;

/**
 * A screen area where the board ignores touches.
 */
public class NoTouchAreaRect {
    public int mId;
    public Rect mRect;

    public NoTouchAreaRect(com.norletor.iq.touch.i.NoTouchAreaRect area) {
        mId = area.id;
        mRect = area.rect == null ? null : new Rect(area.rect);
    }
}
