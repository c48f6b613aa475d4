/*
 * Declares a suspending call that builds an ImageResource preview from a thumbnail, a title and a
 * duration string.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.adapter.resource

import com.norletor.iqplayer.insertion.domain.ImageResource

interface VideoPreviewResourceProvider {
    suspend fun generateVideoPreview(
        thumbnail: String,
        title: String,
        duration: String
    ): ImageResource
}
