// A stand-in for the native wet ink renderer, which can't be had here: the interfaces the wet ink
// parts talk through. Nothing is drawn.
package com.norletor.bindings.inkingoverlay

import android.graphics.Bitmap
import android.graphics.RectF

object WetInkLeadingEdgeRenderer {
    /** Where the wet ink bitmap is and what part of it changed. */
    interface IBitmapProvider {
        fun onBeforeRender()
        fun onAfterRender()
        fun getBitmap(): Bitmap?
        fun getBitmapLeftScreenPosition(): Int
        fun getBitmapTopScreenPosition(): Int
        fun getLastDirtyRect(): RectF?
        fun getCurrentDirtyRect(): RectF?
        fun removeBitmapFromRendering(): Boolean
    }
}
