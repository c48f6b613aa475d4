package com.norletor.iqplayer.contentsearch.contentpanel.glue

import android.app.Application
import com.norletor.iqplayer.analytics.adapter.AnalyticsImpl
import com.norletor.iqplayer.analytics.glue.NullTracker
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.resource.VideoPreviewResourceProvider
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.VideoSearchItemInteractor
import com.norletor.iqplayer.insertion.adapter.ContentInserterAdapter
import com.norletor.iqplayer.insertion.domain.ImageResource
import com.norletor.iqplayer.insertion.glue.CwbAnnotationProvider
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo
import com.norletor.iqplayer.navigation.TestLesson
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.youtube.domain.VideoPlayback
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import com.norletor.iqplayer.util.json.moshiReflection
import com.norletor.searchserver.ContentSearchServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

// The web search of the content panel (#26, #27) against the search replacement, reached at the
// providers' own https host (the test run maps it to this machine and trusts its certificate).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContentSearchTest {
    private fun retrofit(host: String) = Retrofit.Builder()
        .baseUrl("https://$host/")
        .addConverterFactory(MoshiConverterFactory.create(moshiReflection))
        .build()

    @Before
    fun setUp() {
        ContentSearchServer.start()
    }

    @Test
    fun anImageSearchReturnsTheImagesThatMatchItsWords() = runBlocking {
        val api = retrofit("search.norletor-prod.com").create(SmartImageSearchApi::class.java)

        val images = api.search("token", "Apple", "US", "en").toContentSearchResult().data

        assertEquals(listOf("red-apple.png", "apple-tree.png"), images.map { it.contentUrl.substringAfterLast('/') })
        assertEquals(listOf("image/png", "image/png"), images.map { it.contentMimeType })
        assertEquals(48.0, images[1].contentSize.x, 0.0)
        assertEquals(0, api.search("token", "apple whale", "US", "en").toContentSearchResult().data.size)
    }

    @Test
    fun aVideoSearchGivesYouTubeVideosWithTheirChannelAndDuration() = runBlocking {
        val api = retrofit("search.vendor-prod.example").create(SmartVideoSearchApi::class.java)

        val videos = api.search("token", "ocean", "US", "en").toContentSearchResult().data

        assertEquals(listOf("whaleBreath"), videos.map { it.id })
        assertEquals("Ocean Lab", videos[0].publisher)
        // Hours are not wrapped: PT1H2M5S is 01:02:05.
        assertEquals("01:02:05", videos[0].duration)
        assertEquals("https://i.ytimg.com/vi/whaleBreath/mqdefault.jpg", videos[0].thumbnailUrl)
    }

    /** #27: a found video is inserted on the page as a YouTube widget with its preview, or played. */
    @Test
    fun aFoundVideoIsInsertedAsAYouTubeWidgetOrPlayed() {
        val video = runBlocking { retrofit("search.vendor-prod.example").create(SmartVideoSearchApi::class.java)
            .search("token", "ocean", "US", "en").toContentSearchResult().data.single() }
        val scope = CoroutineScope(Dispatchers.Unconfined)
        try {
            insertAndPlay(scope, video)
        } finally {
            scope.cancel()
        }
    }

    private fun insertAndPlay(scope: CoroutineScope, video: com.norletor.iqplayer.contentsearch.contentpanel.domain.VideoData) {
        val lesson = TestLesson(SimpleRect(0.0, 0.0, 800.0, 600.0))
        val inserter = ContentInserterAdapter(scope, lesson, lesson.openLabLessonId, CwbAnnotationProvider()) { 1.0 }.apply { start() }
        val unused = object : VideoPreviewResourceProvider {
            override suspend fun generateVideoPreview(thumbnail: String, title: String, duration: String) = error("not asked")
        }
        val playback = VideoPlayback()
        val item = VideoSearchItemInteractor(video, inserter, unused, playback, AnalyticsImpl(NullTracker, UUID.randomUUID()))
        val preview = BytesLessonResource("image/png", byteArrayOf(1, 2))

        item.insertVideo(ImageResource(320, 180, preview))
        item.previewVideo()

        val widget = lesson.page.snapshot.value.foreground.single()
        // the widget and the player take the id and title as JSON string text
        assertEquals(YouTubeWidgetInfo("\"whaleBreath\"", "\"How whales breathe\""), widget.widget?.youTubeWidget)
        assertEquals(preview, lesson.page.resources[widget.imageIds.single()])
        assertEquals("\"whaleBreath\"", runBlocking { playback.videoId.first() })
    }
}
