/*
 * Computes the activity window's rectangle in pixels, taking one of two paths depending on the
 * platform level.
 */
package com.norletor.iqplayer.workspace.interactor

import android.graphics.Rect
import android.os.Build

import androidx.appcompat.app.AppCompatActivity

import com.norletor.iqplayer.util.android.toPixels

/**
 * Fetches bounds of device's window.
 */
class WindowBoundsInteractor(private val activity: AppCompatActivity) {

    /**
     * @return Full bounds of window. This function does not return currently visible part of the window.
     */
    @Suppress("ObsoleteSdkInt")
    fun calculateBounds(): Rect =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From R on, starts from the current window metrics. Outside multi-window mode, the
            // horizontal span is replaced by the window's x and width. For example, x 100 and
            // width 800 give left 100 and right 900.
            activity.windowManager.currentWindowMetrics.bounds.apply {
                if (!activity.isInMultiWindowMode) {
                    val attr = activity.window.attributes
                    left = attr.x
                    right = left + attr.width
                }
            }
        } else {
            // Below R, the rectangle starts at the origin and takes the screen size in dp through
            // toPixels, less the window's x and y offsets.
            val attr = activity.window.attributes
            val configuration = activity.resources.configuration
            Rect(0,
                 0,
                 configuration.screenWidthDp.toPixels().toInt() - attr.x,
                 configuration.screenHeightDp.toPixels().toInt() - attr.y)
        }
}
