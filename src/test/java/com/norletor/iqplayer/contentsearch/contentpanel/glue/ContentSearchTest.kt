package com.norletor.iqplayer.contentsearch.contentpanel.glue

import android.app.Application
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
}
