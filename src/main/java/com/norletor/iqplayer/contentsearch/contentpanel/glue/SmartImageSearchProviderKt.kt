/*
 * Converts an image search response into the panel's result type and drops items it cannot use. An
 * item needs every URL, format and dimension field, and it must not be WebP.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.glue

import com.norletor.iqplayer.contentsearch.contentpanel.adapter.ContentSearchResult
import com.norletor.iqplayer.contentsearch.contentpanel.domain.ImageData
import com.norletor.iqplayer.util.math.SimplePoint

/**
 * A null item list gives an empty result.
 */
internal fun com.norletor.iqplayer.contentsearch.contentpanel.glue.ImageSearchResponse.toContentSearchResult(): ContentSearchResult<ImageData> =
    ContentSearchResult(value?.mapNotNull { it.toImageDataOrNull() } ?: listOf())

private fun com.norletor.iqplayer.contentsearch.contentpanel.glue.ImageItem.toImageDataOrNull(): ImageData? {
    val smartImageSearchUrl= contentUrl ?: return null
    val encodingType = encodingFormat ?: return null
    val googleImageSearchUrl = largeThumbnailUrl ?: return null
    val googleThumbnail = largeThumbnail ?: return null
    val googleThumbnailWidth = googleThumbnail.width ?: return null
    val googleThumbnailHeight = googleThumbnail.height ?: return null
    val smartImageSearchWidth = width ?: return null
    val smartImageSearchHeight = height ?: return null

    // Both checks ignore case, so a URL ending in ".WEBP" or a format of "WebP" is also rejected.
    if (smartImageSearchUrl.endsWith(".webp", ignoreCase = true)) {
        return null
    }
    if (encodingType.equals("webp", ignoreCase = true)) {
        return null
    }


    // The MIME type puts "image/" before the format, so "jpeg" gives "image/jpeg".
    return ImageData(
        thumbnailUrl = googleImageSearchUrl,
        thumbnailSize = SimplePoint(googleThumbnailWidth.toDouble(), googleThumbnailHeight.toDouble()),
        contentMimeType = "image/$encodingType",
        contentUrl = smartImageSearchUrl,
        contentSize = SimplePoint(smartImageSearchWidth.toDouble(), smartImageSearchHeight.toDouble()),
    )
}
