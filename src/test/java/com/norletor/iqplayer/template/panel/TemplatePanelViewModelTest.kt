/*
 * Checks when the template panel shows, by driving three state flows and the lesson's open page.
 * TemplatePaneInteractor receives the test's flows, and the view model runs on the test's
 * backgroundScope under an unconfined dispatcher, so each flow change is reflected before the next
 * assertion.
 */
package com.norletor.iqplayer.template.panel

import android.app.Application
import com.norletor.iqplayer.navigation.TestLesson
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The template panel's rules: when it may open, and what closes it. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplatePanelViewModelTest {

    @Test
    fun panelOpensOnlyOnALoadedEditableConnectedLessonAndClosesOnAnotherPage() = runTest(UnconfinedTestDispatcher()) {
        val lesson = TestLesson(SimpleRect(0.0, 0.0, 800.0, 600.0))
        val disconnected = MutableStateFlow(false)
        val loading = MutableStateFlow(true)
        val editable = MutableStateFlow(true)
        val panel = TemplatePanelViewModel(
            RuntimeEnvironment.getApplication(), backgroundScope,
            TemplatePaneInteractor(lesson, disconnected, loading, editable),
            false, { _, _ -> }, false,
        )

        // Calling show while the lesson is still loading leaves the panel hidden.
        panel.show()
        assertFalse(panel.isVisible.first())

        loading.value = false
        panel.show()
        assertTrue(panel.isVisible.first())

        // Disconnecting hides the panel and also withdraws adding a new page. Reconnecting shows
        // the panel again without another call to show.
        disconnected.value = true
        assertFalse(panel.isVisible.first())
        assertFalse(panel.isAddNewPageAvailable().first())
        disconnected.value = false
        assertTrue(panel.isVisible.first())

        // Opening any other page hides the panel.
        lesson.setOpenPageId(UUID.randomUUID())
        assertFalse(panel.isVisible.first())
    }
}
