/*
 * Renders a placeholder image for an unsupported annotation and returns it as PNG bytes. It
 * stretches a background drawable over a bitmap of the requested size and draws a warning icon in
 * the bottom-right corner. Callers construct it with a context and the size info, then invoke it.
 */
package com.norletor.iqplayer.preview.glue

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.norletor.iqplayer.R
import com.norletor.iqplayer.preview.domain.UnsupportedAnnotationPlaceholderInfo
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UnsupportedAnnotationPlaceholderBitmapGeneration(
    private val context: Context,
    private val unsupportedAnnotationPlaceholderInfo: UnsupportedAnnotationPlaceholderInfo
) {
    companion object {

        private const val warningPadding = 10
        private const val warningSize = 32
    }

    suspend operator fun invoke(): ByteArray {
        // Drawing runs on the main dispatcher, and the caller resumes on its own context with the
        // bytes.
        return withContext(Dispatchers.Main){
            // Bitmap.createBitmap throws if either dimension is zero or negative.
            val bitmap = Bitmap.createBitmap(
                unsupportedAnnotationPlaceholderInfo.placeholderWidth,
                unsupportedAnnotationPlaceholderInfo.placeholderHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)

            val placeholder =
                ContextCompat.getDrawable(context, R.drawable.workspace_unsupported_placeholder)!!
            placeholder.setBounds(0, 0, canvas.width, canvas.height)
            placeholder.draw(canvas)

            // Warning icon sits in the bottom-right corner
            val warning =
                ContextCompat.getDrawable(context, R.drawable.workspace_unsupported_warning_icon)!!
            // On a 200x100 canvas the icon spans 158 to 190 across and 58 to 90 down: a 32-pixel
            // square, 10 pixels in from the right and bottom edges.
            warning.setBounds(
                canvas.width - warningSize - warningPadding,
                canvas.height - warningSize - warningPadding,
                canvas.width - warningPadding,
                canvas.height - warningPadding
            )
            warning.draw(canvas)
            convertToByteArray(bitmap)
        }
    }

    private fun convertToByteArray(bitmap: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        return outputStream.toByteArray()
    }
}
