/*
 * Checks how a LabViewModel follows the open lab widget: each test writes openWidget.value, and
 * the view model's flows are read through latest(). latest() collects on MainScope, which under
 * Robolectric runs on the paused main looper, so every read idles that looper first to let pending
 * emissions through. Only isConnected changes between tests, and it decides whether opening a
 * widget shows a player or a connection error. The third test also feeds isWorkspaceActivity into
 * GroupWorkspaceParticipantCountWarningViewModel together with a student count that it changes.
 */
package com.norletor.iqplayer.lab.viewmodel

import android.app.Application
import android.os.Looper
import com.norletor.commonplayer.smartid.domain.NullSmartIdProviderImpl
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.lab.domain.ActivityJsonParser
import com.norletor.iqplayer.lesson.domain.LabWidgetInfo
import com.norletor.iqplayer.lesson.domain.SourceMarkedInteractiveLesson
import com.norletor.iqplayer.realtime.TestRealtimeSession
import com.norletor.iqplayer.widget.domain.OpenLabWidget
import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo
import java.lang.reflect.Proxy
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A lab widget opened on a page: whether the lab player opens, and its errors. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LabViewModelTest {
    /**
     * Coroutines launched here run only when the main looper is idled, which latest() does before
     * each read.
     */
    private val scope = MainScope()
    /**
     * The widget state each test drives; a default OpenLabWidgetInfo() reads as no widget open, as
     * the first test shows.
     */
    private val openWidget = MutableStateFlow(OpenLabWidgetInfo())

    /** The lesson behind the widget: no pages open, no lab lesson. */
    private val lesson = Proxy.newProxyInstance(
        SourceMarkedInteractiveLesson::class.java.classLoader, arrayOf(SourceMarkedInteractiveLesson::class.java)
    ) { _, method, _ -> if (method.name == "getOpenLabLessonId") MutableStateFlow<UUID?>(null) else emptyFlow<Any>() }
        as SourceMarkedInteractiveLesson

    /**
     * Every test builds its own view model over the shared openWidget; the FileHelper proxy
     * answers every call with null, and "lab" comes back as the first segment of the player's
     * htmlPath.
     */
    private fun labViewModel(isConnected: Flow<Boolean>) = LabViewModel(
        scope,
        object : OpenLabWidget(scope, lesson) {
            // Overriding the flow lets the view model see openWidget's values directly.
            override val labWidgetInfo: Flow<OpenLabWidgetInfo> = openWidget
        },
        NullSmartIdProviderImpl(),
        { TestRealtimeSession(TestRealtimeSession.newShardUrl()) },
        false,
        { null },
        null,
        "lab",
        Proxy.newProxyInstance(FileHelper::class.java.classLoader, arrayOf(FileHelper::class.java)) { _, _, _ -> null } as FileHelper,
        Dispatchers.Main,
        ActivityJsonParser(),
        isConnected,
    ) {}

    /**
     * Starts collecting at once and returns a reader; the reader idles the main looper so queued
     * emissions land in value, which stays null until the first one.
     */
    private fun <T> Flow<T>.latest(): () -> T? {
        var value: T? = null
        onEach { value = it }.launchIn(scope)
        return { shadowOf(Looper.getMainLooper()).idle(); value }
    }

    /**
     * Random widget and page ids with an empty "{}" activity JSON; the workspace test copies it
     * with other JSON.
     */
    private val labWidget = OpenLabWidgetInfo(UUID.randomUUID(), UUID.randomUUID(), LabWidgetInfo("{}", null, emptyMap()))

    @Test
    fun theLabIsOpenOnlyWhileALabWidgetIsOpen() {
        // isOpen must follow openWidget both ways: false, true once a widget is set, false again
        // after a reset.
        val isOpen = labViewModel(flowOf(true)).isOpen.latest()
        assertEquals(false, isOpen())
        openWidget.value = labWidget
        assertEquals(true, isOpen())
        openWidget.value = OpenLabWidgetInfo()
        assertEquals(false, isOpen())
    }

    @Test
    fun aLabOpenedWithoutNetworkReportsAConnectionErrorAndShowsNoPlayer() {
        val vm = labViewModel(flowOf(false))
        val errors = vm.labErrors.latest()
        val player = vm.labPlayerInfo.latest()
        openWidget.value = labWidget
        // With isConnected false, opening a widget gives CONNECTION and the player info stays
        // NO_OPEN_WIDGET.
        assertEquals(LabError.CONNECTION, errors())
        assertEquals(NO_OPEN_WIDGET, player())
    }

    @Test
    fun aGroupWorkspaceActivityPlaysAndWarnsUntilTwoStudentsHaveJoined() {
        val vm = labViewModel(flowOf(true))
        val students = MutableStateFlow(1)
        val warning = GroupWorkspaceParticipantCountWarningViewModel(scope, vm.isWorkspaceActivity, students).isVisible.latest()
        val player = vm.labPlayerInfo.latest()
        // A template of type "workspace" is what marks the activity as a workspace activity here.
        openWidget.value = labWidget.copy(labWidget = LabWidgetInfo("""{"template":{"name":"Groups","type":"workspace"}}""", null, emptyMap()))

        // The path joins the "lab" prefix, the widget id and index.html.
        assertEquals("lab/${labWidget.widgetId}/index.html", player()!!.htmlPath)
        // With one student the warning is visible; raising the count to two hides it.
        assertEquals(true, warning())
        students.value = 2
        assertEquals(false, warning())
    }
}
