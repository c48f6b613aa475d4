/*
 * Width and height known up front, with a suspend call yielding the image.
 */
package com.norletor.iqplayer.insertion.domain

data class DeferredImageResource(
    val width: Int,
    val height: Int,
    val fetchResource: suspend () -> ImageResource,
)
