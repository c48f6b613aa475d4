/*
 * Checks how the page size popup resizes a test lesson's page. Each test builds a popup over its
 * own lesson with `popupFor`, then reads the lesson's page snapshot and viewport. The shared
 * `resized` list shows whether a resize went through the adjuster's callback or was applied
 * straight to the canvas. The tests cover three cases: growing to 16:9 takes effect at once and
 * closes the page sorter, shrinking waits until the warning is confirmed, and an oversized page is
 * flagged and fixed.
 */
package com.norletor.iqplayer.navigation.viewmodel

import android.app.Application
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.navigation.TestLesson
import com.norletor.iqplayer.navigation.domain.PageSize
import com.norletor.iqplayer.navigation.domain.PageSizeAdjuster
import com.norletor.iqplayer.navigation.domain.PageSizeInteractor
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.center
import com.norletor.iqplayer.util.math.size
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The page size popup resizes the open page, with a warning first where content must shrink. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PageSizePopupViewModelTest {

    /**
     * Collects every canvas passed to the adjuster's resize callback. JUnit makes a new test
     * instance for each test, so the list always starts empty. An empty list means the resize
     * never went through the callback.
     */
    private val resized = mutableListOf<PageCanvas>()

    /**
     * Wires a visibility view model, an adjuster and an interactor into the popup, all in the
     * given scope. The visibility view model is returned too, so a test can watch the page sorter.
     * The tests call this on `backgroundScope`, so the view models' coroutines are cancelled when
     * the test ends.
     */
    private fun CoroutineScope.popupFor(lesson: TestLesson): Pair<PageSizePopupViewModel, NavigationVisibilityViewModel> {
        val visibility = NavigationVisibilityViewModel(this)
        // The callback records the new canvas and returns the snapshot with only its canvas
        // replaced.
        val adjuster = PageSizeAdjuster(this, lesson) { snapshot: PageSnapshot, canvas: PageCanvas ->
            resized += canvas
            snapshot.copy(canvas = canvas)
        }
        return PageSizePopupViewModel(this, visibility, PageSizeInteractor(adjuster)) to visibility
    }

    @Test
    fun growingA4x3PageTo16x9ChangesItsCanvasAtOnce() = runTest(UnconfinedTestDispatcher()) {
        // An 800×600 page is 4:3. At the same height 600, 16:9 gives a width of 600 × 16 / 9 =
        // 1066.67. The centre x stays at 400, so the canvas spans about -133.33 to 933.33.
        val lesson = TestLesson(SimpleRect(0.0, 0.0, 800.0, 600.0))
        val (popup, visibility) = backgroundScope.popupFor(lesson)
        // The sorter is shown first, so that the last assertion proves that choosing a size hides
        // it.
        visibility.isPageSorterVisible.value = true

        // The 4:3 option is disabled because the page already has that shape.
        assertFalse(popup.is4x3Enabled.first())
        assertTrue(popup.is16x9Enabled.first())
        popup.setPageSize(PageSize.To16x9)

        val bounds = lesson.page.snapshot.value.canvas.bounds
        assertEquals(1066.67, bounds.size.x, 0.001)
        assertEquals(600.0, bounds.size.y, 0.001)
        assertEquals(400.0, bounds.center.x, 0.001)
        assertEquals(bounds, lesson.page.viewport.value)
        // Growing the page changed the canvas without calling the resize callback.
        assertTrue(resized.isEmpty())
        assertFalse(visibility.isPageSorterVisible.value)
    }

    @Test
    fun shrinkingWaitsForTheWarningAndTooLargePagesAreReported() = runTest(UnconfinedTestDispatcher()) {
        // This page is already 16:9. Shrinking it to 4:3 at height 600 gives a width of 800.
        val lesson = TestLesson(SimpleRect(0.0, 0.0, 1066.67, 600.0))
        val (popup, _) = backgroundScope.popupFor(lesson)

        popup.setPageSize(PageSize.To4x3)
        // Asking for the smaller size only shows the warning; the canvas keeps its 1066.67 width.
        assertTrue(popup.isResizeWarningVisible.first())
        assertEquals(1066.67, lesson.page.snapshot.value.canvas.bounds.size.x, 0.001)

        // Confirming the warning runs the callback exactly once, with the 800-wide canvas, and
        // hides the warning.
        popup.setPageSizeFromResizeWarning()
        assertFalse(popup.isResizeWarningVisible.first())
        assertEquals(800.0, resized.single().bounds.size.x, 0.001)
        assertEquals(800.0, lesson.page.snapshot.value.canvas.bounds.size.x, 0.001)

        // A 3300×1900 page is flagged as too large as soon as the popup exists, with no call made.
        // Fixing it brings the width down to 3200.
        val tooLarge = TestLesson(SimpleRect(0.0, 0.0, 3300.0, 1900.0))
        val (tooLargePopup, _) = backgroundScope.popupFor(tooLarge)
        assertTrue(tooLargePopup.isTooLargeWarningVisible.first())
        tooLargePopup.fixTooLargePage()
        assertEquals(3200.0, tooLarge.page.snapshot.value.canvas.bounds.size.x, 0.001)
        assertFalse(tooLargePopup.isTooLargeWarningVisible.first())
    }

    @Test
    fun theLarge16x9SizeGrowsTheCanvasButKeepsA16x9View() = runTest(UnconfinedTestDispatcher()) {
        val lesson = TestLesson(SimpleRect(0.0, 0.0, 800.0, 600.0))
        val (popup, _) = backgroundScope.popupFor(lesson)

        // The large 16:9 size makes the canvas 3200 wide. The viewport keeps the plain 16:9 view:
        // 1066.67×600, centred at x 400.
        popup.setPageSize(PageSize.To16x9Large)

        assertEquals(3200.0, lesson.page.snapshot.value.canvas.bounds.size.x, 0.001)
        val viewport = lesson.page.viewport.value
        assertEquals(1066.67, viewport.size.x, 0.001)
        assertEquals(600.0, viewport.size.y, 0.001)
        assertEquals(400.0, viewport.center.x, 0.001)
    }
}
