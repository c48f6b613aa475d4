/*
 * Page update carrying the page's new canvas rectangle.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.util.math.SimpleRect

data class Lpp3CanvasChanged(val canvas: SimpleRect) : Lpp3PageUpdate()
