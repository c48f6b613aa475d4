/*
 * Checks two view models against virtual time. The offline view model is fed a disconnected flag
 * through its interactor. While offline it shows a touch-blocking overlay and an offline reminder
 * on each touch, and after reconnecting it shows an online reminder; each reminder hides after
 * DIALOG_SHOW_TIME. The unsupported-content notice appears on a click and hides when learnMore
 * opens its link. The latest helper keeps each flow's last value readable while runCurrent and
 * advanceTimeBy move the scheduler.
 */
package com.norletor.iqplayer.workspace.viewmodel

import android.app.Application
import com.norletor.iqplayer.browser.domain.BrowserAdapter
import com.norletor.iqplayer.workspace.interactor.OfflineModeInteractor
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The offline overlay and its reminders, and the unsupported-content notice. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineModeViewModelTest {

    /**
     * Collects in backgroundScope, which runTest cancels at the end, on an unconfined dispatcher
     * sharing the test scheduler so values arrive without extra stepping; the getter returns null
     * until the first emission.
     */
    private fun <T> TestScope.latest(flow: Flow<T>): () -> T? {
        var value: T? = null
        backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) { flow.collect { value = it } }
        return { value }
    }

    @Test
    fun offlineOverlayTouchReminderAndReconnectReminder() = runTest {
        val disconnected = MutableStateFlow(false)
        val viewModel = OfflineModeViewModel(OfflineModeInteractor(disconnected))
        val overlay = latest(viewModel.isOfflineTouchInterceptOverlayVisible)
        val offlineReminder = latest(viewModel.isOfflineReminderDialogVisible)
        val onlineReminder = latest(viewModel.isOnlineReminderDialogVisible)
        val anyVisible = latest(viewModel.isVisible)
        assertEquals(listOf(false, false, false, false), listOf(overlay(), offlineReminder(), onlineReminder(), anyVisible()))

        disconnected.value = true
        // runCurrent runs only the tasks due at the current virtual time and moves no clock
        // forward.
        runCurrent()
        assertEquals(true, overlay())
        assertEquals(false, onlineReminder())

        viewModel.interceptTouch()
        runCurrent()
        assertEquals(true, offlineReminder())
        // advanceTimeBy does not run tasks due exactly at its target time, hence the extra
        // millisecond for the hide to happen.
        advanceTimeBy(OfflineModeViewModel.DIALOG_SHOW_TIME + 1)
        assertEquals(false, offlineReminder())

        disconnected.value = false
        runCurrent()
        assertEquals(false, overlay())
        assertEquals(true, onlineReminder())
        // A touch while online shows no offline reminder.
        viewModel.interceptTouch()
        runCurrent()
        assertEquals(false, offlineReminder())
        advanceTimeBy(OfflineModeViewModel.DIALOG_SHOW_TIME + 1)
        assertEquals(false, onlineReminder())
        assertEquals(false, anyVisible())
    }

    @Test
    fun unsupportedContentNoticeShowsOnClickAndLearnMoreOpensTheLinkAndHidesIt() = runTest {
        // One buffer slot lets tryEmit succeed without suspending once the view model collects.
        val clicks = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
        val opened = mutableListOf<String>()
        val viewModel = UnsupportedContentNotificationViewModel(backgroundScope, clicks, object : BrowserAdapter {
            override fun openUrl(url: String) { opened += url }
        })
        val visible = latest(viewModel.isVisible)
        runCurrent()
        assertEquals(false, visible())

        clicks.tryEmit(Unit)
        runCurrent()
        assertEquals(true, visible())

        viewModel.learnMore()
        runCurrent()
        // Exactly one link is opened; its address is not checked.
        assertEquals(1, opened.size)
        assertEquals(false, visible())
    }
}
