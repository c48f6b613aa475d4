/*
 * Follows the static lab bridge through one lifetime, calling its JavaScript interface methods
 * directly where the page's script would. The bridge is built with a SmartIdProvider that returns
 * fixed ids and tokens, and it loads the lab asset page. Its health goes from false before the
 * page reports loaded, to true after onWebViewLoaded, and back to false once a collaboration state
 * load is answered with failure. The script that the bridge sends to the page is read back from
 * the WebView shadow, and idleMain runs the main looper between steps so that the bridge's posted
 * work and coroutines finish.
 */
package com.norletor.iqplayer.staticlab.glue

import android.app.Application
import android.webkit.WebView
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.iqplayer.realtime.TestRealtimeSession.Companion.idleMain
import com.norletor.platformstandin.RegionProvider
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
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

/**
 * The static lab's bridge: it loads the lab page from the assets, and the page calls back through
 * its JavaScript interface (here called as the page would, since no script runs).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StaticLabBridgeTest {
    private val scope = MainScope()
    /**
     * "token-1" is the token that the access token request must hand back to the page.
     */
    private val smartId = object : SmartIdProvider {
        override suspend fun fetchAccountId() = "account-1"
        override suspend fun fetchAccessToken(showSignBackIn: Boolean, onFailBlock: () -> Unit) = "token-1"
        override suspend fun fetchBoardAccessToken(onFailBlock: () -> Unit) = "board-token"
        override fun showSignBackIn() {}
        override fun isHealthy() = true
    }

    /**
     * Cancels the scope, so that a load still suspended in the launched coroutine does not outlive
     * the test.
     */
    @After
    fun tearDown() = scope.cancel()

    /**
     * The bridge keeps its WebView in a private field, read here by reflection to reach its
     * shadow.
     */
    private fun StaticLabBridge.webView() = StaticLabBridge::class.java.getDeclaredField("webView")
        .apply { isAccessible = true }.get(this) as WebView

    @Test
    fun theBridgeIsHealthyOnceThePageLoadsAndUntilACollaborationStateFailsToLoad() {
        // The board's region service, which the bridge asks for the region before loading the page.
        Robolectric.setupContentProvider(RegionProvider::class.java, "com.norletor.smartregion.data.RegionProvider")
        val bridge = StaticLabBridge(RuntimeEnvironment.getApplication(), smartId)
        idleMain()
        val page = shadowOf(bridge.webView())
        assertEquals("file:///android_asset/lab/static_lab.html", page.lastLoadedUrl)
        // The page has loaded, but the bridge is not healthy until the page reports it through
        // onWebViewLoaded.
        assertFalse(bridge.isHealthy())

        bridge.onWebViewLoaded()
        assertTrue(bridge.isHealthy())

        bridge.requestAccessToken("7")
        idleMain()
        // The request id "7" comes back as the first argument of resolvePromise, followed by the
        // token and a null error.
        assertEquals("resolvePromise(7,\"token-1\",null);", page.lastEvaluatedJavascript)

        bridge.onActivityChanged("widget-1", "{\"score\":3}")
        // State stored under a widget id is returned unchanged for that id.
        assertEquals("{\"score\":3}", bridge.getCollaborativeStateJson("widget-1"))

        // The failure is captured inside the coroutine, because loadWebCollaborationState suspends
        // until the page answers and throws there.
        var failure: Throwable? = null
        scope.launch {
            try {
                bridge.loadWebCollaborationState("lesson-1", setOf("widget-1"))
            } catch (e: RuntimeException) {
                failure = e
            }
        }
        idleMain()
        // The first load request gets id "0", and the widget set is passed to the page as a JSON
        // array.
        assertEquals("loadWebCollaborationState(\"0\",\"lesson-1\",[\"widget-1\"]);", page.lastEvaluatedJavascript)
        // Answering request "0" with false and a message resumes the suspended load with a
        // RuntimeException that wraps "no state".
        bridge.onLoadWebCollaborationStateComplete("0", false, "no state")
        idleMain()
        assertEquals("Failure trying to load lab collaboration state: no state", failure?.message)
        // A failed load leaves the bridge unhealthy even though its page is still loaded.
        assertFalse(bridge.isHealthy())
    }
}
