package com.norletor.bindings.whiteboard.document

import android.graphics.Bitmap
import java.nio.ByteBuffer

enum class ImageInterpolationMode { Default, Nearest, Linear, BiCubic }

enum class ImageLoadingFormat { RGBA32, BGRA32 }

/** One frame of an animated image and how long it shows, in milliseconds. */
class ImageFrame(val bitmap: Bitmap, val delay: Int)

/** Pixel bytes for the document, in a direct buffer of the given size. */
class PixelBuffer(size: Int) {
    val byteBuffer: ByteBuffer = ByteBuffer.allocateDirect(size)
}

enum class ScaleMode { ALWAYS_SCALE, ONLY_SCALE_DOWN, ONLY_SCALE_UP }
