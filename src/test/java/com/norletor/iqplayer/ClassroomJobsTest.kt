package com.norletor.iqplayer

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.norletor.commoncommandbar.buttons.enums.ButtonState
import com.norletor.commonplayer.authwmbsdk.WmbInstance
import com.norletor.commonplayer.realtime.database.singleValueChangeEvent
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.realtime.glue.messaging.WmbMessagingSession
import com.norletor.localserver.LocalServer
import com.norletor.csserver.ContentServicesServer
import com.norletor.smartsystemui.SmartSystemUIService
import com.norletor.wmbserver.WmbServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import retrofit2.HttpException

/**
 * The class session's, class panel's and cloud lesson's jobs through WhiteboardActivity as the board
 * starts it: signed in, with the messaging bus and content services replacements running and the
 * command bar delivering its button presses.
 */
@RunWith(RobolectricTestRunner::class)
// as the run command draws: its own sandbox, so the app-wide state of earlier test classes stays out
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClassroomJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = WmbServer.start()

    /** The host's part: the board starts the app signed in. */
    @Before
    fun startHost() = BoardHost.startSignedIn(app)

    /** Runs the main looper, and hands the command bar the intents the app started, until [done]. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            BoardHost.startCommandBar(app)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    private fun start(createType: String? = null, template: String = "SWOT Matrix.notebook"): ActivityController<WhiteboardActivity> {
        val file = File(app.filesDir, "Lesson.notebook")
        app.assets.open("templates/notebooks/$template").use { input -> file.outputStream().use { input.copyTo(it) } }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local${file.path}"))
        createType?.let { intent.putExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE", it) }
        return Robolectric.buildActivity(WhiteboardActivity::class.java, intent).setup().also { controller ->
            settle { controller.get().lessonTracker.isLocalLesson }
        }
    }

    private fun WhiteboardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun studentButton() = SmartSystemUIService.getButtons().firstOrNull { it.buttonId == "button_student_panel" }

    private fun readShared(path: String) = readSpace("shared", path)

    /** Reads a value of one of the class session's spaces as the board's session holds it. */
    private fun readSpace(space: String, path: String): String? {
        var value: String? = "unread"
        GlobalScope.launch(Dispatchers.Main) {
            val session = WmbMessagingSession(WmbInstance.join(app, App.boardSettings, App.smartIdProvider)!!)
            value = session.getCollaborationSpace(space).getNode(path).singleValueChangeEvent().string
        }
        settle { value != "unread" }
        return value
    }

    @Test
    fun aLessonOpensInTheBoardsClassSessionAndThePanelShowsItsClassCodeAndJoinLink() {
        val activity = start().get()
        val classCode = server.permacodeOf("teacher")
        settle { activity.text(R.id.flyout_panel_class_code).replace(" ", "") == classCode }

        val qr = ((activity.findViewById<ImageView>(R.id.flyout_panel_qr_code).drawable) as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val link = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        assertTrue(link, link.startsWith("https://") && link.endsWith("/link/$classCode"))
    }

    @Test
    fun theStudentButtonOpensAndClosesThePanelAndItsBadgeCountsTheStudents() {
        val activity = start().get()
        settle { studentButton()?.visible == true }

        assertTrue(SmartSystemUIService.pressButton("button_student_panel"))
        settle { studentButton()?.state == ButtonState.BUTTON_STATE_TOGGLED }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.class_panel_with_network_view).visibility)
        assertTrue(SmartSystemUIService.pressButton("button_student_panel"))
        settle { studentButton()?.state == ButtonState.BUTTON_STATE_NORMAL }

        // a student joins with the class code, as the class's web page does
        settle { server.permacodeOf("teacher") != null }
        val join = URL(LocalServer.url() + "/api/v1/joinSession/permacode").openConnection() as HttpURLConnection
        join.requestMethod = "POST"
        join.doOutput = true
        join.outputStream.use { it.write("sessionId=permacode:${server.permacodeOf("teacher")}&name=Ada".toByteArray()) }
        assertEquals(200, join.responseCode)
        val badge = { studentButton()!!.remoteViews.apply(activity, FrameLayout(activity)).findViewById<TextView>(R.id.students_count).text.toString() }
        settle { badge() == "1" }
    }

    /** Without a network the class panel says so, and its Wi-Fi button opens the board's Wi-Fi settings. */
    @Test
    fun withoutANetworkTheClassPanelWarnsAndOpensTheWiFiSettings() {
        val activity = start().get()
        settle { studentButton()?.visible == true }
        // the board loses its network
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).clearAllNetworks()
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }

        assertTrue(SmartSystemUIService.pressButton("button_student_panel"))
        val noNetwork = activity.findViewById<View>(R.id.class_panel_no_network_view)
        settle { noNetwork.isShown }
        assertEquals(app.getString(R.string.class_panel_no_network_hint), activity.text(R.id.class_panel_no_network_description))
        val wifi = activity.findViewById<View>(R.id.class_panel_no_network_wifi_button)
        assertTrue(wifi.isShown)
        wifi.performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).nextStartedActivity?.action)
    }

    @Test
    fun aSharedWhiteboardStartsSharedAndBackStopsSharing() {
        val controller = start("SHARED_WHITEBOARD")
        settle { !readShared("central/lessonId").isNullOrEmpty() }

        // back first closes what the command bar holds open, then leaves the lesson
        repeat(3) { if (!controller.get().isFinishing) controller.get().onBackPressed() }
        assertTrue(controller.get().isFinishing)
        settle { readShared("central/lessonId") == "" }
    }

    @Test
    fun sharingALessonUploadsItsImagesForTheClass() {
        val before = ContentServicesServer.resources.keys.toSet()
        start("SHARED_WHITEBOARD", "shout_it_out.notebook")
        val lessonId = { readShared("central/lessonId") }
        settle { !lessonId().isNullOrEmpty() }
        // the page's picture went to Content Services, into the class's session
        val uploaded = ContentServicesServer.resources.filterKeys { it !in before }.filterValues { !it.isLesson }.keys
        assertTrue(uploaded.isNotEmpty())
        assertTrue(ContentServicesServer.sessions.values.any { it.containsAll(uploaded) })
    }

    @Test
    fun aCloudLessonOpensFromItsRealtimeSpace() {
        // a whiteboard saved in the cloud before, as the app makes a new one (NotebookFileCreator)
        val pageId = UUID.randomUUID().toString()
        val lpp = app.assets.open("prepared_page_content/whiteboard.lpp").reader().readText()
            .replace("<PAGE_ID>", pageId).replace("<STYLE_ID>", UUID.randomUUID().toString())
            .replace("<GROUP_ID>", UUID.randomUUID().toString())
        val lessonId = UUID.randomUUID().toString()
        ContentServicesServer.resources[lessonId] = ContentServicesServer.Resource(lpp.toByteArray(), "application/json", "Whiteboard.lpp", true)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("content://com.norletor.lumiodocumentsprovider.documents/$lessonId"))
        val activity = Robolectric.buildActivity(WhiteboardActivity::class.java, intent).setup().get()
        settle { activity.lessonTracker.remoteSessionId == lessonId }
        // the class session's space for the lesson holds the cloud lesson, open on its page
        settle { readSpace(lessonId, "page") == pageId }
        assertEquals("Whiteboard", readSpace(lessonId, "meta/title"))
    }

    /** Content Services refusing to make the board's session fails the session's uploads with that refusal. */
    @Test
    fun aSessionContentServicesRefusesToMakeFailsItsUploadsWithTheRefusal() {
        // Content Services knows no session of the board's and refuses to make one
        LocalServer.serve("/v2/session") { exchange ->
            val create = exchange.requestMethod == "POST" && exchange.requestURI.path == "/v2/session"
            exchange.sendResponseHeaders(if (create) 503 else 404, -1)
            exchange.close()
        }
        var failure: Throwable? = null
        GlobalScope.launch(Dispatchers.IO) {
            failure = runCatching {
                App.contentServicesHelper.uploadSessionResource(BytesLessonResource("image/png", byteArrayOf(1)))
            }.exceptionOrNull()
        }
        try {
            settle { failure != null }
        } finally {
            LocalServer.get().removeContext("/v2/session")
        }
        assertEquals(503, (failure as? HttpException)?.code())
    }
}
