/*
 * Adapts an Android Bitmap to Image; isNull is true when no bitmap is held.
 */
package com.norletor.notebookplayer.classpanel.server.android

import android.graphics.Bitmap

import com.norletor.notebookplayer.classpanel.server.domain.Image

class AndroidBitmapImage(val bitmap: Bitmap?) : Image {
    override val isNull = bitmap == null;
}
