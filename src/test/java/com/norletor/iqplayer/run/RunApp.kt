// The run command's host (README, "Run"): Android is played by Robolectric, so this starts App and
// WhiteboardActivity in a Robolectric sandbox with the intent its arguments give, lets the main looper
// run, and prints what the screen shows. It does the host's part only (delivering started activities,
// services and broadcasts, the command bar's presses, clicks and keys); the app's own code does the
// rest. Its name matches none of surefire's test patterns, so `mvn test` does not run it.
package com.norletor.iqplayer.run

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.norletor.csserver.ContentServicesServer
import com.norletor.homescreen.clientapi.HomeScreenContract
import com.norletor.homescreen.standin.HomeScreenProvider
import com.norletor.platformstandin.AdvancedSettingsProvider
import com.norletor.platformstandin.RegionProvider
import com.norletor.smartsystemui.SmartSystemUIService
import com.norletor.wmbserver.WmbServer
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * `RunApp [--create-type TYPE] [--out DIR] [FILE] [COMMAND ...]`: FILE opens as a VIEW intent, none
 * starts the launcher intent (a new whiteboard). Each COMMAND argument, then each line of standard
 * input, is one command; see [RunSession.help].
 */
object RunApp {
    @JvmStatic
    fun main(args: Array<String>) {
        // The session runs in Robolectric's class loader, so the arguments travel as a property.
        System.setProperty("run.args", args.joinToString("\u0000"))
        val result = JUnitCore().run(RunSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.out.flush()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunSession {
    private val app get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private lateinit var outDir: File
    private var shots = 0
    private var serviceStarts = 0

    private val current: Activity?
        get() = controllers.lastOrNull { !it.get().isFinishing && !it.get().isDestroyed }?.get()

    @Test
    fun run() {
        val args = System.getProperty("run.args").orEmpty().split("\u0000").filter { it.isNotEmpty() }.toMutableList()
        var createType: String? = null
        outDir = File("target/run")
        while (args.firstOrNull()?.startsWith("--") == true) {
            when (args.removeAt(0)) {
                "--create-type" -> createType = args.removeAt(0)
                "--out" -> outDir = File(args.removeAt(0))
            }
        }
        outDir.mkdirs()
        startServers()
        val file = args.firstOrNull()?.takeIf { it.trim().substringBefore(' ') !in verbs }
        if (file != null) args.removeAt(0)
        val intent = intentFor(file).apply { createType?.let { putExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE", it) } }
        println("> start ${intent.toUri(0)}")
        launch(intent)
        settle()
        show()
        args.forEach { command(it) }
        if (System.getProperty("run.stdin", "true") == "true") {
            BufferedReader(InputStreamReader(System.`in`)).lineSequence().forEach { command(it) }
        }
        controllers.reversed().forEach { runCatching { if (!it.get().isDestroyed) it.pause().stop().destroy() } }
    }

    /**
     * The server replacements on this machine's loopback address (each points the region settings at itself),
     * and the board's own providers that the app reads: advanced settings, region, home screen.
     */
    private fun startServers() {
        Robolectric.setupContentProvider(AdvancedSettingsProvider::class.java, "smart.settings.advanced.AdvancedSettingsProvider")
        Robolectric.setupContentProvider(RegionProvider::class.java, "com.norletor.smartregion.data.RegionProvider")
        Robolectric.setupContentProvider(HomeScreenProvider::class.java, HomeScreenContract.AUTHORITY)
        WmbServer.start()
        ContentServicesServer.start()
        // Robolectric starts no manifest provider: androidx.startup's WorkManager initializer runs here
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
    }

    /** Starts the activity that the manifest's intent filters pick for the intent, as the board would. */
    private fun launch(intent: Intent) {
        val name = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        if (name == null) {
            println("no activity takes ${intent.toUri(0)}")
            return
        }
        @Suppress("UNCHECKED_CAST")
        controllers += Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup()
    }

    /** A local file as the URI that ActivityIntentProcessor reads as a local path; none: the launcher. */
    private fun intentFor(path: String?): Intent =
        if (path == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local" + File(path).absolutePath))

    private fun command(line: String) {
        val words = line.trim().split(Regex("\\s+"), limit = 3)
        if (words.first().isEmpty() || words.first().startsWith("#")) return
        println("> $line")
        val activity = current
        when (words[0]) {
            "press" -> println(if (SmartSystemUIService.pressButton(words[1])) "pressed ${words[1]}" else "no button ${words[1]}")
            "click" -> find(activity, words[1])?.performClick()
            "type" -> (find(activity, words[1]) as? TextView)?.text = line.trim().split(Regex("\\s+"), limit = 3).getOrElse(2) { "" }
            "back" -> activity?.onBackPressed()
            "restart" -> controllerOf(activity)?.pause()?.stop()?.restart()?.start()?.resume()
            "open" -> controllerOf(activity)?.newIntent(intentFor(words[1]))
            "relaunch" -> {
                controllerOf(activity)?.pause()?.stop()?.destroy()
                launch(intentFor(words.getOrNull(1)))
            }
            "broadcast" -> app.sendBroadcast(Intent(words[1]).setPackage(app.packageName))
            "wait" -> Thread.sleep((words.getOrNull(1)?.toDouble() ?: 1.0).times(1000).toLong())
            else -> { println(help); return }
        }
        settle()
        show()
    }

    private val verbs = setOf("press", "click", "type", "back", "restart", "open", "relaunch", "broadcast", "wait")

    private val help = "commands: press BUTTON_ID | click VIEW_ID | type VIEW_ID TEXT | back | restart | " +
        "open FILE | relaunch [FILE] | broadcast ACTION | wait [SECONDS]"

    @Suppress("UNCHECKED_CAST")
    private fun controllerOf(activity: Activity?) = controllers.lastOrNull { it.get() === activity } as ActivityController<Activity>?

    /** Runs the main looper, and what the app started, until nothing more happens for half a second. */
    private fun settle(maxMillis: Long = 20_000) {
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle || deliverStarted()
            looper.idle()
            if (busy) quietSince = System.currentTimeMillis()
            if (System.currentTimeMillis() - quietSince > 500) return
            Thread.sleep(20)
        }
    }

    private fun deliverStarted(): Boolean {
        var delivered = false
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            delivered = true
            val service = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            @Suppress("UNCHECKED_CAST")
            if (service != null && Service::class.java.isAssignableFrom(service)) {
                Robolectric.buildService(service as Class<Service>, intent).create().startCommand(0, ++serviceStarts)
            }
        }
        while (true) {
            val intent = shadowApp.nextStartedActivity ?: break
            delivered = true
            val activity = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            println("started activity: ${intent.toUri(0)}")
            @Suppress("UNCHECKED_CAST")
            if (activity != null && Activity::class.java.isAssignableFrom(activity)) {
                controllers += Robolectric.buildActivity(activity as Class<Activity>, intent).setup()
            }
        }
        return delivered
    }

    private fun find(activity: Activity?, idName: String): View? =
        activity?.window?.decorView?.let { views(it) }?.firstOrNull { idOf(it) == idName }
            .also { if (it == null) println("no view $idName") }

    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    private fun idOf(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun show() {
        val activity = current
        println("== activity: ${activity?.javaClass?.name ?: "(none: ${controllers.lastOrNull()?.get()?.javaClass?.simpleName} finished)"}")
        if (activity == null) return
        printTree(activity.window.decorView, 0)
        printLesson(activity)
        println("command bar: " + SmartSystemUIService.getButtons().filter { it.visible != false }
            .joinToString(" ") { it.buttonId + (if (it.enabled == false) "(disabled)" else "") })
        screenshot(activity)
    }

    private fun printTree(view: View, depth: Int) {
        if (!view.isShown) return
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        val hint = (view as? EditText)?.hint?.toString()?.takeIf { it.isNotEmpty() }
        println("  ".repeat(depth) + view.javaClass.simpleName +
            (idOf(view)?.let { " #$it" } ?: "") +
            (text?.let { " \"$it\"" } ?: "") +
            (hint?.let { " hint=\"$it\"" } ?: "") +
            (view.contentDescription?.let { " desc=\"$it\"" } ?: ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), depth + 1)
    }

    /** The open lesson of the whiteboard activity, read from its fields (the host has no other view of it). */
    private fun printLesson(activity: Activity) {
        fun Any.field(name: String): Any? = runCatching {
            javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        }.getOrNull()
        fun Any.prop(name: String): Any? = javaClass.getMethod("get" + name.replaceFirstChar { it.uppercase() }).invoke(this)
        val tracker = activity.field("lessonTracker") ?: return
        val file = tracker.prop("fileLessonPath")
        val navigator = activity.field("lessonScopedViewModels")?.prop("lessonNavigator")
        if (navigator == null) {
            println("lesson: none (file ${file ?: "-"})")
            return
        }
        val items = onMain { (navigator.prop("sortedGroupsAndPages") as Flow<*>).first() as List<*> }.orEmpty()
        // The list holds each group's item followed by an item for each of its pages; a notebook's pages have
        // no title of their own, so a page shows its group's title.
        val groupTitles = items.mapNotNull { it!!.prop("pageGroup") }.associate { it.prop("groupId") to it.prop("title") }
        val pages = items.mapNotNull { it!!.prop("page") }
            .map { page -> page.prop("pageId") to (page.prop("title") as String).ifEmpty { groupTitles[page.prop("groupId")] } }
        val openId = navigator.prop("openPageIdValue")
        println("lesson: file ${file ?: "-"}, ${pages.size} page(s), open page $openId \"${pages.firstOrNull { it.first == openId }?.second ?: ""}\"")
        pages.forEachIndexed { i, (id, title) -> println("  page ${i + 1}: $id \"$title\"") }
    }

    /** Runs a suspending read on the main dispatcher while the looper turns, giving up after 5 s. */
    private fun <T> onMain(block: suspend () -> T): T? {
        var result: T? = null
        @Suppress("OPT_IN_USAGE")
        val job = GlobalScope.launch(Dispatchers.Main) { result = block() }
        val end = System.currentTimeMillis() + 5000
        while (!job.isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        job.cancel()
        return result
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(outDir, "screen-%02d.png".format(shots++))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path}")
    }
}
