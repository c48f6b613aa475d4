package com.norletor.iqplayer.contentsearch.contentpanel.glue

import android.net.Uri

import com.norletor.iqplayer.contentsearch.contentpanel.adapter.ContentSearchResult
import com.norletor.iqplayer.contentsearch.contentpanel.domain.VideoData

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.threeten.bp.Duration

private const val DEFAULT_COUNT = 105
private const val DEFAULT_LANGUAGE = "en"
private const val DEFAULT_OFFSET = 0
private const val DEFAULT_SAFE_SEARCH_MODE = "Strict"
private const val SEARCH_PREFIX = "YouTube"
private const val SUBSCRIPTION_KEY = "YOUR_SUBSCRIPTION_KEY"

private val httpClient = OkHttpClient.Builder()
    .addNetworkInterceptor {
        val requestBuilder = it.request().newBuilder()
        // A network interceptor runs for each request that goes over the network, so redirected
        // requests also carry this header.
        requestBuilder.addHeader("Ocp-Apim-Subscription-Key", SUBSCRIPTION_KEY)
        it.proceed(requestBuilder.build())
    }
    .addInterceptor(HttpLoggingInterceptor().apply {
        // BASIC logs only request and response lines, not headers or bodies.
        level = HttpLoggingInterceptor.Level.BASIC
    })
    .build()

private fun BingVideoSearchResult.toContentSearchResult() =
    ContentSearchResult(value.mapNotNull { it.toVideoData() })

private fun BingVideoData.toVideoData(): VideoData? {
    val uri = Uri.parse(contentUrl)
    val videoId = uri.getQueryParameter("v").takeIf {
        uri.host.equals("www.youtube.com", ignoreCase = true) &&
        uri.path.equals("/watch", ignoreCase = true)
    }

    val duration = toDuration(this.duration)?.format() ?: ""

    return videoId?.let {
        VideoData(
            id = it,
            publisher = publisher.getOrNull(0)?.name,
            title = name,
            duration = duration,
            thumbnailUrl = "https://i.ytimg.com/vi/$it/mqdefault.jpg",
            image = "https://i.ytimg.com/vi/$it/hqdefault.jpg",
        )
    }
}

/**
 * runCatching turns a null or malformed value into null instead of an exception.
 */
private fun toDuration(value: String?) = kotlin.runCatching { Duration.parse(value) }.getOrNull()

/**
 * For example, PT1H2M3S is 3723 seconds: 1 hour, 3723 % 3600 / 60 = 2 minutes and 3723 % 60 = 3
 * seconds, which gives "01:02:03". Hours are not wrapped, so 25 hours prints as "25".
 */
private fun Duration.format() = String.format(
    "%02d:%02d:%02d",
    toHours(),
    seconds % 3600 / 60,
    seconds % 60
)
