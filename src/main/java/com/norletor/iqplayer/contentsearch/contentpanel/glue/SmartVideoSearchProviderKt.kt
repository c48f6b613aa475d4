package com.norletor.iqplayer.contentsearch.contentpanel.glue

import android.net.Uri
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.ContentSearchResult
import com.norletor.iqplayer.contentsearch.contentpanel.domain.VideoData
import java.time.Duration

private fun VideoItem.toVideoData(): VideoData? {
    val videoId = contentUrl?.let(Uri::parse)?.let {
        // Host and path must match exactly, ignoring case, so other hosts such as m.youtube.com
        // yield null and the item is dropped.
        if (it.host.equals("www.youtube.com", ignoreCase = true) && it.path.equals("/watch", ignoreCase = true)) {
            it.getQueryParameter("v")
        } else null
    }

    if (videoId == null) {
        return null
    }

    val channelTitle = publisher?.getOrNull(0)?.name
    val videoTitle = name ?: ""
    val duration = duration?.toDuration()?.format() ?: ""
    val image = "https://i.ytimg.com/vi/$videoId/mqdefault.jpg"
    val imageLarge = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg"

    return VideoData(videoId, channelTitle, videoTitle, duration, image, imageLarge)
}

internal fun VideoSearchResponse.toContentSearchResult() =
    ContentSearchResult(value?.mapNotNull { it.toVideoData() } ?: emptyList())

/**
 * A missing or unparseable duration becomes null, and the caller shows an empty string.
 */
private fun String.toDuration() = try { Duration.parse(this) } catch (e: Throwable) { null }

private fun Duration.format(): String {
    val seconds = this.seconds
    // Example: PT1H2M5S is 3725 seconds, giving 1 hour, 3725 % 3600 / 60 = 2 minutes and 5
    // seconds, so the result is "01:02:05".
    return String.format("%02d:%02d:%02d", toHours(), seconds % 3600 / 60, seconds % 60)
}
