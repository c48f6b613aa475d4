/*
 * Declares a suspending lookup that resolves a content URL to an ImageResource.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.adapter.resource

import com.norletor.iqplayer.insertion.domain.ImageResource

interface ImageResourceProvider {
    suspend fun getImageResource(contentUrl: String): ImageResource
}
