package com.norletor.iqplayer.contentsearch.contentpanel.glue

import com.norletor.iqplayer.BoardHost
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.norletor.iqplayer.App
import com.norletor.iqplayer.R
import com.norletor.iqplayer.WhiteboardActivity
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo
import com.norletor.iqplayer.lesson.domain.readBytes
import com.norletor.platformstandin.RegionProvider
import com.norletor.searchserver.ContentSearchServer
import com.norletor.smartid.standin.BoardSignInStandIn
import com.norletor.smartsystemui.SmartSystemUIService
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * From the whiteboard: the insert-media panel's web tab searches the search replacement
 * (reached at the providers' own https hosts, which the test run maps to this machine and whose
 * certificate it trusts), and a result clicked goes on the open page.
 */
@RunWith(RobolectricTestRunner::class)
class ContentSearchTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The host's part: the region and sign-in services, the network, the search replacement. */
    @Before
    fun setUp() {
        ContentSearchServer.start()
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
        Robolectric.setupContentProvider(RegionProvider::class.java, "com.norletor.smartregion.data.RegionProvider")
        BoardSignInStandIn.register(app, "teacher")
        // The App's Content Services client (which downloads a found image), made before the region service was there, waits for its change
        app.contentResolver.update(Uri.parse("content://com.norletor.smartregion.data.RegionProvider/region/us1"), ContentValues(), null, null)
        BoardHost.connectNetwork(app)
    }

    /** Runs the main looper and its clock, and hands the command bar the intents the app started, until [done]. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            BoardHost.startCommandBar(app)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    private fun <T> await(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        settle { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    private val WhiteboardActivity.lessonContext: LessonContext?
        get() = WhiteboardActivity::class.java.getDeclaredField("lessonContext").apply { isAccessible = true }.get(this) as LessonContext?

    /** The annotations of the lesson's open page. */
    private fun WhiteboardActivity.openPageAnnotations(): List<PageAnnotation> = await {
        val lesson = lessonContext!!.lesson
        lesson.getInteractivePage(lesson.openPageIds.filterNotNull().first())
            .pageContentEvents.first { it.type == PageContentEventType.SNAPSHOT }.snapshot.foreground
    }

    private fun WhiteboardActivity.shown(id: Int): View = findViewById<View>(id).also { view -> settle { view.isShown } }

    /** A new whiteboard with the insert-media panel open from the command bar, on its web tab, and [query] submitted. */
    private fun searchTheWeb(query: String): WhiteboardActivity {
        val activity = Robolectric.buildActivity(WhiteboardActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            .setup().get()
        settle { activity.lessonContext != null && SmartSystemUIService.getButtons().any { it.buttonId == "insert_media_content" && it.visible == true } }
        assertTrue(SmartSystemUIService.pressButton("insert_media_content"))
        activity.shown(R.id.web_option_btn).performClick()
        // as the keyboard's search key submits it
        (activity.shown(R.id.web_media_search_panel_input) as SearchView).setQuery(query, true)
        return activity
    }

    /** The shown and enabled views [id] of the results in [list], once there are [count]. */
    private fun WhiteboardActivity.results(list: Int, id: Int, count: Int): List<View> {
        val recycler = findViewById<RecyclerView>(list)
        val views = { (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<View>(id) }.filter { it.isShown && it.isEnabled } }
        settle { views().size == count }
        return views()
    }

    /** The rows that [list]'s adapter has told its grid of: the changes' count, plus the rows inserted, less the ones removed. */
    private fun WhiteboardActivity.rowsTold(list: Int): () -> Int {
        val adapter = findViewById<RecyclerView>(list).adapter!!
        var rows = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { rows = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { rows += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { rows -= itemCount }
        })
        return { rows }
    }

    /** The images whose words match are listed; a click puts the picture on the open page. */
    @Test
    fun aFoundImageClickedGoesOnTheOpenPage() {
        val activity = searchTheWeb("apple")
        val before = activity.openPageAnnotations().size

        activity.results(R.id.image_search_recycler_view, R.id.image_search_image_button, 2)[0].performClick()
        settle { activity.openPageAnnotations().size > before }

        // the first result's picture, downloaded from the search replacement
        val picture = activity.openPageAnnotations().drop(before).single()
        val bytes = App.resourceReader.readBytes(await { activity.lessonContext!!.lesson.resolveResourceId(picture.imageIds.single()) })
        assertArrayEquals(File("stubs/com/norletor/searchserver/data/files/red-apple.png").readBytes(), bytes.buffer)
    }

    /** The video toggle lists videos with channel and duration; a click inserts one as a YouTube widget, play previews it. */
    @Test
    fun aFoundVideoIsInsertedAsAYouTubeWidgetOrPlayed() {
        val activity = searchTheWeb("ocean")
        val before = activity.openPageAnnotations().size
        val toggle = activity.shown(R.id.web_media_search_panel_toggle)
        val time = SystemClock.uptimeMillis()
        toggle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        toggle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))

        val video = activity.results(R.id.video_search_recycler_view, R.id.video_search_image, 1).single().parent.parent as View
        assertEquals("Ocean Lab", video.findViewById<TextView>(R.id.video_publisher_label).text.toString())
        // hours are not wrapped: PT1H2M5S is 01:02:05
        assertEquals("01:02:05", video.findViewById<TextView>(R.id.video_duration_label).text.toString())
        video.findViewById<View>(R.id.video_search_image).performClick()
        settle { activity.openPageAnnotations().size > before }

        // the widget takes the id and title as JSON string text, and a preview made from the thumbnail
        val widget = activity.openPageAnnotations().drop(before).single()
        assertEquals(YouTubeWidgetInfo("\"whaleBreath\"", "\"How whales breathe\""), widget.widget?.youTubeWidget)
        val preview = App.resourceReader.readBytes(await { activity.lessonContext!!.lesson.resolveResourceId(widget.imageIds.single()) })
        assertEquals("image/png", preview.mimeType)
        activity.results(R.id.video_search_recycler_view, R.id.play_video_button, 1).single().performClick()
        val player = activity.shown(R.id.youtube_web_view) as WebView
        settle { shadowOf(player).lastLoadDataWithBaseURL != null }
        assertEquals("https://www.company.example?v=whaleBreath", shadowOf(player).lastLoadDataWithBaseURL.baseUrl)
    }

    /** A query whose words match nothing shows the panel's no-results text. */
    @Test
    fun aQueryThatMatchesNothingShowsNoResults() {
        val activity = searchTheWeb("apple whale")

        assertEquals(app.getString(R.string.web_search_content_empty_response), (activity.shown(R.id.image_search_error) as TextView).text.toString())
    }

    /** The found images are told to the grid as rows inserted, so it holds as many rows as the list. */
    @Test
    fun theFoundImagesAreInsertedIntoTheGrid() {
        val activity = searchTheWeb("apple")
        val rows = activity.rowsTold(R.id.image_search_recycler_view)

        activity.results(R.id.image_search_recycler_view, R.id.image_search_image_button, 2)
        assertEquals(2, rows())
    }

    /** The found videos are told to the grid as rows inserted, so it holds as many rows as the list. */
    @Test
    fun theFoundVideosAreInsertedIntoTheGrid() {
        val activity = searchTheWeb("ocean")
        val rows = activity.rowsTold(R.id.video_search_recycler_view)
        val toggle = activity.shown(R.id.web_media_search_panel_toggle)
        val time = SystemClock.uptimeMillis()
        toggle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        toggle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))

        activity.results(R.id.video_search_recycler_view, R.id.video_search_image, 1)
        assertEquals(1, rows())
    }
}
