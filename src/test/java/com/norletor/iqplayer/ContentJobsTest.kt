/*
 * Drives WhiteboardActivity through content jobs: cloud upload and previews, a missing cloud
 * lesson, cache cleanup, and inserting installed and online widgets. setUp registers the region
 * and home screen providers, starts the WMB and Content Services servers, binds the widgets
 * service and registers sign-in, all before any activity is built. settle pumps command-bar
 * service starts and the main looper, moving its clock, for up to 20 seconds. await runs suspend
 * work on Dispatchers.IO and settles until it completes. Private activity state is read by
 * reflection, and results are checked against the server's recorded resources, preview refreshes
 * and page updates.
 */
package com.norletor.iqplayer

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norletor.commondynamiccontentlib.ui.WidgetPanelView
import com.norletor.commondynamiccontentservice.WidgetsServiceStandIn
import com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentServiceCallback
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commondynamiccontentshared.models.WidgetConfigurationSize
import com.norletor.commondynamiccontentshared.models.WidgetTemplate
import com.norletor.csserver.ContentServicesServer
import com.norletor.homescreen.clientapi.HomeScreenContract
import com.norletor.homescreen.standin.HomeScreenProvider
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.platformstandin.PlatformSettings
import com.norletor.platformstandin.RegionProvider
import com.norletor.smartid.standin.BoardSignInStandIn
import com.norletor.smartsystemui.SmartSystemUIService
import com.norletor.wmbserver.WmbServer
import com.norletor.iqplayer.navigation.ui.PageSorterPopupMenuUI
import java.io.File
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The content part's jobs from the whiteboard, with the content services and widgets replacements running. */
@RunWith(RobolectricTestRunner::class)
class ContentJobsTest {
    /**
     * A getter, so each use asks Robolectric for the current test's application instead of keeping
     * one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
        Robolectric.setupContentProvider(RegionProvider::class.java, "com.norletor.smartregion.data.RegionProvider")
        // The cloud test reads this provider's recent list to find the new lesson's entry.
        Robolectric.setupContentProvider(HomeScreenProvider::class.java, HomeScreenContract.AUTHORITY)
        WmbServer.start()
        ContentServicesServer.start()
        // The App's Content Services client, made before the region service was there, waits for its change
        app.contentResolver.update(Uri.parse("content://com.norletor.smartregion.data.RegionProvider/region/us1"), ContentValues(), null, null)
        // Without this binding, the widgets panel and installWidget have no service to reach.
        BoardHost.bindWidgetsService(app)
        BoardSignInStandIn.register(app, "teacher")
    }

    /**
     * Unlike ClassroomJobsTest's settle, this one does not assert on timeout: it just returns, and
     * each caller checks its own result afterwards.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            BoardHost.startCommandBar(app)
            // the main looper's clock moves on too, for the command bar's debounced button states
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // Real time also passes, so work on IO threads and the local servers can progress
            // between passes.
            Thread.sleep(20)
        }
        // One more idle after the loop runs what the last check queued, so views read right after
        // settle reflect it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The block runs off the main thread while settle pumps the main looper. If settle times out,
     * getCompleted throws IllegalStateException; if the block failed, its exception is rethrown.
     */
    private fun <T> await(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        settle { result.isCompleted }
        @Suppress("OPT_IN_USAGE")
        return result.getCompleted()
    }

    /**
     * Waiting also ends when the activity is finishing, so the missing-file test returns without
     * running out the 20-second deadline.
     */
    private fun start(intent: Intent): ActivityController<WhiteboardActivity> =
        Robolectric.buildActivity(WhiteboardActivity::class.java, intent).setup().also { controller ->
            settle { controller.get().lessonContext != null || controller.get().isFinishing }
        }

    /**
     * A launcher intent carries no lesson URI; in the cloud test this produces a new whiteboard
     * that appears as a new Content Services resource.
     */
    private fun newWhiteboard() = start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))

    /**
     * Read by reflection on each access; null until the activity has opened a lesson.
     */
    private val WhiteboardActivity.lessonContext: LessonContext?
        get() = WhiteboardActivity::class.java.getDeclaredField("lessonContext").apply { isAccessible = true }.get(this) as LessonContext?

    /** The annotations of the lesson's open page. */
    private fun WhiteboardActivity.openPageAnnotations(): List<PageAnnotation> = await {
        // The !! relies on start having waited for lessonContext to be set.
        val lesson = lessonContext!!.lesson
        // openPageIds is a flow: first suspends until a non-null page id is emitted.
        val page = lesson.getInteractivePage(lesson.openPageIds.filterNotNull().first())
        // Waits for the page's first SNAPSHOT event and counts only its foreground annotations,
        // which is what the widget tests compare before and after.
        page.pageContentEvents.first { it.type == PageContentEventType.SNAPSHOT }.snapshot.foreground
    }

    /** Remote storage: a blank lesson is uploaded, validated and opened; its previews are refreshed. */
    @Test
    fun aNewWhiteboardOnCloudStorageIsUploadedValidatedAndOpened() {
        // Under this default path, the new whiteboard is stored remotely, as the upload checked
        // below shows.
        Settings.Secure.putString(app.contentResolver, "whiteboardDefaultPath", "SLS Files")
        // online and signed in before the app starts (the network state and the sign-in client outlive each test's application)
        com.norletor.commonplayer.network.NetworkStatus::class.java.getDeclaredField("isConnected").apply { isAccessible = true }.set(null, null)
        // Together with the field reset above and the onAvailable calls below, these are the steps
        // BoardHost.connectNetwork takes.
        com.norletor.commonplayer.network.NetworkStatus.isNetworkConnected(com.norletor.commonplayer.util.android.ApplicationContext(app))
        shadowOf(Looper.getMainLooper()).idle()
        val connectivity = app.getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        // These private methods are found by name at run time, so renaming them breaks this test
        // only when it runs, not when it compiles.
        listOf("setupSmartId", "setupContentServicesHelperAndResourceReader").forEach { App::class.java.getDeclaredMethod(it).apply { isAccessible = true }.invoke(app) }
        // Keys before the start, so the upload is found as the one new key.
        val before = ContentServicesServer.resources.keys.toSet()
        val activity = newWhiteboard().get()

        // single fails if the start uploaded nothing or more than one resource.
        val id = (ContentServicesServer.resources.keys - before).single()
        val lesson = ContentServicesServer.resources.getValue(id)
        assertTrue(lesson.isLesson)
        // the blank LPP asset, with new page, style and group ids
        val ids = Regex("<(PAGE|STYLE|GROUP)_ID>|[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")
        // Placeholders in the asset and lowercase UUIDs in the upload both become "id". For
        // example, "<PAGE_ID>" and a fresh page UUID compare equal, while every other character
        // must match.
        assertEquals(app.assets.open("prepared_page_content/whiteboard.lpp").reader().readText().replace(ids, "id"), String(lesson.bytes).replace(ids, "id"))
        // The newest recent entry must point at the uploaded id through the cs scheme; moveToFirst
        // is false if the list is empty.
        app.contentResolver.query(HomeScreenContract.CONTENT_URI_RECENT, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("content://vnd.smart.notebookplayer.cs/$id", it.getString(it.getColumnIndexOrThrow("uri")))
        }
        assertEquals(id, activity.lessonTracker.remoteSessionId)
        assertFalse(activity.isFinishing)
        // The open cloud lesson's previews are refreshed in Content Services by the monitor that the app starts:
        // the default preview once it opens, then on a new page the pages are synced and the new page's preview renewed
        settle { lesson.previewRefreshes > 0 }
        // Checked as soon as a refresh is seen, so this pins the count at one: the default
        // preview's.
        assertEquals(1, lesson.previewRefreshes)
        // Updates so far are dropped below, so only those caused by the new page are compared.
        val updates = lesson.pageUpdates.size
        val navigator = (WhiteboardActivity::class.java.getDeclaredField("lessonScopedViewModels").apply { isAccessible = true }
            .get(activity) as LessonScopedViewModels).lessonNavigator
        val first = navigator.openPageIdValue
        await { navigator.addTemplateToNewPage(PageSorterPopupMenuUI.BLANK_NOTEBOOK_TEMPLATE_PATH) }
        // Both conditions must hold: the open page has changed and at least two more updates have
        // arrived.
        settle { navigator.openPageIdValue != first && lesson.pageUpdates.size >= updates + 2 }
        // Compared as a set, so the order of the sync and renew updates does not matter, and
        // repeats of either collapse into one.
        assertEquals(setOf("{\"sync\": true}", "{\"previewRenewIds\":[\"${navigator.openPageIdValue}\"]}"), lesson.pageUpdates.drop(updates).toSet())
    }

    /** A cloud lesson that Content Services does not have shows the missing-file error. */
    @Test
    fun aCloudLessonWithAnUnknownIdShowsFileIsMissing() {
        // A random UUID that no resource on the Content Services server has.
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.cs/${UUID.randomUUID()}"))).get()

        assertEquals(FileIsMissingActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        // No remote session is set when the lesson could not be loaded.
        assertEquals(null, activity.lessonTracker.remoteSessionId)
    }

    /** Each start clears content-services cache files older than 46 hours; the activity's folder goes with it. */
    @Test
    fun startClearsOldCacheFilesAndDestroyDeletesTheActivityFolder() {
        val controller = newWhiteboard()
        val cache = App.workingDirectory.cacheDirectory.apply { mkdirs() }
        // 47 hours back is 169,200,000 ms, past the 46-hour limit; fresh keeps the current time
        // and must survive.
        val old = File(cache, "old").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 47 * 3600_000L) }
        val fresh = File(cache, "fresh").apply { writeText("x") }
        val activityFolder = File(App.workingDirectory.createUniqueActivityDirectory(controller.get(), "test"))

        // restart runs the start path again, which triggers the cleanup this test checks.
        controller.pause().stop().restart()
        settle { !old.exists() }
        // settle does not assert, so the timeout case is caught here.
        assertFalse(old.exists())
        assertTrue(fresh.exists())

        // Destroy deletes the folder that createUniqueActivityDirectory made for this activity.
        controller.pause().stop().destroy()
        settle { !activityFolder.exists() }
        assertFalse(activityFolder.exists())
    }

    /** The widgets panel's command-bar button opens the panel; a template inserts its widget on the page. */
    @Test
    fun theWidgetsPanelButtonOpensThePanelAndATemplateInsertsItsWidget() {
        val installed = await {
            // Turns installWidget's callback into a suspend result: true when the service returns
            // a non-null Bundle.
            kotlinx.coroutines.suspendCancellableCoroutine { done ->
                WidgetsServiceStandIn.get(app).installWidget("com.norletor.widgets.dice", "1.1.0", listOf(WidgetCapability.WHITEBOARD), null,
                    object : ICommonDynamicContentServiceCallback.Stub() {
                        override fun onResult(result: Bundle?) = done.resumeWith(Result.success(result != null))
                    })
            }
        }
        assertTrue(installed)
        val activity = newWhiteboard().get()
        val container = activity.findViewById<ViewGroup>(R.id.cdc_panel_container)
        // The count before the insert; the new widget is found by dropping these.
        val before = activity.openPageAnnotations().size

        // The button is pressed only once the command bar reports it visible.
        settle { SmartSystemUIService.getButtons().any { it.buttonId == "cdc_panel" && it.visible == true } }
        assertTrue(SmartSystemUIService.pressButton("cdc_panel"))
        settle { container.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, container.visibility)

        // single fails if the container holds no panel or more than one.
        val panel = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<WidgetPanelView>().single()
        // The template names the same widget id and version "1.1.0" that was installed above.
        panel.onWidgetTemplateClick!!(WidgetTemplate("t-dice-two", "Two dice", "com.norletor.widgets.dice", "1.1.0",
            "{\"dice\":2}", null, WidgetConfigurationSize(320f, 240f)))
        settle { activity.openPageAnnotations().size > before }

        // Exactly one annotation must have been added by the template click.
        val widget = activity.openPageAnnotations().drop(before).single()
        assertEquals("com.norletor.widgets.dice", widget.widget?.addonWidgetInfo?.addonType)
        // Inserting a widget closes the panel.
        assertNotEquals(View.VISIBLE, container.visibility)
    }

    /** Signed in with the online widgets on, a tap on an online widget's row installs it and puts it on the page. */
    @Test
    fun aTappedOnlineWidgetIsInstalledAndPutOnThePage() {
        // Reset in the After method, because PlatformSettings outlives each test's application.
        PlatformSettings.put("beta.cs_store_widgets", "true")
        // Tells the app's network watch that a network is available before the activity starts.
        BoardHost.connectNetwork(app)
        val activity = newWhiteboard().get()
        val container = activity.findViewById<ViewGroup>(R.id.cdc_panel_container)
        val before = activity.openPageAnnotations().size
        settle { SmartSystemUIService.getButtons().any { it.buttonId == "cdc_panel" && it.visible == true } }
        assertTrue(SmartSystemUIService.pressButton("cdc_panel"))
        settle { container.findViewById<View>(R.id.allOnlineWidgetsButton)?.isShown == true }
        assertTrue(container.findViewById<View>(R.id.allOnlineWidgetsButton).performClick())

        val list = container.findViewById<ViewGroup>(R.id.onlineWidgetsListView)
        // Evaluated on each settle pass, because rows appear as the list fills; isShown skips rows
        // that are laid out but not visible.
        val dice = { (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.isShown && it.findViewById<TextView>(R.id.widget_title).text == "Dice" } }
        settle { dice() != null }
        assertTrue(dice()!!.performClick())
        settle { activity.openPageAnnotations().size > before }

        assertEquals("com.norletor.widgets.dice", activity.openPageAnnotations().drop(before).single().widget?.addonWidgetInfo?.addonType)
        assertNotEquals(View.VISIBLE, container.visibility)
        // The install wrote the widget's sources into the app's files directory.
        assertTrue(File(app.filesDir, "cdc-standin/com.norletor.widgets.dice").walk().any { it.path.endsWith("/sources/widget.json") })
    }

    /** The platform settings outlive each test's application. */
    @After
    fun resetOnlineWidgets() = PlatformSettings.put("beta.cs_store_widgets", null)
}
