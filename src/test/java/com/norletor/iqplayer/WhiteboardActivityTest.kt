/*
 * Starts WhiteboardActivity through App under Robolectric, with AdvancedSettingsProvider and
 * HomeScreenProvider registered as content providers and WorkManager initialized before each test.
 * Lesson opening posts back from background dispatchers, so settle keeps delivering started
 * services and idling the main looper until the lesson path, the navigator's open page or a view
 * reaches the expected state, or until 20 seconds pass. The private fields lessonScopedViewModels
 * and lessonContext are read by reflection to reach the navigator, the share model and the
 * lesson's coroutine scope. The library setting is written through the settings provider and reset
 * after each test, and App.persistentLessonState is read to check what is kept for reopening.
 */
package com.norletor.iqplayer

import android.app.Service
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.norletor.commonframework.SMARTDirs
import com.norletor.commonframework.provider.AdvancedSettings
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.getAccessService
import com.norletor.homescreen.clientapi.HomeScreenContract
import com.norletor.homescreen.standin.HomeScreenProvider
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.platformstandin.AdvancedSettingsProvider
import com.norletor.platformstandin.PlatformSettings
import com.norletor.smartsystemui.SmartSystemUIService
import java.io.File
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The start's jobs, through App and WhiteboardActivity as the manifest joins them. */
@RunWith(RobolectricTestRunner::class)
class WhiteboardActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The host's part: Robolectric starts no manifest provider, so androidx.startup's WorkManager initializer runs here. */
    @Before
    fun startWorkManager() {
        // Runs WorkManagerInitializer for this application before any activity or service is
        // built.
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
        // FileProvider keeps each authority's folders, from the first application in the JVM, for good: this test's are others
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // the board's own providers, which no manifest of this app declares
        Robolectric.setupContentProvider(AdvancedSettingsProvider::class.java, AdvancedSettings.CONTENT_URI.authority)
        // HomeScreenProvider answers the recent-files query in the launcher test, and
        // AdvancedSettingsProvider takes setLibrary's updates; both are registered again for each
        // test under their authorities.
        Robolectric.setupContentProvider(HomeScreenProvider::class.java, HomeScreenContract.AUTHORITY)
    }

    /** The board's platform settings outlive a test (one JVM); the library setting goes back to unset. */
    @After
    fun resetLibrarySetting() = PlatformSettings.put("advanced.Enable library", null)

    /**
     * Stores the key "Enable library" as "true" or "false".
     */
    private fun setLibrary(enabled: Boolean) {
        app.contentResolver.update(AdvancedSettings.CONTENT_URI, ContentValues().apply { put("Enable library", enabled.toString()) }, null, null)
        // Idling the main looper lets observers posted there, such as App's storage settings
        // observer, run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The file path is appended straight after the authority, so it must start with "/", as
     * absolute File paths do.
     */
    private fun viewIntent(path: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local$path"))

    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    /** The lesson opens on background dispatchers that post back to the main looper. */
    private fun settle(done: () -> Boolean) {
        // Each 20 ms round first delivers pending service starts and then runs the main looper's
        // queue.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            deliverStartedServices()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle runs what the last round posted; since settle returns at its timeout even
        // when done is false, settle { false } is a plain 20-second wait.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Hands the services that the app started (the command bar's, the saved state's) to them, as Android would. */
    private fun deliverStartedServices() {
        while (true) {
            // Takes the started service intents one at a time until the queue is empty.
            val intent = shadowOf(app).nextStartedService ?: break
            // the board's own services (sign-in, ...) are not in this process
            val service = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() } ?: continue
            // Each service is built with its intent, created and given one start command with
            // startId 1.
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(service as Class<Service>, intent).create().startCommand(0, 1)
        }
    }

    /**
     * Returns null until the activity has its lessonScopedViewModels, so settle can poll it before
     * the lesson exists.
     */
    private fun navigatorOf(activity: WhiteboardActivity): LessonNavigator? =
        WhiteboardActivity::class.java.getDeclaredField("lessonScopedViewModels").apply { isAccessible = true }
            .get(activity)?.let { (it as LessonScopedViewModels).lessonNavigator }

    /**
     * Takes the first emission of the sorted list and keeps page entries only, in sorted order,
     * dropping rows without a page.
     */
    private fun pageIds(navigator: LessonNavigator): List<UUID> =
        runBlocking { navigator.sortedGroupsAndPages.first() }.mapNotNull { it.page?.pageId }

    /** The lesson is open once its navigator has opened a page. */
    private fun startAndOpen(intent: Intent): ActivityController<WhiteboardActivity> =
        start(intent).also { controller -> settle { navigatorOf(controller.get())?.openPageIdValue != null } }

    /**
     * setup() creates, starts, resumes and shows the activity; the wait ends once the tracker has
     * a path or the activity is finishing, which covers both accepted and rejected intents.
     */
    private fun start(intent: Intent): ActivityController<WhiteboardActivity> =
        Robolectric.buildActivity(WhiteboardActivity::class.java, intent).setup().also { controller ->
            settle { controller.get().lessonTracker.fileLessonPath != null || controller.get().isFinishing }
        }

    /**
     * Copies an asset template to target, filesDir/name by default, creating parent folders and
     * overwriting any file already there.
     */
    private fun templateCopy(name: String, target: File = File(app.filesDir, name)): File =
        target.apply { parentFile!!.mkdirs(); app.assets.open("templates/notebooks/$name").use { input -> outputStream().use { input.copyTo(it) } } }

    /** A notebook of the template's page and a second page in the same group. */
    private fun twoPageNotebook(): File {
        // The copied template is read here only to supply the text of the manifest and of
        // page0.svg.
        val source = templateCopy("SWOT Matrix.notebook")
        // Reads every zip entry as text, keyed by entry name.
        val texts = ZipFile(source).use { zip -> zip.entries().toList().associate { it.name to zip.getInputStream(it).readBytes().decodeToString() } }
        // The manifest gains page1.svg only if it has that exact href text for page0; page1 is
        // page0's text with one replacement, so the two pages differ.
        val pages = mapOf(
            "imsmanifest.xml" to texts.getValue("imsmanifest.xml").replace("<file href=\"page0.svg\"/>", "<file href=\"page0.svg\"/><file href=\"page1.svg\"/>"),
            "page0.svg" to texts.getValue("page0.svg"),
            "page1.svg" to texts.getValue("page0.svg").replace("page.F", "page.E"),
        )
        // Only these three entries are written, so any other entry of the template is left out of
        // the new notebook.
        return File(app.filesDir, "Two pages.notebook").apply {
            ZipOutputStream(outputStream()).use { out -> pages.forEach { (name, text) -> out.putNextEntry(ZipEntry(name)); out.write(text.toByteArray()) } }
        }
    }

    @Test
    fun opensALocalNotebook() {
        // a folder and a name with dots, through the manifest's filters
        val file = templateCopy("SWOT Matrix.notebook", File(app.filesDir, "my.lessons/Unit 3.1.notebook"))
        val intent = viewIntent(file.path)
        // Asks the package manager which activity takes the view intent, so the manifest's filters
        // must accept the dotted folder and file names.
        assertEquals(WhiteboardActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        val activity = start(intent).get()
        assertEquals(file.path, activity.lessonTracker.fileLessonPath)
        // the lesson context follows the path once the lesson is built
        settle { activity.lessonTracker.isLocalLesson }
        assertTrue(activity.lessonTracker.isLocalLesson)
    }

    @Test
    fun launcherIntentCreatesANewWhiteboardInTheSharedFilesFolder() {
        // The launcher start has already set the new whiteboard's path by the time start returns.
        val path = start(launcherIntent()).get().lessonTracker.fileLessonPath!!
        assertTrue(path.endsWith(".notebook"))
        // Both sides are compared as canonical paths so that links or relative parts do not break
        // the match.
        assertEquals(File(SMARTDirs.getSMARTSharedFilesDir()).canonicalPath, File(path).parentFile!!.canonicalPath)
        assertTrue(File(path).exists())
        // and the home screen lists it among the recent files
        val recent = app.contentResolver.query(HomeScreenContract.CONTENT_URI_RECENT, null, null, null, null)!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndexOrThrow("uri")) else null }.toList()
        }
        // The recent entry is the view authority, then "/" and then the absolute path, so it holds
        // a double slash.
        assertEquals(listOf("content://vnd.smart.notebookplayer.local/$path"), recent)
    }

    /** The CREATE_TYPE variants of a new whiteboard: the new whiteboard's page is drawn, and the panel that the type asks for shows over it. */
    private fun newWhiteboardShowing(intent: Intent, viewId: Int): WhiteboardActivity {
        // Both conditions are awaited together because the panel can appear before or after the
        // loading view hides; the assertions repeat because settle returns silently at its
        // timeout.
        val activity = startAndOpen(intent).get()
        val view = activity.findViewById<View>(viewId)
        settle { view.isShown && !activity.findViewById<View>(R.id.workspace_loading).isShown }
        assertTrue(view.isShown)
        assertFalse(activity.findViewById<View>(R.id.workspace_loading).isShown)
        return activity
    }

    @Test
    fun aNewWhiteboardToOpenTemplatesShowsTheTemplatePanel() {
        // With AUTO_OPEN_TEMPLATES, the template panel shows and the new-page backgrounds panel
        // stays hidden.
        val activity = newWhiteboardShowing(launcherIntent().putExtra(EXTRA_CREATE_TYPE, "AUTO_OPEN_TEMPLATES"), R.id.navigation_add_template_popup)
        assertFalse(activity.findViewById<View>(R.id.page_background_new_page_popup_view).isShown)
    }

    @Test
    fun aNewWhiteboardIsExtendedAndShowsTheNewPageBackgroundsAndNoTemplatePanel() {
        // A launcher intent with no create type ends with EXTRA_CREATE_EXTENDED_WHITEBOARD in the
        // activity's own intent.
        val activity = newWhiteboardShowing(launcherIntent(), R.id.page_background_new_page_popup_view)
        assertEquals(EXTRA_CREATE_EXTENDED_WHITEBOARD, activity.intent.getStringExtra(EXTRA_CREATE_TYPE))
        assertFalse(activity.findViewById<View>(R.id.navigation_add_template_popup).isShown)
    }

    @Test
    fun aLauncherIntentReopensTheLastLessonAtItsPageWhenTheLibraryIsOn() {
        setLibrary(true)
        val file = twoPageNotebook()
        val first = startAndOpen(viewIntent(file.path))
        val navigator = navigatorOf(first.get())!!
        // The second page's id in the navigator's sorted order is the page that the reopened
        // lesson must show.
        val second = pageIds(navigator)[1]
        navigator.openNextPage()
        settle { navigator.openPageIdValue == second }
        // Once this activity is destroyed with the library on, the launcher start below finds this
        // file and page and opens them.
        first.pause().stop().destroy()

        val reopened = startAndOpen(launcherIntent()).get()
        assertEquals(file.path, reopened.lessonTracker.fileLessonPath)
        assertEquals(second, navigatorOf(reopened)!!.openPageIdValue)
    }

    @Test
    fun withTheLibraryOffNoLessonIsKeptToReopen() {
        val file = templateCopy("SWOT Matrix.notebook")
        startAndOpen(viewIntent(file.path)).pause().stop().destroy()
        // With the library off, nothing is stored after the activity is destroyed, so the launcher
        // start makes a new whiteboard instead of reopening the file.
        assertNull(App.persistentLessonState.read())
        assertNotEquals(file.path, start(launcherIntent()).get().lessonTracker.fileLessonPath)
    }

    @Test
    fun backKeepsTheOpenLessonAndPageForLater() {
        setLibrary(true)
        val file = twoPageNotebook()
        val activity = startAndOpen(viewIntent(file.path)).get()
        val navigator = navigatorOf(activity)!!
        navigator.openNextPage()
        settle { navigator.openPageIdValue == pageIds(navigator)[1] }
        // Back stores the path and current page with reopenOnActivityStart set, and finishes the
        // activity.
        activity.onBackPressed()
        val state = App.persistentLessonState.read()!!
        assertEquals(file.path, state.path)
        assertEquals(pageIds(navigator)[1], state.currentPage)
        assertTrue(state.reopenOnActivityStart)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bootAndTurningTheLibraryOffClearTheSavedLesson() {
        setLibrary(true)
        val file = templateCopy("SWOT Matrix.notebook")
        startAndOpen(viewIntent(file.path)).pause().stop().destroy()
        assertEquals(file.path, App.persistentLessonState.read()?.path)
        // App's storage settings observer
        setLibrary(false)
        assertNull(App.persistentLessonState.read())

        setLibrary(true)
        startAndOpen(viewIntent(file.path)).pause().stop().destroy()
        // setPackage makes the boot broadcast explicit to this app, and its handling clears the
        // state saved by the second open.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(App.persistentLessonState.read())
    }

    @Test
    fun theNextPageButtonOfTheCommandBarOpensTheNextPage() {
        val activity = startAndOpen(viewIntent(twoPageNotebook().path)).get()
        val navigator = navigatorOf(activity)!!
        val (first, second) = pageIds(navigator)
        assertEquals(first, navigator.openPageIdValue)
        // the lesson's UI goes on settling after its first page opens
        val quiet = System.currentTimeMillis() + 5_000
        settle { System.currentTimeMillis() > quiet }
        // pressButton reports whether a button of that name was pressed.
        assertTrue(SmartSystemUIService.pressButton("button_next_page"))
        settle { navigator.openPageIdValue == second }
        assertEquals(second, navigator.openPageIdValue)
    }

    @Test
    fun anotherAppGetsTheFileOnlyOnceTheWhiteboardIsStopped() {
        val file = templateCopy("SWOT Matrix.notebook")
        val controller = startAndOpen(viewIntent(file.path))
        // getAccessService gives another client of the lock service, which asks for the file that
        // the open lesson holds.
        val other = getAccessService(app)
        other.request(file.path) { }
        // A full 20-second wait while the activity stays resumed; the request must not make it
        // finish.
        settle { false }
        assertFalse(controller.get().isFinishing)

        // After pause and stop, a second request makes the activity finish.
        controller.pause().stop()
        other.request(file.path) { }
        settle { controller.get().isFinishing }
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun aUserSwitchOrLocaleChangeFinishesTheWhiteboard() {
        // Each action gets a fresh activity over a new copy of the template, and the action string
        // labels the assertion that fails.
        for (action in listOf(Intent.ACTION_USER_BACKGROUND, Intent.ACTION_LOCALE_CHANGED)) {
            val activity = startAndOpen(viewIntent(templateCopy("SWOT Matrix.notebook").path)).get()
            app.sendBroadcast(Intent(action))
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(action, activity.isFinishing)
        }
    }

    /** The board's cleanup, or its user going to the background, closes the open lesson and gives its file back. */
    @Test
    fun theBoardsCleanupClosesTheOpenLessonAndReleasesItsFile() {
        for (action in listOf(ACTION_CLEANUP, Intent.ACTION_USER_BACKGROUND)) {
            val file = templateCopy("SWOT Matrix.notebook")
            val activity = startAndOpen(viewIntent(file.path)).get()
            // The lesson context is taken before the broadcast so that its scope can be checked
            // after the lesson is closed.
            val lesson = WhiteboardActivity::class.java.getDeclaredField("lessonContext").apply { isAccessible = true }.get(activity) as LessonContext
            app.sendBroadcast(Intent(action))
            val other = getAccessService(app)
            var answer: RequestLockResponse? = null
            // The request is sent again each round until it is answered GRANTED, which happens
            // only once the lesson has let go of the file.
            settle { other.request(file.path) { answer = it }; answer == RequestLockResponse.GRANTED }
            assertEquals(action, RequestLockResponse.GRANTED, answer)
            assertFalse(action, lesson.coroutineScope.isActive)
            // Releasing the lock here lets the next action's lesson lock the file.
            other.release(file.path)
        }
    }

    @Test
    fun aFileThatIsNoPdfShowsTheImportFailureUntilOk() {
        val file = File(app.filesDir, "broken.pdf").apply { writeText("no pdf") }
        // The activity is set up directly, and the notice is then awaited.
        val activity = Robolectric.buildActivity(WhiteboardActivity::class.java, viewIntent(file.path)).setup().get()
        val notice = activity.findViewById<View>(R.id.workspace_import_failure_notification)
        settle { notice.isShown }
        assertEquals(app.getString(R.string.workspace_file_import_failure),
            notice.findViewById<TextView>(R.id.common_warning_notification_message).text.toString())
        assertFalse(activity.isFinishing)
        // The OK button must be shown and clicked; only that click makes the activity finish.
        notice.findViewById<View>(R.id.common_warning_notification_ok).also { assertTrue(it.isShown) }.performClick()
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        // No notebook is left behind for the failed import.
        assertFalse(File(app.filesDir, "broken_pdf.notebook").exists())
    }

    @Test
    fun sendingTheLessonToAnotherAppHandsItACopyThroughTheFileProvider() {
        val activity = startAndOpen(viewIntent(templateCopy("SWOT Matrix.notebook").path)).get()
        val viewModels = WhiteboardActivity::class.java.getDeclaredField("lessonScopedViewModels").apply { isAccessible = true }
            .get(activity) as LessonScopedViewModels
        // shareToApp starts a chooser, which settle catches as the next started activity.
        viewModels.share.shareToApp()
        var chooser: Intent? = null
        settle { shadowOf(app).nextStartedActivity?.also { chooser = it } != null }
        // The chooser wraps the send intent in EXTRA_INTENT, and its EXTRA_STREAM is the provider
        // URI of the copy.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("${app.packageName}.provider", stream.authority)
        // The copy is written to the external cache folder under the lesson's file name.
        assertTrue(File(app.externalCacheDir, "SWOT Matrix.notebook").exists())
    }

    @Test
    fun aFileOfAnotherTypeOpensNothingAndFinishes() {
        val file = File(app.filesDir, "notes.txt").apply { writeText("text") }
        // A text file is rejected: the activity finishes with no lesson path and starts no other
        // activity.
        val activity = start(viewIntent(file.path)).get()
        assertTrue(activity.isFinishing)
        assertNull(activity.lessonTracker.fileLessonPath)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aNewIntentReplacesTheOpenLesson() {
        val first = templateCopy("SWOT Matrix.notebook")
        val second = templateCopy("Table Six Box.notebook")
        val controller = start(viewIntent(first.path))
        // The new intent goes to the running activity, and settle waits until its tracker moves to
        // the second file.
        controller.newIntent(viewIntent(second.path))
        settle { controller.get().lessonTracker.fileLessonPath == second.path }
        assertEquals(second.path, controller.get().lessonTracker.fileLessonPath)
    }

    @Test
    fun aMissingFileShowsFileIsMissingAndFinishes() {
        val missing = File(app.filesDir, "gone.notebook").path
        val activity = start(viewIntent(missing)).get()
        // The missing file starts FileIsMissingActivity, whose data ends in the file's name, and
        // this activity finishes.
        val started: Intent = shadowOf(app).nextStartedActivity
        assertEquals(FileIsMissingActivity::class.java.name, started.component?.className)
        assertEquals("gone.notebook", started.data?.lastPathSegment)
        assertTrue(activity.isFinishing)
        assertNotEquals(missing, activity.lessonTracker.fileLessonPath)
    }
}
