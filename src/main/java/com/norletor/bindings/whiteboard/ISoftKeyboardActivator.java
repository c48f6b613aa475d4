/*
 * The show call takes the caret position as a PointF in screen coordinates; the hide call takes
 * nothing.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

public interface ISoftKeyboardActivator {
    void showSoftKeyboard(PointF caretPosInScreenCoordinate);
    void hideSoftKeyboard();
}
