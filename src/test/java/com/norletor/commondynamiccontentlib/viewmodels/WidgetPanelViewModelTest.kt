/*
 * Robolectric tests that drive the widget panel view model, the widgets store and the manifest
 * against a locally started content server, idling the main looper by hand while coroutine work
 * runs on an IO scope. One capabilities flow is shared by the store and the view model, so a test
 * can change what the board offers.
 */
package com.norletor.commondynamiccontentlib.viewmodels

import android.app.Application
import android.os.Looper
import com.norletor.commondynamiccontentlib.SearchStatus
import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.commondynamiccontentlib.WidgetsStore
import com.norletor.commondynamiccontentlib.WidgetsUser
import com.norletor.commondynamiccontentlib.utils.NetworkStatus
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.csserver.ContentServicesServer
import com.norletor.iqplayer.BoardHost
import com.norletor.platformstandin.RegionProvider
import com.norletor.smartid.standin.BoardSignInStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The widgets panel's jobs against the Content Services replacement and the widgets
// service stand-in; the app's own Application waits on other parts.
@ExperimentalCoroutinesApi
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WidgetPanelViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Shared by every store and view model built here; changing its value reaches them all.
     */
    private val capabilities = MutableStateFlow(listOf(WidgetCapability.WHITEBOARD, WidgetCapability.NETWORK_CONNECTION))

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(RegionProvider::class.java, "com.norletor.smartregion.data.RegionProvider")
        ContentServicesServer.start()
        // Signs the board in as teacher before the test builds its objects.
        BoardSignInStandIn.register(app, "teacher")
        BoardHost.bindWidgetsService(app)
    }

    @After
    fun tearDown() {
        scope.cancel()
    }

    /** Runs the main looper until the condition holds. */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // Fails the test after 20 seconds; the 20 ms sleep gives the IO threads time between
            // idles.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Runs the block on the IO scope, idles the main looper until it completes, then returns its
     * result or rethrows its failure; without the idling, main-looper work the block waits on
     * would not run.
     */
    private fun <T> await(block: suspend () -> T): T {
        val result = scope.async { block() }
        idleUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    /**
     * Builds the view model on the shared scope and capabilities with a client whose isGuestUser
     * answers false.
     */
    private fun viewModel(store: WidgetsStore) = WidgetPanelViewModel(
        scope, WidgetsUser(app, scope), store, capabilities,
        object : WidgetPanelViewModel.SmartIdUserClient {
            override fun isGuestUser() = false
        },
        false, {}, NetworkStatus.getInstance(app)
    )

    @Test
    fun searchListsTheOnlineWidgetsAndInstallsOneWithItsPlaceholder() {
        val store = WidgetsStore(app, scope, capabilities)
        val vm = viewModel(store)
        idleUntil { vm.widgets.value.isNotEmpty() }
        // Before any search, the list holds one local widget, Two dice.
        assertEquals(listOf("Two dice"), vm.widgets.value.map { it.name })

        // An empty query lists all online widgets the capabilities allow.
        vm.searchOnline("")
        idleUntil { store.searchStatus.value == SearchStatus.READY && store.filteredResults.value.isNotEmpty() }
        // The document camera needs a capability that the board does not offer.
        assertEquals(listOf("Dice", "Timer"), store.filteredResults.value.map { it.name })

        val dice = store.filteredResults.value.first()
        // Installing the Dice result yields a manifest for version 1.1.0.
        val manifest = await { vm.installWidget(dice) }!!
        assertEquals("1.1.0", manifest.widgetVersion)
        // A template saved with 1.0.0 is served by the installed 1.1.0.
        val placeholder = await {
            WidgetsManifest(app, scope).getWidgetPlaceholder(dice.packageName, "1.0.0", capabilities.value)
        }
        // The assertion message is the placeholder's file name.
        assertTrue(placeholder!!.name, placeholder.isFile)
    }

    @Test
    fun installingAWidgetWithoutAPackageGivesNothing() {
        val store = WidgetsStore(app, scope, capabilities)
        // The camera has no package to install, so the store returns null and the manifest has no
        // placeholder for it either.
        assertNull(await { store.installWidget("com.norletor.widgets.camera", "1.0.0", capabilities.value) })
        assertNull(await { WidgetsManifest(app, scope).getWidgetPlaceholder("com.norletor.widgets.camera", "1.0.0") })
    }

    @Test
    fun theOnlineModeKeepsTheLocalListEmpty() {
        val vm = viewModel(WidgetsStore(app, scope, capabilities))
        idleUntil { vm.widgets.value.isNotEmpty() }

        // Switches to online mode, which is expected to clear the local list.
        vm.handleAllOnlineWidgets()
        // A capability change makes every live observer copy the templates again.
        capabilities.value = listOf(WidgetCapability.WHITEBOARD)
        // Nothing signals that a refill did not happen, so the looper runs for a fixed second and
        // the list is checked afterwards.
        val end = System.currentTimeMillis() + 1_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(emptyList<String>(), vm.widgets.value.map { it.name })
    }
}
