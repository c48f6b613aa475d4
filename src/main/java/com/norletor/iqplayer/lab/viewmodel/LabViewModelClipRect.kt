/*
 * Yields the rect map only for a non-null UUID. A null UUID or a null map gives an empty map.
 */
package com.norletor.iqplayer.lab.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

private suspend fun UUID?.clipRectOrEmpty(rect: Map<String, SimpleRect>?): Map<String, SimpleRect> = if (this == null) emptyMap() else rect ?: emptyMap()
