/*
 * Kotlin extension helpers that turn numbers into pixels, resolve resource ids through a Context,
 * and copy a bundled asset onto disk.
 */
package com.norletor.iqplayer.util.android

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Converts dp to px with the system display metrics rather than a Context's; for example, 16 at
 * density 2.0 gives 32f.
 */
fun Number.toPixels() =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        toFloat(),
        Resources.getSystem().displayMetrics
    )

fun @receiver:StringRes Int.fromStringRes(context: Context): String = context.getString(this)

fun @receiver:DimenRes Int.fromDimenRes(context: Context) =
    context.resources.getDimension(this)

fun @receiver:ColorRes Int.fromColorRes(context: Context) =
    ContextCompat.getColor(context, this)

fun @receiver:DrawableRes
/**
 * The non-null assertion turns a missing drawable into a NullPointerException instead of returning
 * a nullable result.
 */
Int.fromDrawableRes(context: Context): Drawable = ContextCompat.getDrawable(context, this)!!

@Throws(IOException::class)
fun Context.writeAssetToFile(assetPath: String, filePath: String) {
    val file = File(filePath)
    // The asset is opened first, so a missing asset throws IOException before any directory or
    // file is created.
    assets.open(assetPath).use { input ->
        file.parentFile.mkdirs()
        // createNewFile does nothing for an existing file; FileOutputStream then truncates it, so
        // old content is replaced.
        file.createNewFile()
        FileOutputStream(file).use { output ->
            input.copyTo(output)
        }
    }
}
