/*
 * Single-method contract that maps one SimplePoint to another.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimplePoint

interface HtmlTransformer {
    fun transform(original: SimplePoint): SimplePoint
}
