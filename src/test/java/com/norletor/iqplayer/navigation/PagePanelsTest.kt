/*
 * Drives WhiteboardActivity under Robolectric with a real template notebook: open() copies an
 * asset into filesDir, starts the activity with an ACTION_VIEW content URI and waits for a loaded
 * open page. The tests reach the activity's private lessonScopedViewModels and lessonContext by
 * reflection, act on view models or on views, and check page snapshots and view model flows. The
 * activity's work runs on the main looper, so settle() idles that looper until a condition holds
 * or 20 seconds pass. await() runs a suspending read on Dispatchers.Default while settle() keeps
 * the looper turning, so reads that depend on main-thread work can still finish.
 */
package com.norletor.iqplayer.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norletor.bindings.cwbdocument.ImageBrush
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.cwbdocument.backgroundImageId
import com.norletor.iqplayer.App
import com.norletor.iqplayer.LessonScopedViewModels
import com.norletor.iqplayer.R
import com.norletor.iqplayer.WhiteboardActivity
import com.norletor.iqplayer.contentsearch.contentpanel.ui.AddContentFileProviderHelper
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.fetchSnapshot
import com.norletor.iqplayer.lesson.domain.readBytes
import com.norletor.iqplayer.navigation.domain.PageSize
import com.norletor.iqplayer.navigation.ui.PageSorterPopupMenuUI
import com.norletor.iqplayer.navigation.viewmodel.NavigationPageSorterPageViewModel
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackground
import com.norletor.iqplayer.util.math.size
import com.norletor.iqplayer.workspace.viewmodel.LoadingViewModel
import java.awt.image.BufferedImage
import java.io.File
import java.util.UUID
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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

/** The page and panel jobs on a template notebook opened in WhiteboardActivity, through its lesson-scoped view models. */
@RunWith(RobolectricTestRunner::class)
class PagePanelsTest {
    /**
     * A getter, so the application is looked up on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: WhiteboardActivity

    @Before
    fun startWorkManager() {
        // Sets up WorkManager through the startup library's initializer before any activity
        // starts.
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
        // FileProvider keeps each authority's folders, from the first application in the JVM, for good: this test's are others
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Polls every 20 ms up to 20 seconds and then idles once more, so work posted while the
     * condition came true still runs; settle { false } just runs the looper for the full 20
     * seconds.
     */
    private fun settle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Clicks the view as a user can: only if it is shown. */
    private fun click(view: View) {
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(view.isShown)
        view.performClick()
    }

    /** Runs a suspending read off the main thread while the main looper goes on. */
    private fun <T> await(block: suspend () -> T): T {
        // A new scope per call, not cancelled afterwards; if settle gives up first, runBlocking
        // keeps waiting until the 20 second timeout ends the block with an exception.
        val result = CoroutineScope(Dispatchers.Default).async { withTimeout(20_000) { block() } }
        settle { result.isCompleted }
        return runBlocking { result.await() }
    }

    /**
     * Reads a private field by name, so renaming that field in the activity breaks these tests
     * with NoSuchFieldException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(name: String): T =
        WhiteboardActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity) as T

    /**
     * The !! fails while the activity has not yet set its lesson-scoped view models.
     */
    private val vm get() = field<LessonScopedViewModels?>("lessonScopedViewModels")!!
    private val lesson: InteractiveLesson get() = field<LessonContext?>("lessonContext")!!.lesson
    private val navigator get() = vm.lessonNavigator
    /**
     * Throws when no page is open.
     */
    private val openPageId get() = navigator.openPageIdValue!!
    /**
     * Takes the first list emitted and keeps page ids in order, dropping entries that have no
     * page.
     */
    private fun pageIds() = await { navigator.sortedGroupsAndPages.first() }.mapNotNull { it.page?.pageId }
    private fun snapshot(pageId: UUID = openPageId): PageSnapshot = await { lesson.getInteractivePage(pageId).fetchSnapshot() }

    /** A template notebook copied to the files folder and opened as a local file, once its first page is open and loaded. */
    private fun open(name: String) {
        // Copies the named template into filesDir, replacing any earlier copy, so the activity
        // opens a local file.
        val file = File(app.filesDir, name).apply { app.assets.open("templates/notebooks/$name").use { input -> outputStream().use { input.copyTo(it) } } }
        // The URI is the content authority followed by the file's absolute path.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local${file.path}"))
        // setup() takes the activity through create, start and resume so its view models start
        // working.
        activity = Robolectric.buildActivity(WhiteboardActivity::class.java, intent).setup().get()
        // The first wait ends once a page is open; the second once the loading flag is cleared.
        settle { field<LessonScopedViewModels?>("lessonScopedViewModels")?.lessonNavigator?.openPageIdValue != null }
        settle { !field<LoadingViewModel>("loadingViewModel").isLoading.value }
    }

    @Test
    fun aTemplatePickedFromItsCategoryIsAddedAsTheNextPageWithItsContent() {
        open("Circle Map.notebook")
        val first = openPageId
        val panel = vm.template.templatePanelViewModel
        panel.show()
        assertTrue(await { panel.isVisible.first { it } })
        val title = app.getString(R.string.template_circle_map)
        // Searches the first item list of every category for the entry with the localized Circle
        // Map title.
        val item = vm.template.categoryViewModels.flatMap { await { it.items.first() } }.first { it.templateTitle == title }
        item.onItemClicked()
        // Waits for both the second page and a change of the open page, since either can come
        // first.
        settle { pageIds().size == 2 && openPageId != first }

        val added = openPageId
        // The added page sits right after the page that was open.
        assertEquals(listOf(first, added), pageIds())
        assertFalse(await { panel.isVisible.first() })
        val page = snapshot(added)
        assertEquals(title, page.title)
        assertTrue(page.foreground.isNotEmpty())
        // The opened file is Circle Map itself, so the added page must have as many foreground
        // objects as its first page.
        assertEquals(snapshot(first).foreground.size, page.foreground.size)
    }

    @Test
    fun aTemplatePickedWhileThePanelFillsTheOpenPageReplacesItsContentWithoutANewPage() {
        open("SWOT Matrix.notebook")
        val page = openPageId
        // With useOpenPage set, picking a template replaces the open page's content; after the
        // pick the flag is back to false.
        vm.template.templatePanelViewModel.useOpenPage = true
        val title = app.getString(R.string.template_circle_map)
        vm.template.categoryViewModels.flatMap { await { it.items.first() } }.first { it.templateTitle == title }.onItemClicked()
        settle { snapshot().title == title }

        assertEquals(title, snapshot().title)
        assertEquals(listOf(page), pageIds())
        assertEquals(page, openPageId)
        assertFalse(vm.template.templatePanelViewModel.useOpenPage)
    }

    @Test
    fun thePageSorterListsThePagesOpensTheOneTappedAndPreviousWrapsAround() {
        open("SWOT Matrix.notebook")
        val first = openPageId
        // Adds a blank page; the added page becomes the open one.
        await { navigator.addTemplateToNewPage(PageSorterPopupMenuUI.BLANK_NOTEBOOK_TEMPLATE_PATH) }
        settle { openPageId != first }
        val second = openPageId

        vm.navigation.togglePageSorterPopup()
        assertTrue(await { vm.navigation.isPageSorterSelected.first() })
        val pages = await { vm.navigation.sortedGroupsAndPages.first() }.filterIsInstance<NavigationPageSorterPageViewModel>()
        // Sorter entries carry zero-based pageIndex, while openPageNumbers shows one-based text
        // such as "1".
        assertEquals(listOf(first to 0, second to 1), pages.map { it.page!!.pageId to it.pageIndex })

        pages[0].open()
        settle { openPageId == first }
        assertEquals(first, openPageId)
        assertTrue(await { pages[0].isOpen.first() })
        assertEquals("1", await { vm.navigation.openPageNumbers.first() })

        // From the first page, previous wraps to the last page, here the second.
        vm.navigation.openPreviousPage()
        settle { openPageId == second }
        assertEquals(second, openPageId)
        assertEquals("2", await { vm.navigation.openPageNumbers.first() })
    }

    @Test
    fun deletingTheOnlyPageFromThePageMenuLeavesANewBlankPage() {
        open("SWOT Matrix.notebook")
        val first = openPageId
        vm.navigation.togglePageSorterPopupMenu()

        // Deleting the only page hides the menu and leaves one new page whose id differs from the
        // deleted one and whose foreground is empty.
        vm.pageSorterPopupMenu.deletePage(PageSorterPopupMenuUI.BLANK_NOTEBOOK_TEMPLATE_PATH)
        assertFalse(await { vm.pageSorterPopupMenu.isVisible.first() })
        settle { pageIds().let { it.size == 1 && first !in it } }

        assertEquals(listOf(openPageId), pageIds())
        assertNotEquals(first, openPageId)
        assertTrue(snapshot().foreground.isEmpty())
    }

    @Test
    fun shrinkingThePageFromThePopupWaitsForTheWarningThenFitsTheContent() {
        open("SWOT Matrix.notebook")
        val popup = vm.pageSizePopup
        val before = snapshot()
        // The template page must be wider than 800 for a 4:3 resize to shrink it.
        assertTrue(before.canvas.bounds.size.x > 800.0)

        // Choosing a size only raises the warning; the canvas stays as it was until the warning is
        // confirmed.
        popup.setPageSize(PageSize.To4x3)
        assertTrue(await { popup.isResizeWarningVisible.first() })
        assertEquals(before.canvas.bounds.size.x, snapshot().canvas.bounds.size.x, 0.01)

        popup.setPageSizeFromResizeWarning()
        settle { snapshot().canvas.bounds.size.x < before.canvas.bounds.size.x }
        val after = snapshot()
        val bounds = after.canvas.bounds
        // A 4:3 page comes out as 800 by 600.
        assertEquals(800.0, bounds.size.x, 0.01)
        assertEquals(600.0, bounds.size.y, 0.01)
        // The same annotations stay, in the same order, and each must lie horizontally within the
        // new bounds give or take half a unit; vertical edges are not checked.
        assertEquals(before.foreground.map { it.id }, after.foreground.map { it.id })
        after.foreground.map { it.record.bounds }.forEach {
            assertTrue("$it in $bounds", it.left >= bounds.left - 0.5 && it.right <= bounds.right + 0.5)
        }
    }

    @Test
    fun aBackgroundPickedInThePageSorterPopupIsThePageStyle() {
        open("SWOT Matrix.notebook")
        vm.pageBackground.showPageSorterPageBackgroundPopup()
        // Runs the looper the full 20 seconds so the popup is inflated before it is looked up.
        settle { false }
        val popup = activity.findViewById<RecyclerView>(R.id.page_background_page_sorter_popup_view)
        // A RecyclerView builds its item views only during layout, so the popup is measured and
        // laid out by hand at 4000 by 200 to make its items exist and be shown.
        popup.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        popup.layout(0, 0, 4000, 200)

        // Popup items are found by a colour or drawable resource id, which these items use as
        // their view id.
        click(popup.findViewById(R.color.page_background_gray))
        settle { (snapshot().style.record.background as? SolidBrush)?.color == app.getColor(R.color.page_background_gray) }
        assertEquals(app.getColor(R.color.page_background_gray), (snapshot().style.record.background as SolidBrush).color)
        assertEquals(PageBackground.GRAY, await { vm.pageBackground.selectedBackgrounds.first() })

        click(popup.findViewById(R.drawable.page_background_preview_graph))
        settle { snapshot().style.record.background is ImageBrush }
        val style = snapshot().style.record
        assertTrue(style.background is ImageBrush)
        // The graph background's image id resolves through the lesson to a resource that reads
        // back as JPEG.
        val image = await { lesson.resolveResourceId(style.backgroundImageId!!) }
        assertEquals("image/jpeg", App.resourceReader.readBytes(image).mimeType)
        assertEquals(PageBackground.GRAPH, await { vm.pageBackground.selectedBackgrounds.first() })
    }

    @Test
    fun aNewBlankPageAsksForItsBackgroundAndEachPageKeepsTheOneChosenOnIt() {
        open("SWOT Matrix.notebook")
        val first = openPageId
        vm.pageBackground.showPageSorterPageBackgroundPopup()
        // Colours the first page directly through the view model, without clicking the popup.
        vm.pageBackground.chooseColor(app.getColor(R.color.page_background_gray), PageBackground.GRAY)
        settle { snapshot(first).style.record.background is SolidBrush }

        await { navigator.addTemplateToNewPage(PageSorterPopupMenuUI.BLANK_NOTEBOOK_TEMPLATE_PATH) }
        // a new blank page asks for its background, with BLANK chosen
        assertTrue(await { vm.pageBackground.newPageUIVisibles.first { it } })
        assertNotEquals(first, openPageId)
        assertEquals(PageBackground.BLANK, await { vm.pageBackground.selectedBackgrounds.first() })

        vm.navigation.openPage(first)
        // Waits until the background view model follows the open page before reading its state.
        settle { vm.pageBackground.pageId == first }
        assertFalse(await { vm.pageBackground.newPageUIVisibles.first() })
        assertEquals(PageBackground.GRAY, await { vm.pageBackground.selectedBackgrounds.first() })
    }

    @Test
    fun withoutProTheFileTilesOfTheTemplatePanelStayHiddenAndStartNothing() {
        open("SWOT Matrix.notebook")
        // The rest of the test depends on pro being off.
        assertFalse(vm.template.templatePanelViewModel.isIqProEnabled)
        vm.template.templatePanelViewModel.show()
        settle { false }
        // Drains activities started before this point, so the later assertNull sees only ones
        // started by the panel.
        while (shadowOf(app).nextStartedActivity != null) Unit

        // The file tiles' container is GONE, and neither button is shown.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.file_linear_layout).visibility)
        assertFalse(activity.findViewById<View>(R.id.new_file_button).isShown)
        assertFalse(activity.findViewById<View>(R.id.open_file_library_button).isShown)
        settle { false }
        assertFalse(vm.fileClosingNotification.isNotificationVisible())
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun aCameraPictureIsInsertedOnTheOpenPage() {
        open("SWOT Matrix.notebook")
        val before = snapshot().foreground.size
        // Writes a 60 by 40 JPEG to the capture URI handed out by the content provider.
        val capture = AddContentFileProviderHelper.getUriFromProvider(app)
        app.contentResolver.openOutputStream(capture)!!.use { ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", it) }

        // Delivers an OK result with no data intent for request code 1201, as if the camera had
        // returned.
        shadowOf(activity).callOnActivityResult(1201, Activity.RESULT_OK, null)
        settle { snapshot().foreground.size > before }

        // The picture is expected to be the newest foreground object, one more than before.
        val picture = snapshot().foreground.last()
        assertEquals(before + 1, snapshot().foreground.size)
        val bytes = App.resourceReader.readBytes(await { lesson.resolveResourceId(picture.imageIds.single()) })
        assertEquals("image/jpeg", bytes.mimeType)
        // The capture file is gone once the picture has been inserted.
        assertFalse(File(app.filesDir, "captures/NotebookCameraCapture.jpg").exists())
    }
}
