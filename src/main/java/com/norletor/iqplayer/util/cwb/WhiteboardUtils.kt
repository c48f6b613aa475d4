/*
 * Builds whiteboards for the app that run their work at once on the calling thread and carry hatch
 * brush patterns cut from one master drawable.
 */
package com.norletor.iqplayer.util.cwb

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.bindings.whiteboard.WhiteboardFactory
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.R

fun addHatchPatternsToWhiteboard(applicationContext: Context, whiteboard: IWhiteboard) {
    val document = whiteboard.document

    // Load the master pattern at its native size, without density scaling.
    val options = BitmapFactory.Options()
    options.inScaled = false

    val master = BitmapFactory.decodeResource(applicationContext.resources, R.drawable.cwb_hatch_master_pattern, options)
    // If the drawable fails to decode, no patterns are added and nothing is reported.
    if (master != null) {
        // The master is cut into 8 columns by 7 rows of 64-pixel tiles, and the 56 patterns are
        // added row by row from the top left; a master smaller than 512 by 448 pixels makes
        // createBitmap throw.
        for (y in 0 until (448 / 64)) {
            for (x in 0 until (512 / 64)) {
                val brushImage = Bitmap.createBitmap(master, x * 64, y * 64, 64, 64)
                document.addBrushPattern(brushImage)
            }
        }
    }
}

/**
 * The settings every whiteboard of the app starts with: the hatch brush patterns.
 */
private fun IWhiteboard.configureDefaultSettings(context: ApplicationContext): IWhiteboard = apply {
    addHatchPatternsToWhiteboard(context, this)
}

fun createSynchronousWhiteboard(context: ApplicationContext): IWhiteboard {
    return WhiteboardFactory.createWhiteboardWithCustomMethodRunner { runnable -> runnable.run() }.configureDefaultSettings(context)
}
