/*
 * The tests start the content server and the widgets service, hand one annotation JSON to a
 * loader, and poll the WebView's last evaluated script, which must name the loaded or the failed
 * widget.
 */
package com.norletor.commondynamiccontentlib

import android.app.Application
import android.os.Looper
import android.webkit.WebView
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.csserver.ContentServicesServer
import com.norletor.iqplayer.BoardHost
import com.norletor.platformstandin.RegionProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// HTML widgets placed on a page: the loader installs each annotation's widget through the
// widgets service stand-in and tells the widgets page whether it loaded.
@ExperimentalCoroutinesApi
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WidgetAnnotationLoaderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Loader work runs on this IO scope, off the main looper, so results are polled for; tearDown
     * cancels it to stop leftover jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Before
    fun setUp() {
        // Registers RegionProvider under that authority so content resolver calls to it reach this
        // provider.
        Robolectric.setupContentProvider(RegionProvider::class.java, "com.norletor.smartregion.data.RegionProvider")
        ContentServicesServer.start()
        BoardHost.bindWidgetsService(app)
    }

    @After
    fun tearDown() {
        scope.cancel()
    }

    private fun loadedScript(annotation: String): String {
        val webView = WebView(app)
        val loader = WidgetAnnotationLoader(app, webView, scope, listOf(WidgetCapability.WHITEBOARD))
        // Lets main-looper work queued while the loader was built run before the annotation is
        // added.
        shadowOf(Looper.getMainLooper()).idle()
        loader.addAnnotation(annotation, null)
        val end = System.currentTimeMillis() + 20_000
        // Loops until a script has been evaluated, idling the main looper so posted results can
        // run; the check fails the test after 20 seconds.
        while (shadowOf(webView).lastEvaluatedJavascript.isNullOrEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun aWidgetOnThePageIsInstalledAndLoadedInItsNewestCompatibleVersion() {
        val script = loadedScript("""{"widgetConfig":{"id":"a1","type":"com.norletor.widgets.dice","version":"1.0.0"}}""")

        // Asked for 1.0.0, the loader reports 1.1.0, the version it installed.
        assertEquals("""onWidgetLoaded({"id":"a1","type":"com.norletor.widgets.dice","version":"1.1.0"})""", script)
    }

    @Test
    fun aWidgetThatCannotBeInstalledIsReportedAsFailed() {
        val script = loadedScript("""{"widgetConfig":{"id":"a2","type":"com.norletor.widgets.timer","version":"3.0.0"}}""")

        // The failure script passes the annotation's own config, with version 3.0.0 unchanged,
        // followed by the error text.
        assertEquals("""onWidgetLoadingFailed({"id":"a2","type":"com.norletor.widgets.timer","version":"3.0.0"}, "Unable to install the widget")""", script)
    }
}
