/*
 * Checks `PenPickerViewModel`. The pens it publishes follow the configurations put in and removed.
 * The last configuration for a tool wins. Analytics records "InkToTextPenSelected" only once, and
 * removing a pen emits its tool on `penConfigurationsToReset`. Analytics goes through a tracker
 * that records event names. With the unconfined test dispatcher, collectors see each emission as
 * it happens.
 */
package com.norletor.iqplayer.penpicker.viewmodel

import com.norletor.boardtoolid.PreferredToolColorIndex
import com.norletor.boardtoolid.ToolID
import com.norletor.boardtoolid.ToolType
import com.norletor.iqplayer.analytics.adapter.AnalyticsImpl
import com.norletor.iqplayer.analytics.adapter.NamedEventTracker
import java.util.UUID
import android.app.Application
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The pen picker: the pens the tray reports, the handwriting pen's first selection, and a pen's reset. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PenPickerViewModelTest {

    @Test
    fun pensFollowTheTrayAndTheFirstHandwritingPenIsTrackedOnce() = runTest(UnconfinedTestDispatcher()) {
        val events = mutableListOf<String>()
        // Records only event names; properties are dropped.
        val tracker = object : NamedEventTracker {
            override fun track(eventName: String, properties: Map<String, Any?>) { events += eventName }
        }
        val picker = PenPickerViewModel(MutableStateFlow(true), null, AnalyticsImpl(tracker, UUID.randomUUID()))
        val pen = ToolID(ToolType.Pen, PreferredToolColorIndex.values()[0])
        val highlighter = ToolID(ToolType.Highlighter, PreferredToolColorIndex.values()[0])
        val resets = mutableListOf<ToolID>()
        // Collected in `backgroundScope`, so the collection is cancelled when the test ends.
        backgroundScope.launch { picker.penConfigurationsToReset.collect { resets += it } }

        picker.putPenConfigurations(mapOf(
            pen to PenConfiguration(PenType.REGULAR_PEN, 0xFF000000.toInt(), 4.0, 0),
            highlighter to PenConfiguration(PenType.HIGHLIGHTER_PEN, 0xFFFFFF00.toInt(), 20.0, 0),
        ))
        // These two calls pass 1 as the last argument where the first map passed 0. After both,
        // "InkToTextPenSelected" must still appear only once.
        picker.putPenConfiguration(pen, PenConfiguration(PenType.REGULAR_PEN, 0xFF0000FF.toInt(), 4.0, 1))
        picker.putPenConfiguration(pen, PenConfiguration(PenType.REGULAR_PEN, 0xFF00FF00.toInt(), 6.0, 1))

        assertEquals(listOf("InkToTextPenSelected"), events.filter { it == "InkToTextPenSelected" })
        // The later of the two configurations replaced the earlier one.
        assertEquals(0xFF00FF00.toInt(), picker.pens.first().single { it.toolID == pen }.penConfiguration.color)

        // Removing the highlighter drops it from the pens and emits it exactly once for reset.
        picker.removePenConfiguration(highlighter)
        assertEquals(setOf(pen), picker.pens.first().map { it.toolID }.toSet())
        assertEquals(listOf(highlighter), resets)
    }
}
