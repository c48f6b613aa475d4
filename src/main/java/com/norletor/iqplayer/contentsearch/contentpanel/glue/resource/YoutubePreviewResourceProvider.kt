/*
 * Turns a video thumbnail into a PNG preview with a play-button overlay and a caption strip along
 * the bottom. The thumbnail bytes are read and decoded to a bitmap. The button, a filled strip,
 * the duration and the title are then drawn onto it in that order, so the text lands on top of the
 * strip. The result is encoded as PNG before the bitmap is recycled.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.glue.resource

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import androidx.annotation.DrawableRes
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.R
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.resource.VideoPreviewResourceProvider
import com.norletor.iqplayer.insertion.domain.ImageResource
import com.norletor.iqplayer.lesson.domain.BingThumbnailLessonResource
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.lesson.domain.readBytes
import com.norletor.iqplayer.util.android.drawOverlayResource
import com.norletor.iqplayer.util.android.toBitmap
import com.norletor.iqplayer.util.android.toByteArray

class YoutubePreviewResourceProvider(
    private val applicationContext: ApplicationContext,
    private val resourceReader: ResourceReader
) : VideoPreviewResourceProvider {

    private val playButtonImage = R.drawable.web_media_search_video_play_overlay_button

    override suspend fun generateVideoPreview(
        thumbnail: String,
        title: String,
        duration: String
    ): ImageResource {
        // Suspends while the resource reader loads the whole thumbnail into memory.
        val buffer = resourceReader.readBytes(BingThumbnailLessonResource(thumbnail)).buffer
        val textPaint = TextPaint().apply {
            textSize = 14f
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
            color = Color.parseColor("#b3000102")
        }

        val backgroundPaint = Paint().apply {
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
            color = Color.parseColor("#ccffffff")
        }

        // 8px of padding above and below the text line.
        val heightFactor = 2 * 8f
        // Ascent is negative, so this gives one line's height plus the padding; for example,
        // ascent -13 and descent 4 give 17 + 16 = 33.
        val backgroundHeight = textPaint.descent() - textPaint.ascent() + heightFactor

        val bitmap = buffer.toBitmap()
        val horizontalPadding = 3 * 8f
        // The title starts at x=24 and the duration ends 8px from the right edge. For a 320px
        // bitmap with 30px of duration text, the title gets 320 - 24 - 16 - 30 = 250px, leaving an
        // 8px gap before the duration.
        val drawableWidth = bitmap.width - horizontalPadding - 2 * 8f - textPaint.measureText(duration)

        // The strip must come before both texts or it would paint over them.
        drawButton(bitmap, playButtonImage)
        drawBackground(bitmap, backgroundHeight, backgroundPaint)
        drawDuration(bitmap, duration, textPaint)
        drawTitle(bitmap, title, textPaint, drawableWidth.toInt())

        // Encoding has to finish before recycle() below frees the pixels.
        val resource = ImageResource(
            bitmap.width,
            bitmap.height,
            BytesLessonResource("image/png", bitmap.toByteArray(Bitmap.CompressFormat.PNG))
        )
        bitmap.recycle()

        return resource
    }

    private fun drawBackground(source: Bitmap, height: Float, paint: Paint): Bitmap {
        Canvas(source).run {
            // Inside run, height and width are the canvas's own, so the strip spans the full width
            // and rises `height` pixels from the bottom.
            drawRect(0f, this.height - height, this.width.toFloat(), this.height.toFloat(), paint)
            return source
        }
    }

    private fun drawTitle(source: Bitmap, title: String, textPaint: TextPaint, width: Int): Bitmap {
        val ellipsisText = title
        // The title is kept to one line and cut with an ellipsis at the end once it passes the
        // given width.
        val staticLayout = StaticLayout.Builder.obtain(ellipsisText, 0, ellipsisText.length, textPaint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setMaxLines(1)
            .setEllipsizedWidth(width)
            .setEllipsize(TextUtils.TruncateAt.END)
            .setIncludePad(true)
            .build()

        Canvas(source).run {
            save()
            // Places the layout 24px from the left, with its bottom 8px above the bitmap's bottom
            // edge.
            translate((3 * 8).toFloat(), height - staticLayout.height - 8f)
            staticLayout.draw(this, null, textPaint, 0)
            restore()
            return source
        }
    }

    private fun drawDuration(source: Bitmap, duration: String, textPaint: TextPaint): Bitmap {
        // The layout width matches the measured text, so the text fits on one line.
        val durationTextWidth = textPaint.measureText(duration).toInt()
        val staticLayout = StaticLayout(
            duration,
            0,
            duration.length,
            textPaint,
            durationTextWidth,
            Layout.Alignment.ALIGN_CENTER,
            1f,
            1f,
            true,
            TextUtils.TruncateAt.END,
            durationTextWidth
        )

        Canvas(source).run {
            save()
            // Anchors the duration 8px in from the right and bottom edges.
            translate(width - staticLayout.width - 8f, height - staticLayout.height - 8f)
            staticLayout.draw(this, null, textPaint, 0)
            restore()
            return source
        }
    }

    private fun drawButton(
        source: Bitmap,
        @DrawableRes playButtonImage: Int
    ): Bitmap =
        source.drawOverlayResource(applicationContext, playButtonImage)

    companion object {
        private const val THREE_DOTS = "…"
    }
}
