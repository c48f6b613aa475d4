/*
 * Robolectric test that carries button calls from the command bar manager through started-service
 * intents into the bar service and checks that a press reaches the registered listener.
 */
package com.norletor.commoncommandbar

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent
import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commoncommandbar.buttons.enums.ButtonRegion
import com.norletor.commoncommandbar.buttons.enums.ButtonState
import com.norletor.smartsystemui.SmartSystemUIService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The app's own Application waits on other parts; these jobs need only a plain one.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonCommandBarManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Hands the intents that the client library started to the bar service, as Android would. */
    private fun deliverStartedIntents() {
        while (true) {
            // nextStartedService removes each intent it returns and gives null once the queue is
            // empty, which ends the loop.
            val intent: Intent = shadowOf(context).nextStartedService ?: break
            // Each intent gets a freshly created service and one start command, with flags 0 and
            // start id 1.
            Robolectric.buildService(SmartSystemUIService::class.java, intent).create().startCommand(0, 1)
        }
        // Runs the work the service posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pressingARegisteredButtonReachesTheListener() {
        val events = mutableListOf<ButtonChangeEvent>()
        val manager = CommonCommandBarManager(context)
        manager.register(context) { events.add(it) }
        manager.addButton(
            ButtonInfo.ButtonInfoBuilder("button_undo").withRegion(ButtonRegion.BUTTON_REGION_MIDDLE).build()
        )
        manager.setButtonState("button_undo", ButtonState.BUTTON_STATE_TOGGLED)
        manager.setButtonEnabled("button_hidden", false)
        // Until the intents are delivered the service has seen none of the calls above, so this
        // must come before any press.
        deliverStartedIntents()

        assertTrue(SmartSystemUIService.pressButton("button_undo"))
        // button_hidden was only disabled, never added, so pressing it fails and produces no
        // event.
        assertFalse(SmartSystemUIService.pressButton("button_hidden"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("button_undo"), events.map { it.buttonId })
        assertEquals(ButtonState.BUTTON_STATE_TOGGLED, events.single().state)
        manager.unregister()
    }
}
