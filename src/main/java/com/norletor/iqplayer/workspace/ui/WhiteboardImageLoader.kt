/*
 * Loads a lesson image resource into an IImageLoadingResult by trying three sources in turn: an
 * animated GIF, a sampled static bitmap, and a bundled placeholder asset. The bitmaps end up as
 * pixels marked RGBA32, premultiplied and Y-flipped, and are recycled afterwards. A null maximum
 * texture width marks a preview load. Previews skip GIF decoding and scale the bitmap to the size
 * already stored in the result. Full loads instead report the decoded size through
 * setOverrideImageSize.
 */
package com.norletor.iqplayer.workspace.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas

import com.bumptech.glide.Glide
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.norletor.bindings.whiteboard.document.IImageLoadingResult
import com.norletor.bindings.whiteboard.document.ImageFrame
import com.norletor.bindings.whiteboard.document.ImageInterpolationMode
import com.norletor.bindings.whiteboard.document.ImageLoadingFormat
import com.norletor.bindings.whiteboard.document.PixelBuffer
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.lesson.domain.readBytes

import java.io.IOException
import java.nio.ByteBuffer
import java.util.Vector

import timber.log.Timber

internal class WhiteboardImageLoader(
    private val result: IImageLoadingResult,
    private val resource: LessonResource,
    private val resourceReader: ResourceReader,
    private val context: Context,
    private val maxTextureSizeWidth: Int?,
    private val maxTextureSizeHeight: Int?
) {
    // No max texture size means the image is loaded as a preview
    private val isPreview = maxTextureSizeWidth == null

    private val width: Int
        get() = result.imageSize.x.toInt()

    @Suppress("DuplicatedCode")
    private val height: Int
        get() = result.imageSize.y.toInt()

    /**
     * Each stage runs only if the previous one produced nothing. Bitmaps are recycled as soon as
     * setResult returns, so the result must be finished with them by then.
     */
    fun load() {
        val imageFrames = readImageFrames()
        if (imageFrames.isNotEmpty()) {
            setResult(imageFrames)

            imageFrames.forEach { frame -> frame.bitmap.recycle() }
            return
        }

        val bitmap = readBitmap()
        if (bitmap != null) {
            setResult(bitmap)
            bitmap.recycle()
        } else {
            Timber.e("Failed to read image into lesson. Attempting usage of unsupported image bitmap")
            val fallbackSmartImageBitmap = readUnsupportedImageToBitmap()
            if (fallbackSmartImageBitmap != null) {
                setResult(fallbackSmartImageBitmap)
                fallbackSmartImageBitmap.recycle()
            } else {
                Timber.e("Failed to display unsupported image")
            }
        }
    }

    /**
     * Returns frames only for a GIF with more than one frame. A single-frame GIF, or data the
     * decoder rejects with an exception, gives EMPTY_VECTOR, so load falls back to the sampled
     * static path.
     */
    private fun readImageFrames(): Vector<ImageFrame> {
        if (isPreview) return EMPTY_VECTOR

        return try {
            val glide = Glide.get(context.applicationContext)
            val bitmapPool = glide.bitmapPool
            val arrayPool = glide.arrayPool
            val bitmapProvider = GifBitmapProvider(bitmapPool, arrayPool)
            val bytes = resourceReader.readBytes(resource)

            val rawGifData = ByteBuffer.wrap(bytes.buffer)
            val header = GifHeaderParser().setData(rawGifData).parseHeader()
            val standardGifDecoder = StandardGifDecoder(bitmapProvider, header, rawGifData, 1)

            val frameCount = standardGifDecoder.frameCount
            if (frameCount == 1){
                Timber.d("Detected single frame GIF. Treating as image.")
                return EMPTY_VECTOR
            }

            // advance must come before nextFrame. Frames the decoder cannot produce are dropped by
            // mapNotNull. Each kept frame is copied to the result's size, so it no longer shares
            // the decoder's bitmap.
            Vector((1..frameCount).mapNotNull {
                standardGifDecoder.advance()
                val frame = standardGifDecoder.nextFrame?.let {
                    val imageFrameBitmap = copyWithSizeAndConfig(it, width, height, Bitmap.Config.ARGB_8888)
                    ImageFrame(imageFrameBitmap, standardGifDecoder.nextDelay)
                }

                frame
            })
        } catch (ex: Exception) {
            Timber.d("Did not decode as GIF. Treating as image.")
            EMPTY_VECTOR
        }
    }

    private fun readBitmap(): Bitmap? {
        return try {
            // This first pass reads only the dimensions, without allocating pixels, so the sample
            // size can be chosen before the full decode.
            val optionsJustDecodeBounds = BitmapFactory.Options()
            optionsJustDecodeBounds.inJustDecodeBounds = true

            resourceReader.openResource(resource).use { result ->
                BitmapFactory.decodeStream(result.stream, null, optionsJustDecodeBounds)
            }

            val sampleSize = calculateSampleSize(optionsJustDecodeBounds.outWidth, optionsJustDecodeBounds.outHeight)
            val options = BitmapFactory.Options()
            options.inSampleSize = sampleSize
            options.inMutable = true
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            val sourceBitmap = resourceReader.openResource(resource).use { result ->
                BitmapFactory.decodeStream(result.stream, null, options)
            }

            // The bitmap is forced to outWidth / sampleSize, so a 5000x3000 image with sample size
            // 4 becomes 1250x750. Previews are scaled to the result's own size instead.
            val destinationBitmap = sourceBitmap?.fixSizeAndConfig(
                if (isPreview) width else optionsJustDecodeBounds.outWidth / sampleSize,
                if (isPreview) height else optionsJustDecodeBounds.outHeight / sampleSize,
                Bitmap.Config.ARGB_8888
            )

            // fixSizeAndConfig returns the same object when nothing changes, so only a replaced
            // source is recycled.
            if (destinationBitmap != sourceBitmap) sourceBitmap?.recycle()

            if (destinationBitmap != null && !isPreview) result
                .setMinificationFilter(ImageInterpolationMode.BiCubic)
                .setOverrideImageSize(destinationBitmap.width, destinationBitmap.height)

            destinationBitmap
        } catch (ex: IOException) {
            Timber.e("Failed to load image: ${ex.message}")
            null
        }
    }

    /**
     * Doubles the sample size until both sampled dimensions fit. Without a max texture size, the
     * limit is twice the result's size. Example: 5000x3000 against 2048x2048 fails at 1 and 2
     * (2500), then stops at 4 (1250x750).
     */
    private fun calculateSampleSize(actualWidth: Int, actualHeight: Int): Int {
        val targetWidthMax = maxTextureSizeWidth ?: width * 2
        val targetHeightMax = maxTextureSizeHeight ?: height * 2

        var sampleSize = 1
        while (true) {
            if ((actualWidth / sampleSize <= targetWidthMax) && (actualHeight / sampleSize <= targetHeightMax)) {
                break
            }

            sampleSize *= 2
        }
        return sampleSize
    }

    private fun Bitmap.fixSizeAndConfig(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return if (this.width == width && this.height == height && this.config == config) {
            this
        } else {
            copyWithSizeAndConfig(this, width, height, config)
        }
    }

    /**
     * With a matching config the source is scaled. Otherwise it is drawn unscaled at the top-left
     * of a new bitmap of the requested size.
     */
    private fun copyWithSizeAndConfig(source: Bitmap, width: Int, height: Int, config: Bitmap.Config): Bitmap {
        val destination = if (source.config == config) {
            Bitmap.createScaledBitmap(source, width, height, true)
        } else {
            Bitmap.createBitmap(width, height, config).apply {
                Canvas(this).drawBitmap(source, 0f, 0f, null)
            }
        }

        // createScaledBitmap can return the source itself. The copy ensures the caller always gets
        // a distinct bitmap it may keep after the source is recycled.
        return if (destination != source) destination else source.copy(config, true)
    }

    private fun setResult(imageFrames: Vector<ImageFrame>) {
        // A single frame is sent as a plain pixel buffer, not as a frame list.
        if (imageFrames.size == 1){
            val bitmap = imageFrames.firstElement().bitmap
            setResult(bitmap)
            return
        }

        result
            .setTransparency(true)
            .setPremultipliedAlpha(true)
            .setFormat(ImageLoadingFormat.RGBA32)
            .setFlipYAxis(true)
            .setFrames(imageFrames)
    }

    private fun setResult(bitmap: Bitmap) {
        // copyPixelsToBuffer fills the buffer from its start in the bitmap's own config. For
        // ARGB_8888 that is byte order R, G, B, A, which matches RGBA32.
        val pixelBuffer = PixelBuffer(bitmap.allocationByteCount)
        bitmap.copyPixelsToBuffer(pixelBuffer.byteBuffer)

        result
            .setTransparency(bitmap.hasAlpha())
            .setPremultipliedAlpha(true)
            .setFormat(ImageLoadingFormat.RGBA32)
            .setFlipYAxis(true)
            .setPixels(pixelBuffer)
    }

    /**
     * Loads the bundled placeholder used when the resource cannot be decoded, and sets the
     * result's override size to the placeholder's dimensions.
     */
    private fun readUnsupportedImageToBitmap(): Bitmap? {
        return try {
            context.assets.open("prepared_page_content/unsupported_image@2x.png").use { stream ->
                val unsupportedImageBitmap = BitmapFactory.decodeStream(stream)
                val copiedBitmap = unsupportedImageBitmap.copy(unsupportedImageBitmap.config, true)

                result
                    .setMinificationFilter(ImageInterpolationMode.BiCubic)
                    .setOverrideImageSize(
                        unsupportedImageBitmap.width,
                        unsupportedImageBitmap.height
                    )

                unsupportedImageBitmap
            }
        } catch (ex: IOException) {
            null
        }
    }
}
