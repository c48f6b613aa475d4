/*
 * Page update carrying the page's new canvas as a SimpleRect.
 */
package com.norletor.iqplayer.lpp3.node

import com.norletor.iqplayer.util.math.SimpleRect

class Lpp3SerializationCanvasChanged(val pageCanvas: SimpleRect) : Lpp3SerializationPageUpdate()
