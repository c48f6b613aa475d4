/*
 * Checks that LppSaver waits for save signals to settle. Three signals half a second apart save
 * nothing, and a single save of lesson-1 follows two seconds after the last.
 */
package com.norletor.iqplayer.realtime.adapter

import android.app.Application
import android.os.Looper
import com.norletor.iqplayer.realtime.TestRealtimeSession
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A cloud lesson's realtime space is saved back to content services after its edits settle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LppSaverTest {
    private val scope = MainScope()

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun aBurstOfEditsSavesTheLessonSpaceOnceTwoSecondsAfterTheLast() {
        val session = TestRealtimeSession(TestRealtimeSession.newShardUrl())
        // The buffer lets tryEmit hand signals over from the test thread without suspending.
        val saveSignals = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
        LppSaver(scope, "lesson-1", session, saveSignals)
        val looper = shadowOf(Looper.getMainLooper())
        // Lets the saver start collecting before the first signal.
        looper.idle()

        repeat(3) {
            saveSignals.tryEmit(Unit)
            looper.idleFor(Duration.ofMillis(500))
        }
        assertEquals(emptyList<String>(), session.saved)

        // Half a second of the gap has already passed since the last signal. The extra two seconds
        // take the looper clock past the two-second mark, and session.saved records the space name
        // and content id.
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("space lesson-1 lesson-1"), session.saved)
    }
}
