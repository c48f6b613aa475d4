// The run command's host (README, "Run"): Android is played by Robolectric, so this starts App and
// WhiteboardActivity in a Robolectric sandbox with the intent its arguments give, lets the main looper
// run, and prints what the screen shows. It does the host's part only (delivering started activities,
// services and broadcasts, the network, the board's sign-in service, the command bar's presses and pen
// tray, touches, clicks and keys, a web page's script calls); the app's own code does the rest. Its name matches none of surefire's test patterns, so `mvn test` does not run it.
package com.norletor.iqplayer.run

import android.app.Activity
import android.app.Service
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.test.runner.lifecycle.ApplicationLifecycleCallback
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.ApplicationStage
import com.norletor.bindings.standin.AnnotationData
import com.norletor.bindings.standin.Handles
import com.norletor.bindings.whiteboard.AnnotationListBridge
import com.norletor.bindings.whiteboard.IWorkspace
import com.norletor.bindings.whiteboard.SelectionBoxConfiguratorBridge
import com.norletor.bindings.whiteboard.WorkspaceView
import com.norletor.csserver.ContentServicesServer
import com.norletor.homescreen.clientapi.HomeScreenContract
import com.norletor.imagegenerator.ImageGenerator
import com.norletor.imagegenerator.PageImagesGeneratorCallback
import com.norletor.imagegenerator.PreviewImageGeneratorCallback
import com.norletor.notebookplayer.services.imagegeneratorservice.ImageGeneratorService
import com.norletor.homescreen.standin.HomeScreenProvider
import com.norletor.platformstandin.AdvancedSettingsProvider
import com.norletor.platformstandin.PlatformSettings
import com.norletor.platformstandin.RegionProvider
import com.norletor.searchserver.ContentSearchServer
import com.norletor.smartid.standin.BoardSignInStandIn
import com.norletor.smartsystemui.SmartSystemUIService
import com.norletor.wmbserver.WmbServer
import com.norletor.iqplayer.BoardHost
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.util.io.getExternalFileDirectory
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.net.URLConnection
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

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
// The application is made on first use, so that the board's services are there before App.onCreate looks for them.
@LazyApplication(LazyApplication.LazyLoad.ON)
class RunSession {
    private val app get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private lateinit var outDir: File
    private var shots = 0
    private var serviceStarts = 0
    private val toldCallbacks = HashSet<ConnectivityManager.NetworkCallback>()
    /** The last activity that the app started for a result, with the activity that started it. */
    private var forResult: Pair<Activity, ShadowActivity.IntentForResult>? = null
    /** The networks that `network off` took away, with their state, and the active one; null while online. */
    private var networksOff: Pair<List<Pair<Network, NetworkInfo?>>, NetworkInfo?>? = null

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
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(boardBeforeApp)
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
            // Maven's exec never closes the child's standard input, so `quit` ends the run.
            BufferedReader(InputStreamReader(System.`in`)).lineSequence().takeWhile { it.trim() != "quit" }.forEach { command(it) }
        }
        controllers.reversed().forEach { runCatching { if (!it.get().isDestroyed) it.pause().stop().destroy() } }
        // what the app does on closing (saving the lesson, its preview) ends before the process does
        settle()
    }

    /**
     * What the board holds before the app starts: its providers that the app reads (advanced settings, region,
     * home screen), Android's settings from the `global.` and `secure.` platform settings, a camera, its storage's
     * Download folder (where the share panel saves by default), and its
     * sign-in service when the platform setting `smartid.account` names the account signed in on it (without it
     * the board is signed out). Held here: the registry keeps its callbacks weakly.
     */
    private val boardBeforeApp = ApplicationLifecycleCallback { application, stage ->
        if (stage != ApplicationStage.PRE_ON_CREATE) return@ApplicationLifecycleCallback
        provide(application, AdvancedSettingsProvider(), "smart.settings.advanced.AdvancedSettingsProvider")
        provide(application, RegionProvider(), "com.norletor.smartregion.data.RegionProvider")
        provide(application, HomeScreenProvider(), HomeScreenContract.AUTHORITY)
        val resolver = application.contentResolver
        PlatformSettings.keys().forEach { key ->
            val value = PlatformSettings.get(key, null)
            // Android answers a Settings.Secure read of a key moved to Settings.Global from Global; Robolectric keeps
            // the two apart, so a global setting is put in both.
            if (key.startsWith("global.")) {
                Settings.Global.putString(resolver, key.removePrefix("global."), value)
                Settings.Secure.putString(resolver, key.removePrefix("global."), value)
            }
            if (key.startsWith("secure.")) Settings.Secure.putString(resolver, key.removePrefix("secure."), value)
        }
        shadowOf(application.getSystemService(CameraManager::class.java)).addCamera("0",
            ShadowCameraCharacteristics.newCameraCharacteristics().also {
                shadowOf(it).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            })
        File(getExternalFileDirectory(application), "Download").mkdirs()
        BoardHost.bindWidgetsService(application)
        PlatformSettings.get("smartid.account", null)?.let {
            BoardSignInStandIn.register(application, it)
            println("board: signed in as $it")
        }
    }

    /**
     * The server replacements on this machine's loopback address, started before the app (the messaging bus and
     * content services point the region settings at themselves), then the app.
     */
    private fun startServers() {
        WmbServer.start()
        ContentServicesServer.start()
        // its https hosts reach this machine, and its certificate is trusted, by the JVM settings that the tests have too
        ContentSearchServer.start()
        // Robolectric starts no manifest provider: androidx.startup's WorkManager initializer runs here
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(androidx.work.WorkManagerInitializer::class.java)
    }

    /** One of the board's own content providers, there before the app starts, as on the board. */
    private fun provide(application: Application, provider: ContentProvider, authority: String) {
        provider.attachInfo(application, ProviderInfo().also { it.authority = authority; it.name = provider.javaClass.name })
        ShadowContentResolver.registerProviderInternal(authority, provider)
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

    /**
     * A local file as the URI that ActivityIntentProcessor reads as a local path, a URI (`content://...`, such as
     * a cloud lesson's `content://vnd.smart.notebookplayer.cs/ID`) as it is; none: the launcher.
     */
    private fun intentFor(path: String?): Intent = when {
        path == null -> Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // with the type the home screen's recents give, which the manifest's filters take for a URI of any form
        path.contains("://") -> Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.parse(path), if (path.endsWith(".pdf", true)) "application/pdf" else "application/x-norletor-notebook")
        else -> Intent(Intent.ACTION_VIEW, Uri.parse("content://vnd.smart.notebookplayer.local" + File(path).absolutePath))
    }

    private fun command(line: String) {
        val words = line.trim().split(Regex("\\s+"))
        if (words.first().isEmpty() || words.first().startsWith("#")) return
        println("> $line")
        val activity = current
        when (words[0]) {
            "press" -> println(if (SmartSystemUIService.pressButton(words[1])) "pressed ${words[1]}" else "no button ${words[1]}")
            "click" -> shown(activity, words[1])?.performClick()
            "type" -> (shown(activity, words[1]) as? TextView)?.text = line.trim().split(Regex("\\s+"), limit = 3).getOrElse(2) { "" }
            "back" -> activity?.onBackPressed()
            "restart" -> controllerOf(activity)?.pause()?.stop()?.restart()?.start()?.resume()
            "open" -> controllerOf(activity)?.newIntent(intentFor(words[1]))
            "relaunch" -> {
                controllerOf(activity)?.pause()?.stop()?.destroy()
                launch(intentFor(words.getOrNull(1)))
            }
            "broadcast" -> app.sendBroadcast(Intent(words[1], words.getOrNull(2)?.let { Uri.parse(it) }).setPackage(app.packageName))
            "wait" -> settle((words.getOrNull(1)?.toDouble() ?: 1.0).times(1000).toLong())
            "pick" -> pick(words[1])
            "query" -> query(Uri.parse(words[1]), words.drop(2).takeIf { it.isNotEmpty() }?.toTypedArray())
            "update" -> println("updated " + app.contentResolver.update(Uri.parse(words[1]), ContentValues().apply {
                // typed as the Settings app writes them: a Boolean, a number or text
                words.drop(2).forEach { pair ->
                    val (key, value) = pair.substringBefore('=') to pair.substringAfter('=')
                    value.toBooleanStrictOrNull()?.let { put(key, it) } ?: value.toIntOrNull()?.let { put(key, it) } ?: put(key, value)
                }
            }, null, null) + " row(s)")
            "generate" -> generate(File(words[1]), File(words[2]))
            "submit" -> (shown(activity, words[1])?.let { it as? SearchView ?: it.parentSearchView() } ?: return println("no search view ${words[1]}"))
                .setQuery(line.trim().split(Regex("\\s+"), limit = 3).getOrElse(2) { "" }, true)
            "network" -> network(words.getOrNull(1) != "off")
            "pen" -> {
                val color = words.getOrNull(1)?.takeIf { it != "none" }?.let { Color.parseColor(it) }
                println(if (SmartSystemUIService.choosePen(color, words.getOrNull(2)?.toFloat() ?: 4f)) "pen ${words.getOrNull(1)}" else "no command bar")
            }
            "tap" -> touch(activity, listOf(words[1].toFloat() to words[2].toFloat()))
            "drag" -> touch(activity, words.drop(1).map { it.split(",").let { (x, y) -> x.toFloat() to y.toFloat() } })
            "menu" -> println(if (workspace(activity)?.let { (it.selectionBoxConfigurator as SelectionBoxConfiguratorBridge).pressAdorner(103) } == true)
                "menu pressed" else "no menu button")
            "bridge" -> bridge(activity, words[1], words[2], words.drop(3))
            "whiteboard" -> println(labPage(activity)?.let { createLabWhiteboard(it, UUID.fromString(words[1]), words.drop(2).joinToString(" ")) }
                ?: "no lab page")
            else -> { println(help); return }
        }
        settle()
        show()
    }

    private val verbs = setOf("press", "click", "type", "back", "restart", "open", "relaunch", "broadcast", "wait",
        "network", "pen", "tap", "drag", "menu", "bridge", "whiteboard", "pick", "submit", "query", "update", "generate")

    private val help = "commands: press BUTTON_ID | click VIEW_ID | type VIEW_ID TEXT | submit VIEW_ID TEXT | back | restart | " +
        "open FILE|URI | relaunch [FILE|URI] | broadcast ACTION [URI] | wait [SECONDS] | network off|on | " +
        "pen COLOR [THICKNESS] | pen none | tap X Y | drag X,Y X,Y ... | menu | bridge NAME METHOD [ARG ...] | whiteboard ID [NAME] | pick FILE | query URI [COLUMN ...] | update URI KEY=VALUE ... | generate FILE DIR | quit"

    /** A view that a finger can reach: shown on the screen. */
    private fun shown(activity: Activity?, idName: String): View? =
        find(activity, idName)?.takeIf { it.isShown || run { println("not shown: $idName"); false } }

    private fun View.parentSearchView(): SearchView? = generateSequence(parent) { it.parent }.filterIsInstance<SearchView>().firstOrNull()

    /** A finger's touch on the window at window coordinates: down at the first point, moves, up at the last. */
    private fun touch(activity: Activity?, points: List<Pair<Float, Float>>) {
        val window = activity?.window?.decorView ?: return
        val start = SystemClock.uptimeMillis()
        val properties = arrayOf(MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_FINGER })
        val path = if (points.size == 1) points + points else points
        path.forEachIndexed { i, (px, py) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; path.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val coords = arrayOf(MotionEvent.PointerCoords().apply { x = px; y = py; pressure = 1f; size = 1f })
            val event = MotionEvent.obtain(start, start + i * 10L, action, 1, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
            window.dispatchTouchEvent(event)
            event.recycle()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The engine's workspace that the activity's workspace view shows. */
    private fun workspace(activity: Activity?): IWorkspace? =
        activity?.window?.decorView?.let { views(it) }?.filterIsInstance<WorkspaceView>()?.firstOrNull()?.let {
            WorkspaceView::class.java.getDeclaredField("_workspace").apply { isAccessible = true }.get(it) as IWorkspace?
        }

    /**
     * A web page's script calling the JavaScript interface that the app added to a shown WebView under [name]
     * (Robolectric's WebView runs no script), on a thread of its own as Android's JavaScript bridge does.
     */
    private fun bridge(activity: Activity?, name: String, method: String, args: List<String>) {
        val webViews = activity?.window?.decorView?.let { views(it) }?.filterIsInstance<WebView>().orEmpty().sortedBy { !it.isShown }
        val (target, call) = webViews.mapNotNull { shadowOf(it).getJavascriptInterface(name) }.firstNotNullOfOrNull { target ->
            target.javaClass.methods.firstOrNull {
                it.name == method && it.parameterCount == args.size && it.isAnnotationPresent(JavascriptInterface::class.java)
            }?.let { target to it }
        } ?: return println("no JavaScript interface $name with $method(${args.size} argument(s))")
        val values = call.parameterTypes.zip(args).map<Pair<Class<*>, String>, Any> { (type, arg) ->
            when (type) {
                Int::class.javaPrimitiveType -> arg.toInt()
                Long::class.javaPrimitiveType -> arg.toLong()
                Double::class.javaPrimitiveType -> arg.toDouble()
                Float::class.javaPrimitiveType -> arg.toFloat()
                Boolean::class.javaPrimitiveType -> arg.toBoolean()
                else -> arg
            }
        }
        var result: Any? = null
        Thread({ result = call.invoke(target, *values.toTypedArray()) }, "JavaBridge").apply { start(); join() }
        println("$name.$method -> $result")
    }

    /** The object that the app added to its lab WebView as `NB`, through which the lab activity's page reaches it. */
    private fun labPage(activity: Activity?): Any? = activity?.window?.decorView?.let { views(it) }?.filterIsInstance<WebView>()
        ?.firstNotNullOfOrNull { web -> shadowOf(web).getJavascriptInterface("NB")?.takeIf { nb -> nb.javaClass.methods.any { it.name == "getWebSessionInfo" } } }

    /**
     * The activity last started for a result answers with [path], as the board's picker or camera app would:
     * a camera writes the picture where the request's EXTRA_OUTPUT says and answers with no data, a picker
     * answers with a content URI of the file, which its provider ([PickedFiles]) serves. The app's own result handling takes it from there.
     */
    private fun pick(path: String) {
        val (starter, request) = forResult ?: return println("no activity started for a result")
        forResult = null
        val file = File(path)
        @Suppress("DEPRECATION")
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val data = if (output != null) {
            app.contentResolver.openOutputStream(output)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
            null
        } else {
            provide(app, PickedFiles(), PickedFiles.AUTHORITY)
            Intent().setData(Uri.parse("content://${PickedFiles.AUTHORITY}${file.absolutePath}"))
        }
        shadowOf(starter).receiveResult(request.intent, Activity.RESULT_OK, data)
        println("picked ${file.absolutePath} for ${request.intent.action}")
    }

    /** Another app's query of a content URI, as the board's Settings app makes it: the rows with their (or the given) columns. */
    private fun query(uri: Uri, columns: Array<String>?) {
        val cursor = app.contentResolver.query(uri, columns, null, null, null) ?: return println("no rows: $uri")
        cursor.use {
            println("${it.count} row(s): ${it.columnNames.joinToString(" | ")}")
            while (it.moveToNext()) println("  " + (0 until it.columnCount).joinToString(" | ") { i -> it.getString(i) ?: "null" })
        }
    }

    /**
     * Another app's use of the image generator service (the AIDL `ImageGenerator`): it binds the service, asks it for
     * [file]'s preview and then for its pages' images, a few at a time as the service gives them, and writes each
     * image that comes over a pipe into [dir] as a PNG; or prints what the service answers instead.
     */
    private fun generate(file: File, dir: File) {
        dir.mkdirs()
        val binding = Intent().setClassName(app, ImageGeneratorService::class.java.name)
        val controller = Robolectric.buildService(ImageGeneratorService::class.java, binding).create()
        val generator = ImageGenerator.Stub.asInterface(controller.get().onBind(binding))
        fun save(name: String, pipe: ParcelFileDescriptor): String {
            val bytes = readPipe(pipe)
            File(dir, name).writeBytes(bytes)
            val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            return "${File(dir, name).path} (${image?.width ?: 0}x${image?.height ?: 0}, ${bytes.size} bytes)"
        }
        val preview = CompletableFuture<String>()
        generator.generatePreviewImage(file.absolutePath, object : PreviewImageGeneratorCallback.Stub() {
            override fun onFilePreviewGenerated(fileDescriptor: ParcelFileDescriptor) { preview.complete(save("preview.png", fileDescriptor)) }
            override fun onError(errorMessage: String?) { preview.complete("refused: $errorMessage") }
        })
        println("preview: " + (awaitOnMain(preview) ?: "no answer"))
        var start = 0
        var total = 1
        while (start < total) {
            val first = start + 1
            val pages = CompletableFuture<String>()
            generator.generatePageImages(file.absolutePath, start, total - start, object : PageImagesGeneratorCallback.Stub() {
                override fun onImagesGenerated(totalPageCount: Int, maxDpi: Int, parcelFileDescriptor: Array<ParcelFileDescriptor>) {
                    val saved = parcelFileDescriptor.mapIndexed { i, pipe -> save("page-${first + i}.png", pipe) }
                    total = totalPageCount
                    start += parcelFileDescriptor.size.coerceAtLeast(1)
                    pages.complete(saved.joinToString("\n  "))
                }
                override fun onError(s: String?) {
                    start = total
                    pages.complete("refused: $s")
                }
            })
            println("pages from $first:\n  " + (awaitOnMain(pages) ?: break))
        }
        println("page count: $total")
        controller.destroy()
    }

    /** Runs the main looper until [result] is there (a minute at most). */
    private fun <T> awaitOnMain(result: CompletableFuture<T>): T? {
        val end = System.currentTimeMillis() + 60_000
        while (!result.isDone && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result.getNow(null)
    }

    /**
     * What another app reads from a pipe that the service fills. Robolectric's pipe is a file whose reader does not
     * wait for the writer as a pipe's would, so this waits until what is written stops growing.
     */
    private fun readPipe(pipe: ParcelFileDescriptor): ByteArray {
        val end = System.currentTimeMillis() + 10_000
        var size = -1L
        while (System.currentTimeMillis() < end && (pipe.statSize <= 0 || pipe.statSize != size)) {
            size = pipe.statSize
            Thread.sleep(100)
        }
        return ParcelFileDescriptor.AutoCloseInputStream(pipe).use { it.readBytes() }
    }

    /**
     * The board losing or regaining its network: the connectivity service's networks go or come back,
     * and each network callback is told, as Android tells them.
     */
    private fun network(on: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val shadow = shadowOf(connectivity)
        val off = networksOff
        if (!on && off == null) {
            networksOff = connectivity.allNetworks.map { it to connectivity.getNetworkInfo(it) } to connectivity.activeNetworkInfo
            shadow.clearAllNetworks()
            shadow.setActiveNetworkInfo(null)
            shadow.networkCallbacks.forEach { callback -> networksOff!!.first.forEach { callback.onLost(it.first) } }
            println("network off")
        } else if (on && off != null) {
            off.first.forEach { (network, info) -> shadow.addNetwork(network, info) }
            shadow.setActiveNetworkInfo(off.second)
            networksOff = null
            connectivity.activeNetwork?.let { active -> shadow.networkCallbacks.forEach { it.onAvailable(active) } }
            println("network on")
        }
    }

    /** Android tells a new network callback of the network that is there; Robolectric does not, so the host does. */
    private fun tellNewNetworkCallbacks(): Boolean {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val new = shadowOf(connectivity).networkCallbacks.filter { toldCallbacks.add(it) }
        val active = connectivity.activeNetwork ?: return false
        new.forEach { it.onAvailable(active) }
        return new.isNotEmpty()
    }

    /** The static lab pages, whose script the host runs once the app has loaded them. */
    private val staticLabPages = StaticLabPages()

    @Suppress("UNCHECKED_CAST")
    private fun controllerOf(activity: Activity?) = controllers.lastOrNull { it.get() === activity } as ActivityController<Activity>?

    /**
     * Runs the main looper, and what the app started, until nothing more happens for a second (and at least
     * [minMillis] have passed). The looper's clock moves along with the time that passes, as a device's does.
     */
    private fun settle(minMillis: Long = 0, maxMillis: Long = minMillis + 20_000) {
        val start = System.currentTimeMillis()
        var quietSince = start
        var last = start
        while (System.currentTimeMillis() < start + maxMillis) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle or deliverStarted() or tellNewNetworkCallbacks() or staticLabPages.poll()
            val now = System.currentTimeMillis()
            looper.idleFor(Duration.ofMillis(now - last))
            last = now
            if (busy) quietSince = now
            if (now - quietSince > 1000 && now - start >= minMillis) return
            Thread.sleep(20)
        }
    }

    private fun deliverStarted(): Boolean {
        var delivered = false
        val shadowApp = shadowOf(app)
        current?.let { starter ->
            while (true) {
                val request = shadowOf(starter).nextStartedActivityForResult ?: break
                forResult = starter to request
                println("started for a result: ${request.intent.toUri(0)}")
            }
        }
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
        activity?.window?.decorView?.let { views(it) }?.filter { idOf(it) == idName }
            ?.let { same -> same.firstOrNull { it.isShown } ?: same.firstOrNull() }.also { if (it == null) println("no view $idName") }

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
        // where the view lies in the window, for `tap` and `drag`
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        println("  ".repeat(depth) + view.javaClass.simpleName.ifEmpty { view.javaClass.name } +
            " [${at[0]},${at[1]} ${view.width}x${view.height}]" +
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
        val source = tracker.prop("fileLessonPath")?.let { "file $it" } ?: tracker.prop("remoteSessionId")?.let { "cloud lesson $it" }
        // a closed lesson keeps its paths in the tracker; its context's scope has ended
        val scope = tracker.field("lessonContext")?.prop("coroutineScope") as CoroutineScope?
        if (scope?.isActive == false) {
            println("lesson: closed (${source ?: "file -"})")
            return
        }
        val navigator = activity.field("lessonScopedViewModels")?.prop("lessonNavigator")
        if (navigator == null) {
            println("lesson: none (${source ?: "file -"})")
            return
        }
        val items = onMain { (navigator.prop("sortedGroupsAndPages") as Flow<*>).first() as List<*> }.orEmpty()
        // The list holds each group's item followed by an item for each of its pages; a notebook's pages have
        // no title of their own, so a page shows its group's title.
        val groupTitles = items.mapNotNull { it!!.prop("pageGroup") }.associate { it.prop("groupId") to it.prop("title") }
        val pages = items.mapNotNull { it!!.prop("page") }
            .map { page -> page.prop("pageId") to (page.prop("title") as String).ifEmpty { groupTitles[page.prop("groupId")] } }
        val openId = navigator.prop("openPageIdValue")
        println("lesson: ${source ?: "file -"}, ${pages.size} page(s), open page $openId \"${pages.firstOrNull { it.first == openId }?.second ?: ""}\"")
        pages.forEachIndexed { i, (id, title) -> println("  page ${i + 1}: $id \"$title\"") }
        // the open page's widgets (a YouTube video, a lab, an add-on) as the lesson holds them, by object id
        val lesson = (tracker.field("lessonContext") as LessonContext?)?.lesson
        val widgets = lesson?.let { onMain {
            it.getInteractivePage(it.openPageIds.filterNotNull().first()).pageContentEvents
                .first { e -> e.type == PageContentEventType.SNAPSHOT }.snapshot.foreground
        } }.orEmpty().filter { it.widget != null }.associateBy { it.id }
        printObjects(activity, widgets)
    }

    /**
     * The open page's objects as the engine holds them, bottom first, then the page's add-on widgets, which the
     * engine never gets (the workspace leaves them to the widgets web view, which draws them), and the selection.
     */
    private fun printObjects(activity: Activity, widgets: Map<UUID, PageAnnotation>) {
        val workspace = workspace(activity) ?: return
        fun records(list: Any?) = (list as AnnotationListBridge).let { bridge -> bridge.records.also { bridge.dispose() } }
        fun print(o: AnnotationData) {
            val b = o.bounds()
            println("  ${o.type} ${o.id} [%.0f,%.0f %.0f,%.0f]".format(b.left, b.top, b.right, b.bottom) +
                (o.text?.let { " \"${it.replace(Regex("<[^>]*>"), "").replace("\n", " ").take(60)}\"" } ?: "") +
                (o.pen?.let { " pen #%08X".format(it.color) } ?: "") +
                (widgets[o.id]?.widget?.let { w -> " widget ${w.type}" + (w.addonWidgetInfo?.let { " ${it.addonType} ${it.version}" } ?: "") } ?: ""))
        }
        val objects = records(workspace.activeAnnotations.get())
        println("objects: ${objects.size}")
        objects.forEach(::print)
        val addOns = widgets.values.filter { a -> objects.none { it.id == a.id } }
        if (addOns.isNotEmpty()) println("widgets web view: ${addOns.size}")
        addOns.forEach { print(Handles.get(it.record.handle)) }
        println("selection: " + records(workspace.selectedAnnotations.get()).joinToString(" ") { it.id.toString() }.ifEmpty { "none" })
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

/** The board's picker app's provider, which hands the file that `pick` names to the app: a URI's path is the file's. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = URLConnection.guessContentTypeFromName(uri.path)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    companion object {
        const val AUTHORITY = "run.picker"
    }
}
