package com.norletor.iqplayer.lab

import com.norletor.iqplayer.BoardHost
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.norletor.bindings.whiteboard.AnnotationListBridge
import com.norletor.bindings.whiteboard.IWorkspace
import com.norletor.bindings.whiteboard.WorkspaceView
import com.norletor.csserver.ContentServicesServer
import com.norletor.iqplayer.R
import com.norletor.iqplayer.WhiteboardActivity
import com.norletor.iqplayer.staticlab.glue.StaticLabInstance
import com.norletor.iqplayer.run.StaticLabPages
import com.norletor.iqplayer.run.createLabWhiteboard
import com.norletor.smartsystemui.SmartSystemUIService
import com.norletor.wmbserver.WmbServer
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From WhiteboardActivity as the run command joins them: a cloud lesson's page is made a
 * workspace activity from the class panel, a tap opens it, the activity's page opens its whiteboard through the
 * lab WebView's `NB` interface, and a pen stroke there is undone and redone from the command bar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
// its own sandbox, as ClassroomJobsTest: the app-wide state of earlier test classes stays out
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LabWhiteboardTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val staticLabPages = StaticLabPages()

    /** The host's part, as in ClassroomJobsTest: servers, region service, sign-in and network. */
    @Before
    fun startHost() {
        WmbServer.start()
        // the static lab bridge outlives an earlier test's application: this app makes its own
        StaticLabInstance::class.java.getDeclaredField("bridgeInstance").apply { isAccessible = true }.set(StaticLabInstance, null)
        BoardHost.startSignedIn(app)
    }

    /** Runs the main looper and its clock, the command bar's start and the static lab page's script, until [done]. */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            BoardHost.startCommandBar(app)
            staticLabPages.poll()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** A finger's touch on the window: down at the first point, moved, up at the last. */
    private fun WhiteboardActivity.touch(vararg points: Pair<Float, Float>) {
        val start = SystemClock.uptimeMillis()
        val path = if (points.size == 1) listOf(points[0], points[0]) else points.toList()
        path.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; path.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            MotionEvent.obtain(start, start + i * 10L, action, x, y, 0).also { window.decorView.dispatchTouchEvent(it) }.recycle()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun WhiteboardActivity.objects(): List<String> = views(window.decorView).filterIsInstance<WorkspaceView>().first().let {
        val workspace = WorkspaceView::class.java.getDeclaredField("_workspace").apply { isAccessible = true }.get(it) as IWorkspace
        (workspace.activeAnnotations.get() as AnnotationListBridge).let { list -> list.records.map { r -> r.type }.also { list.dispose() } }
    }

    private fun shownButton(id: String) = SmartSystemUIService.getButtons().any { it.buttonId == id && it.visible == true && it.enabled == true }

    @Test
    fun theLabWebViewKeepsItsFilePagesFromReadingOtherFilesAndOrigins() {
        val file = java.io.File(app.filesDir, "SWOT Matrix.notebook").apply {
            app.assets.open("templates/notebooks/SWOT Matrix.notebook").use { input -> outputStream().use { input.copyTo(it) } }
        }
        val activity = Robolectric.buildActivity(WhiteboardActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local${file.path}"))).setup().get()
        fun labWebView() = views(activity.window.decorView).filterIsInstance<WebView>().firstOrNull { web ->
            shadowOf(web).getJavascriptInterface("NB")?.javaClass?.methods?.any { it.name == "getWebSessionInfo" } == true }
        settle { labWebView() != null }
        val settings = labWebView()!!.settings
        assertTrue(settings.allowFileAccess)
        assertEquals(false to false, settings.allowUniversalAccessFromFileURLs to settings.allowFileAccessFromFileURLs)
    }

    @Test
    fun aWorkspaceActivityOpensItsWhiteboardWhereAPenStrokeIsUndoneAndRedone() {
        val lessonId = UUID.randomUUID().toString()
        val lpp = app.assets.open("prepared_page_content/whiteboard.lpp").reader().readText()
            .replace("<PAGE_ID>", UUID.randomUUID().toString()).replace("<STYLE_ID>", UUID.randomUUID().toString())
            .replace("<GROUP_ID>", UUID.randomUUID().toString())
        ContentServicesServer.resources[lessonId] = ContentServicesServer.Resource(lpp.toByteArray(), "application/json", "Whiteboard.lpp", true)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("content://com.norletor.lumiodocumentsprovider.documents/$lessonId"))
        val activity = Robolectric.buildActivity(WhiteboardActivity::class.java, intent).setup().get()
        settle { shownButton("button_student_panel") && !activity.findViewById<View>(R.id.workspace_loading).isShown }

        // The class panel makes the page a workspace activity (the static lab page converts it)
        SmartSystemUIService.pressButton("button_student_panel")
        val workspaceButton = activity.findViewById<View>(R.id.conversion_and_collaboration_panel_workspace_button)
        settle { workspaceButton.isShown }
        workspaceButton.performClick()
        settle { activity.objects() == listOf("image") }
        // A tap on it opens the activity, a workspace: the command bar gets undo
        activity.touch(960f to 600f)
        settle { SmartSystemUIService.getButtons().any { it.buttonId == "player_button_undo" && it.visible == true } }

        // The activity's page writes its whiteboard into the class's space and opens it through NB
        val nb = views(activity.window.decorView).filterIsInstance<WebView>().firstNotNullOf { web ->
            shadowOf(web).getJavascriptInterface("NB")?.takeIf { nb -> nb.javaClass.methods.any { it.name == "getWebSessionInfo" } } }
        val whiteboard = UUID.randomUUID()
        settle { createLabWhiteboard(nb, whiteboard, "Group 1").startsWith("whiteboard") }
        Thread({ nb.javaClass.getMethod("onWhiteboardOpened", String::class.java, String::class.java, Boolean::class.java)
            .invoke(nb, whiteboard.toString(), "Group 1", true) }, "JavaBridge").apply { start(); join() }
        settle { activity.objects().isEmpty() && !activity.findViewById<View>(R.id.workspace_loading).isShown }

        // A pen stroke on the whiteboard, undone from the command bar and redone from its popup
        SmartSystemUIService.choosePen(Color.RED, 4f)
        settle { true }
        activity.touch(300f to 500f, 400f to 550f, 500f to 600f)
        settle { activity.objects() == listOf("ink") && shownButton("player_button_undo") }
        SmartSystemUIService.pressButton("player_button_undo")
        val redo = activity.findViewById<View>(R.id.undo_redo_popup)
        settle { activity.objects().isEmpty() && redo.isShown }
        redo.performClick()
        settle { activity.objects() == listOf("ink") }
        assertEquals(listOf("ink"), activity.objects())
    }
}
