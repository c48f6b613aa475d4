/*
 * Checks when SharingProgressViewModel shows progress for a lesson's first upload to the class.
 * The shared lesson is a proxy whose isInitialSharingFinished is a flow the test controls; every
 * other call returns null. A LessonSharingCoordinator delivers that lesson through a
 * LocalLessonSharer, and the view model's isVisible emissions are collected into a list that each
 * test inspects after running the main looper.
 */
package com.norletor.iqplayer.classpanel.viewmodel

import android.app.Application
import com.norletor.iqplayer.realtime.TestRealtimeSession.Companion.idleMain
import com.norletor.iqplayer.sharing.domain.LessonSharingCoordinator
import com.norletor.iqplayer.sharing.domain.LocalLessonSharer
import com.norletor.iqplayer.sharing.domain.NoOpLessonDeliveryMonitor
import com.norletor.iqplayer.sharing.domain.SharedInteractiveLesson
import java.lang.reflect.Proxy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The progress shown while a local lesson is first shared with the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharingProgressViewModelTest {
    private val scope = MainScope()
    /**
     * Starts false; setting it to true marks the first upload as done.
     */
    private val isInitialSharingFinished = MutableStateFlow(false)
    // A shared lesson whose first upload finishes when the test says so.
    private val sharedLesson = Proxy.newProxyInstance(
        SharedInteractiveLesson::class.java.classLoader, arrayOf(SharedInteractiveLesson::class.java)
    ) { _, method, _ -> if (method.name == "isInitialSharingFinished") isInitialSharingFinished else null }
        as SharedInteractiveLesson

    /**
     * The sharer's first lambda returns an already completed deferred, so starting to share yields
     * the proxy lesson at once. Only isLocalLesson differs between the tests.
     */
    private fun coordinator(isLocalLesson: Boolean) = LessonSharingCoordinator(
        scope, emptySet(), LocalLessonSharer({ CompletableDeferred(sharedLesson) }) {}, isLocalLesson,
        NoOpLessonDeliveryMonitor
    )

    /**
     * The list is returned at once and fills with every emission as the scope's coroutines run on
     * the main looper.
     */
    private fun Flow<Boolean>.record() = mutableListOf<Boolean>().also { seen -> onEach { seen += it }.launchIn(scope) }

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun progressShowsWhileALocalLessonIsFirstSharedOnline() {
        val coordinator = coordinator(isLocalLesson = true)
        val seen = SharingProgressViewModel(coordinator, MutableStateFlow(true)).isVisible.record()
        idleMain()

        coordinator.startSharing()
        idleMain()
        assertEquals(true, seen.last())

        isInitialSharingFinished.value = true
        // idleFor advances the main looper's clock by three seconds, so tasks posted with a delay
        // up to that long run before the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(false, seen.last())
    }

    @Test
    fun aCloudLessonNeedsNoInitialSharing() {
        val coordinator = coordinator(isLocalLesson = false)
        val seen = SharingProgressViewModel(coordinator, MutableStateFlow(true)).isVisible.record()
        coordinator.startSharing()
        idleMain()

        // A cloud lesson never shows progress: the only emission is the initial false.
        assertEquals(listOf(false), seen)
    }
}
