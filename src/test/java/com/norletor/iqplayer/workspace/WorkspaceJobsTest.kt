/*
 * Runs canvas jobs end to end in Robolectric. Most tests copy a template notebook from the app's
 * assets, open it in a WhiteboardActivity through a content intent, and wait until the
 * lesson-scoped view models, the open page and the engine's records exist. Each test then acts as
 * a user or as the engine would, and checks the engine's records, the lesson's page content, views
 * or started intents. settle paces every step: it advances the main looper clock in 20 ms slices
 * with real sleeps between them and starts any services the app asked for. Private fields of the
 * activity, WorkspaceBridge and HtmlWidgetsUI are read by reflection to call the engine's
 * listeners directly.
 */
package com.norletor.iqplayer.workspace

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.internal.HWR
import com.norletor.bindings.magicmarker.models.InkPropertyData
import com.norletor.bindings.standin.AnnotationData
import com.norletor.commonplayer.view.fadeIn
import com.norletor.commonplayer.view.setGone
import com.norletor.bindings.whiteboard.AnnotationListBridge
import com.norletor.bindings.whiteboard.IDoubleTapGestureListener
import com.norletor.bindings.whiteboard.IPageExtensionEventListener
import com.norletor.bindings.whiteboard.ITapGestureListener2
import com.norletor.bindings.whiteboard.WorkspaceBridge
import com.norletor.iqplayer.canvas.sharedviewmodel.isMoreSpaceAvailable
import com.norletor.iqplayer.canvas.sharedviewmodel.withMoreSpace
import com.norletor.bindings.whiteboard.SelectionBoxConfiguratorBridge
import com.norletor.boardtoolid.PreferredToolColorIndex
import com.norletor.boardtoolid.ToolID
import com.norletor.boardtoolid.ToolType
import com.norletor.iqplayer.LessonScopedViewModels
import com.norletor.iqplayer.R
import com.norletor.iqplayer.WhiteboardActivity
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.penpicker.viewmodel.PenConfiguration
import com.norletor.iqplayer.penpicker.viewmodel.PenType
import com.norletor.iqplayer.workspace.ui.DoubleTapOnAnnotations
import com.norletor.iqplayer.workspace.ui.HtmlWidgetsUI
import com.norletor.iqplayer.workspace.ui.KeyPressEvent
import com.norletor.iqplayer.workspace.ui.KeyboardAnchorView
import com.norletor.iqplayer.workspace.viewmodel.HtmlScrollAndZoom
import com.norletor.smartsystemui.SmartSystemUIService
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executor
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The canvas jobs (draw and erase, the object menu, text editing, developer options, extending
 * and panning the page, sending the lesson to another app) through WhiteboardActivity, on the lesson-scoped UI and view models that LessonScopedBuilder joins.
 */
@RunWith(RobolectricTestRunner::class)
class WorkspaceJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: WhiteboardActivity
    /**
     * ui and pageId are getters, so they can be read only after open has set activity. pageId's !!
     * fails the test if no page is open.
     */
    private val ui get() = activity.lessonScopedUI.workspaceUI
    private val pageId get() = ui._openPageId.value!!

    @Before
    fun startWorkManager() {
        // WorkManager is initialized through androidx.startup before each test, so it is ready
        // when the activity is built.
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
        // FileProvider keeps each authority's folders, from the first application in the JVM, for good: this test's are others
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Keeps the looper moving until done() holds, for at most 20 s, and in any case for at least
     * millis ms. With the defaults, done() is already true, so it only idles for about 300 ms, or
     * some 15 slices. The call does not assert: if done() never holds, the caller's next assertion
     * is what fails.
     */
    private fun settle(done: () -> Boolean = { true }, millis: Long = 300) {
        // The deadline is now if done() already holds, and 20 s later otherwise.
        val end = System.currentTimeMillis() + if (done() ) 0 else 20_000
        val idleUntil = System.currentTimeMillis() + millis
        while ((!done() && System.currentTimeMillis() < end) || System.currentTimeMillis() < idleUntil) {
            startServices()
            // The UIs' debounces and polls wait on the main looper's clock, which moves only when told.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep lets work on other threads progress while the looper clock is moved
            // by hand.
            Thread.sleep(20)
        }
        // A final idle runs whatever is already due at the clock's current time.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Robolectric starts no service: the ones the app starts (the command bar's) are started here, as the host would. */
    private fun startServices() {
        // Drains the queue of started services. An intent with no component, or whose class cannot
        // be loaded, is skipped by continue. Each other service is created and sent a start
        // command with flags 0 and start id 1.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            val service = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() } as Class<Service>? ?: continue
            Robolectric.buildService(service, intent).create().startCommand(0, 1)
        }
    }

    private fun open(file: File) {
        // The URI is the provider authority followed by the file's absolute path. setup() takes
        // the activity through create, start and resume.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local${file.path}"))
        activity = Robolectric.buildActivity(WhiteboardActivity::class.java, intent).setup().get()
    }

    private fun openTemplate(name: String = "SWOT Matrix.notebook") {
        // The asset is copied to the files folder on every call, overwriting any earlier copy.
        open(File(app.filesDir, name).apply { app.assets.open("templates/notebooks/$name").use { i -> outputStream().use { i.copyTo(it) } } })
        // Opening is finished only when the view models, the open page and at least one engine
        // record all exist.
        settle({ viewModels() != null && ui._openPageId.value != null && records().isNotEmpty() })
    }

    /**
     * This is null until the activity has built its lesson-scoped view models.
     */
    private fun viewModels(): LessonScopedViewModels? = field("lessonScopedViewModels")

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(name: String): T? =
        WhiteboardActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity) as T?

    /** The open page's records in the engine, bottom first. */
    private fun records(): List<AnnotationData> = (ui.workspace.activeAnnotations.get() as AnnotationListBridge).records

    /** The open page's records in the lesson. */
    private fun lessonRecordIds(): List<UUID> = runBlocking {
        withTimeout(5_000) {
            // Reads the first snapshot of the page's content flow. withTimeout throws if none
            // arrives within 5 s.
            field<LessonContext>("lessonContext")!!.lesson.getInteractivePage(pageId).pageContentEvents.first().snapshot.foreground.map { it.id }
        }
    }

    /** The flow's current value, or null if it has none. */
    private fun <T> Flow<T>.now(): T? = runBlocking { withTimeoutOrNull(2_000) { first() } }

    /**
     * Sends one gesture: every event shares the down time t and they are 10 ms apart. The first
     * point is DOWN, the last is UP and any between are MOVE, so two points make a DOWN and an UP
     * only. Coordinates are in the workspace view's pixels.
     */
    private fun drag(vararg points: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            ui.workspaceView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x, y, 0))
        }
        settle()
    }

    /** The finger pen that the command bar's pen tray reports, as PenPickerToolbarUI hands it on. */
    private fun chooseFingerPen(color: Int) {
        // Sets the finger tool, with the first preferred colour index, to a regular pen in the
        // given colour and width 4.0.
        viewModels()!!.penPicker.putPenConfiguration(
            ToolID(ToolType.Finger, PreferredToolColorIndex.values()[0]), PenConfiguration(PenType.REGULAR_PEN, color, 4.0, 0)
        )
        settle()
    }

    private fun selectAndOpenMenu(vararg ids: UUID) {
        // The selection is set on the engine directly. The adorner press that follows must report
        // true, or the menu did not open.
        ui.workspace.setSelectedAnnotations(ids.toList())
        settle()
        assertTrue((ui.workspace.selectionBoxConfigurator as SelectionBoxConfiguratorBridge).pressAdorner(103))
        settle()
    }

    /** Clicks the view as a user can: only if it is shown. */
    private fun click(id: Int) {
        val view = activity.findViewById<View>(id)
        // isShown is true only when the view and all its ancestors are visible, so a hidden
        // control fails the test and names its resource.
        assertTrue("not shown: ${activity.resources.getResourceEntryName(id)}", view.isShown)
        assertTrue(view.performClick())
        settle()
    }

    @Test
    fun aPenFromThePenPickerDrawsAStrokeThatBecomesInkOnThePageAndInTheLesson() {
        openTemplate()
        // The ids from before the drag make the new stroke the only record not in the list; single
        // fails on zero new records or on several.
        val before = records().map { it.id }
        chooseFingerPen(0xFFFF0000.toInt())

        drag(100f to 600f, 150f to 650f, 200f to 700f)
        val ink = records().single { it.id !in before }
        assertEquals("ink", ink.type)
        assertEquals(0xFFFF0000.toInt(), ink.pen!!.color)
        // The lesson receives the stroke after the engine has it, so the test waits before
        // checking the lesson.
        settle({ ink.id in lessonRecordIds() })
        assertTrue(ink.id in lessonRecordIds())
    }

    @Test
    fun sevenClicksOnTheEmptyBarShowTheDeveloperOptionsWhoseTouchPenDrawsAndWhoseTouchEraserErases() {
        // The board reads developer mode through Settings.Secure, which redirects the key to Settings.Global on a device.
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        // The same key is also set in Settings.Secure, so a read through either table finds 1.
        Settings.Secure.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        openTemplate()
        val before = records().map { it.id }
        fun developerButtonShows() = SmartSystemUIService.getButtons().any { it.buttonId == "developer_options" && it.visible == true }
        assertFalse(developerButtonShows())
        // Each of the seven presses on the empty bar must be accepted, and each one is settled
        // before the next.
        repeat(7) { assertTrue(SmartSystemUIService.pressButton("button_id_none")); settle() }
        assertTrue(developerButtonShows())
        assertTrue(SmartSystemUIService.pressButton("developer_options"))
        settle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.developer_options_view).visibility)

        click(R.id.developer_options_ink_by_touch_button)
        drag(100f to 600f, 200f to 700f)
        val ink = records().single { it.id !in before }
        click(R.id.developer_options_erase_by_touch_button)
        // The erase drag starts at (150, 650), which lies on the line of the stroke drawn from
        // (100, 600) to (200, 700).
        drag(150f to 650f, 151f to 651f)
        // Erasing leaves exactly the records from before, in the same order.
        assertEquals(before, records().map { it.id })
        settle({ ink.id !in lessonRecordIds() })
        assertFalse(ink.id in lessonRecordIds())
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp-land-mdpi") // the board's screen, on which the strokes and the menu lie
    fun theObjectMenuGroupsUngroupsAndBringsToFront() {
        openTemplate()
        chooseFingerPen(0xFF0000FF.toInt())
        drag(100f to 600f, 200f to 700f)
        drag(300f to 600f, 400f to 700f)
        // The destructuring fails if fewer than two ink records exist.
        val (first, second) = records().filter { it.type == "ink" }.map { it.id }

        selectAndOpenMenu(first, second)
        // The menu opens by the selection's top right corner (the strokes reach x 400 and y 600 on the view)
        val menuAt = IntArray(2).also(activity.findViewById<View>(R.id.annotation_adorner_dropdown)::getLocationInWindow)
        val viewAt = IntArray(2).also(ui.workspaceView::getLocationInWindow)
        // A 96 by 96 area around (400, 600): x from 352 to 448 and y from 552 to 648. The menu's
        // window position, less the view's origin, must fall inside it.
        val corner = android.graphics.Rect(400 - 48, 600 - 48, 400 + 48, 600 + 48)
        assertTrue("menu at ${menuAt.toList()}", corner.contains(menuAt[0] - viewAt[0], menuAt[1] - viewAt[1]))
        click(R.id.annotation_adorner_dropdown_group)
        val group = records().single { it.type == "group" }
        // The group keeps its children bottom first, in the order they were drawn.
        assertEquals(listOf(first, second), group.children.map { it.id })
        settle({ group.id in lessonRecordIds() })
        assertTrue(group.id in lessonRecordIds())

        selectAndOpenMenu(group.id)
        click(R.id.annotation_adorner_dropdown_ungroup)
        assertEquals(listOf(first, second), records().filter { it.type == "ink" }.map { it.id })

        selectAndOpenMenu(first)
        click(R.id.annotation_adorner_dropdown_bring_to_front)
        // Records are listed bottom first, so the last one is at the front.
        assertEquals(first, records().last().id)
    }

    @Test
    fun aDoubleTapOnTextEditsItWithTheKeyboardAndBackEndsTheEdit() {
        openTemplate()
        val text = records().single { it.type == "text" }
        val list = ui.workspace.activeAnnotations.get()
        // The double tap is sent straight to the view model's actions at (100, 100), with the
        // page's active annotation list, instead of being built from touch events.
        ui.workspaceViewModelActions.tryEmit(DoubleTapOnAnnotations(IDoubleTapGestureListener.DoubleTapOnAnnotationsArgs(list, 100f, 100f), ui, activity))
        settle()
        // The keyboard anchor is found among the root's direct children; single fails unless there
        // is exactly one.
        val anchor = (0 until activity.lessonScopedUI.workspaceUI.activityBinding.root.childCount)
            .map { activity.lessonScopedUI.workspaceUI.activityBinding.root.getChildAt(it) }.filterIsInstance<KeyboardAnchorView>().single()
        assertEquals(View.VISIBLE, anchor.visibility)
        "!".forEach { anchor.keyboardListener!!(KeyPressEvent.Character(it)) }

        assertTrue(SmartSystemUIService.pressButton("button_id_back"))
        // Waits up to 20 s for the typed "!" to reach the engine's text record, idling at least
        // 500 ms.
        settle({ records().single { it.id == text.id }.text!!.contains("SWOT Matrix!") }, 500)
        assertTrue(records().single { it.id == text.id }.text!!, records().single { it.id == text.id }.text!!.contains("SWOT Matrix!"))
        assertEquals(View.GONE, anchor.visibility)
    }

    @Test
    fun draggingPastTheEdgeExtendsThePageAndPanningKeepsThePageViewport() {
        openTemplate()
        val page = field<LessonContext>("lessonContext")!!.lesson.getInteractivePage(pageId)
        fun canvas() = page.pageContentEvents.now()!!.snapshot.canvas
        val before = canvas()
        // The template's canvas has room to grow, so an extension can take place.
        assertTrue(before.isMoreSpaceAvailable())
        val radar = viewModels()!!.radar.radarViewModel

        // The engine's page-extension events, as it sends them while the canvas is dragged past the page's edge.
        val extension = WorkspaceBridge::class.java.getDeclaredField("_pageExtensionEventListener").apply { isAccessible = true }
            .get(ui.workspace).let { (it as java.util.concurrent.atomic.AtomicReference<*>).get() as IPageExtensionEventListener }
        // Calls the listener that the workspace registered, in the order the engine sends its
        // calls: begin, progress at 0.5, extend, end.
        extension.OnPastBoundariesChangeBegin()
        extension.OnPastBoundariesProgressChanged(0.5f)
        extension.OnExtendPage()
        extension.OnPastBoundariesChangeEnd()
        settle({ canvas() != before })
        // The canvas equals exactly one application of withMoreSpace to the earlier canvas.
        assertEquals(before.withMoreSpace(), canvas())
        assertEquals(false, radar.isMoreSpaceCheckVisible.now())

        // With no pen chosen, a finger pans the canvas; the page keeps the viewport it ends on.
        val viewportBefore = page.viewports.now()
        // This test chooses no pen, so the drag pans the canvas.
        drag(500f to 500f, 400f to 450f, 300f to 400f)
        settle({ page.viewports.now() != viewportBefore })
        val viewport = page.viewports.now()
        assertTrue("$viewportBefore -> $viewport", viewport != null && viewport != viewportBefore)
    }

    @Test
    fun moreOptionsOfTheSharePanelSendsACopyOfTheLessonToAnotherApp() {
        openTemplate()
        // The share panel is opened from the command bar, through the service's button press.
        assertTrue(SmartSystemUIService.pressButton("button_share_panel"))
        settle()
        click(R.id.more_share_options_button)
        var chooser: Intent? = null
        // Each read of nextStartedActivity removes one intent from the queue, so a started
        // activity that is not a chooser is dropped while waiting.
        settle({ (chooser ?: shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }.also { chooser = it }) != null })
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/x-norletor-notebook", send.type)
        // Exactly one .notebook copy must be in the external cache folder.
        val copy = app.externalCacheDir!!.listFiles()!!.single { it.name.endsWith(".notebook") }
        // The copy must be a zip archive containing imsmanifest.xml.
        assertTrue(ZipFile(copy).use { zip -> zip.getEntry("imsmanifest.xml") != null })
    }

    @Test
    fun aNotebookTheAppReadsAsCorruptShowsTheErrorBannerWhoseOkClosesTheLesson() {
        // A file that holds plain text is not a zip archive, so the lesson fails to read.
        open(File(app.filesDir, "broken.notebook").apply { writeText("no zip") })
        val banner = activity.findViewById<View>(R.id.corrupt_document)
        settle({ banner.visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(app.getString(R.string.workspace_file_corrupted),
            activity.findViewById<android.widget.TextView>(R.id.common_warning_notification_message).text.toString())
        // Only a missing resource is broadcast.
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == "com.norletor.notebookplayer.intent.action.LESSON_MISSING" })

        // The banner's OK finishes the activity.
        click(R.id.common_warning_notification_ok)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTapOnAnObjectWithAWebLinkOpensTheLinkInTheBrowser() {
        openTemplate()
        ui.workspace.setSelectedAnnotations(listOf(records().single { it.type == "text" }.id))
        settle()
        // The tapped text as the engine hands it out, with a link that the object itself launches (no "shortcutArea" of "0", the corner icon).
        val tapped = ui.workspace.selectedAnnotations.get()
        (tapped as AnnotationListBridge).records.single().properties["shortcut"] = "https://example.org/lesson"
        // The tap listener that the workspace registered is kept in a private AtomicReference and
        // is read here to send the tap as the engine would.
        val tap = WorkspaceBridge::class.java.getDeclaredField("_tapGestureListener2").apply { isAccessible = true }
            .get(ui.workspace).let { (it as java.util.concurrent.atomic.AtomicReference<*>).get() as ITapGestureListener2 }
        // The tap carries the list in which the shortcut property was just set.
        tap.onSingleTapAnnotation(ITapGestureListener2.AnnotationTappingEventArg(tapped))
        var view: Intent? = null
        settle({ (view ?: shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }.also { view = it }) != null })
        // The browser intent carries the link from the shortcut property unchanged.
        assertEquals(Uri.parse("https://example.org/lesson"), view!!.data)
    }

    @Test
    fun handwritingAskedForBeforeTheRecognizerIsSetUpIsStillRecognized() {
        // The recognizer's setup is the first task of its scope: holding it back asks for recognition before it has run.
        var setupHeld = false
        // The executor does not run the first task it is given, and runs each later task at once
        // on the calling thread.
        val hwr = HWR(app, CoroutineScope(Executor { if (setupHeld) it.run() else setupHeld = true }.asCoroutineDispatcher()))
        // withEditor must still return the block's true, although that first task never ran.
        assertTrue(runBlocking {
            hwr.withEditor(InkRecognitionType.TEXT, false, app.resources.displayMetrics, 160f, 160f, 800, 600, InkPropertyData()) { true }
        })
    }

    @Test
    fun panningTheOpenPageScrollsItsWidgetsWithoutAZoomReset() {
        openTemplate()
        val page = field<LessonContext>("lessonContext")!!.lesson.getInteractivePage(pageId)
        val widgetsUI = activity.lessonScopedUI.htmlWidgetsUI
        // The widgets UI keeps the last scroll and zoom it handled in a private field, read here
        // by reflection.
        val lastScrollAndZoom = HtmlWidgetsUI::class.java.getDeclaredField("lastScrollAndZoom").apply { isAccessible = true }
        fun scrollAndZoom() = lastScrollAndZoom.get(widgetsUI) as HtmlScrollAndZoom?
        // The widgets page tells the host it is ready, as its script does through NB.
        val nb = shadowOf(activity.findViewById<WebView>(R.id.widgets_web_view)).getJavascriptInterface("NB")
        // Calls the NB interface's invoke with "onReady" and an empty JSON array, as the widgets
        // page's script would.
        nb.javaClass.getMethod("invoke", String::class.java, String::class.java).invoke(nb, "onReady", "[]")
        // Once the page is ready, the widgets UI records a scroll and zoom to wait on.
        settle({ scrollAndZoom() != null })

        // A finger pans the page: the widgets follow its viewport, at the zoom they have.
        val viewportBefore = page.viewports.now()
        drag(500f to 500f, 400f to 450f, 300f to 400f)
        settle({ page.viewports.now() != viewportBefore })
        // After the pan, the last scroll and zoom that was handled is not a forced reset.
        assertFalse(scrollAndZoom()!!.forceReset)
    }

    /** A toast hidden without a fade out, so still opaque, fades in from transparent when shown again. */
    @Test
    fun aViewHiddenWithoutAFadeOutFadesInFromTransparent() {
        openTemplate()
        // The toast is made fully opaque and then hidden with setGone, so it keeps an alpha of 1.
        val toast = activity.findViewById<View>(R.id.pdf_converted_to_notebook_toast).apply { alpha = 1f; setGone() }
        // its alpha each time it is drawn shown
        val alphas = mutableListOf<Float>()
        // Records the alpha before each draw while the toast is shown. Returning true lets the
        // draw go ahead.
        toast.viewTreeObserver.addOnPreDrawListener { if (toast.isShown) alphas += toast.alpha; true }
        toast.fadeIn()
        settle({ 1f in alphas })
        // An alpha strictly between 0 and 1 shows that fadeIn started below full opacity and did
        // not jump straight to 1.
        assertTrue("alphas $alphas", alphas.any { it > 0f && it < 1f })
    }
}
