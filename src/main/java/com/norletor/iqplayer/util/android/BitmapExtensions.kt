/*
 * Extension helpers that draw onto bitmaps, convert between bitmaps, drawables and encoded bytes,
 * and measure encoded images.
 */
package com.norletor.iqplayer.util.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.ByteArrayOutputStream

/**
 * Draws the resource at its intrinsic size, centred on this bitmap, which must be mutable for the
 * Canvas; for example, a 24x24 icon on a 100x100 bitmap is translated to (38, 38). It returns the
 * same bitmap it drew on.
 */
fun Bitmap.drawOverlayResource(context: Context, resource: Int): Bitmap {
    val canvas = Canvas(this)
    val drawable = resource.fromDrawableRes(context)
    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    canvas.translate(canvas.width / 2f - drawable.intrinsicWidth / 2f, canvas.height / 2f - drawable.intrinsicHeight / 2f)
    drawable.draw(canvas)

    return this
}

fun Drawable.toBitmap(): Bitmap {
    if (this is BitmapDrawable) {
        // The drawable's own bitmap is returned as is, not copied.
        this.bitmap?.let { return it }
    }

    val bitmap =
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        } else {
            // Drawables without an intrinsic size, such as plain colour fills, get a 1x1 bitmap
            // holding one pixel of their content.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

    val canvas = Canvas(bitmap!!)
    this.setBounds(Rect(0, 0, canvas.width, canvas.height))
    this.draw(canvas)

    return bitmap
}

fun ByteArray.toBitmap(): Bitmap {
    val options = BitmapFactory.Options()
    // inMutable lets the decoded bitmap be drawn on, for example by drawOverlayResource.
    options.inMutable = true
    return BitmapFactory.decodeByteArray(this, 0, this.size, options)
}

fun ByteArray.toBitmapSizeOrNull(): Point? {
    // Only the header is read; when the bytes can't be decoded the out sizes stay non-positive,
    // which the check below turns into null.
    val opt = BitmapFactory.Options().apply { this.inJustDecodeBounds = true }
    BitmapFactory.decodeByteArray(this, 0, this.size, opt)
    val point = Point(opt.outWidth, opt.outHeight)

    return if (opt.outWidth > 0 && opt.outHeight > 0) {
        point
    } else {
        null
    }
}

fun Bitmap.toByteArray(compressFormat: Bitmap.CompressFormat) =
    ByteArrayOutputStream().use {
        // Quality 100 is used for lossy formats; lossless formats such as PNG ignore it.
        this.compress(compressFormat, 100, it)
        it.toByteArray()
    }
