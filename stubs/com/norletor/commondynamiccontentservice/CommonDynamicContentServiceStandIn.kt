// A small working stand-in for the board's widgets service (the common dynamic content service,
// another board app that the widgets library binds over AIDL), which can't be had here. It runs in
// the app's process: it installs widget packages, fetched from Content Services (the "cs" URL of
// the region service) or extracted by the host app, into a folder of its own, lists their
// manifests to listeners, hands out their sources and metadata folders, and reports failures.
// Android under Robolectric does not start bound services: a test or the run command hands
// WidgetsServiceStandIn.get(context) to the binding (see the README).
package com.norletor.commondynamiccontentservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norletor.commondynamiccontentservice.internal.ICDCListenerHandler
import com.norletor.commondynamiccontentservice.internal.ICDCResults
import com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentService
import com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentServiceCallback
import com.norletor.commondynamiccontentservice.internal.IWidgetExtractCommand
import com.norletor.commondynamiccontentservice.internal.IWidgetListListener
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commondynamiccontentshared.models.WidgetManifest
import com.norletor.commondynamiccontentshared.models.WidgetSourceReference
import com.norletor.commondynamiccontentshared.models.isSupportedByHostCapabilities
import com.norletor.commondynamiccontentshared.utils.isValidReplacementFor
import com.norletor.commondynamiccontentshared.utils.parseVersion
import com.norletor.smartregionapi.SMARTRegionManager
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

private const val TAG = "CDCServiceStandIn"

/** The service that the widgets library binds. */
class CommonDynamicContentStandInService : Service() {
    override fun onBind(intent: Intent?): IBinder = WidgetsServiceStandIn.get(this)
}

class WidgetsServiceStandIn private constructor(private var context: Context) : ICommonDynamicContentService.Stub() {
    private val root get() = File(context.filesDir, "cdc-standin")
    private val gson = Gson()
    private val worker = Executors.newSingleThreadExecutor()
    private val listeners = CopyOnWriteArrayList<IWidgetListListener>()
    private val manifests = CopyOnWriteArrayList(installed())

    /** The manifests of the widgets installed in the folder. */
    private fun installed() = root.walk().filter { it.name == "widget.json" && it.parentFile?.name == "sources" }
        .mapNotNull { runCatching { gson.fromJson(it.readText(), WidgetManifest::class.java) }.getOrNull() }
        .toList()

    override fun installWidget(
        widgetId: String, widgetVersion: String, hostCapabilities: List<WidgetCapability>?,
        extractCommand: IWidgetExtractCommand?, callback: ICommonDynamicContentServiceCallback
    ) {
        worker.execute {
            val manifest = try {
                latest(widgetId, widgetVersion, hostCapabilities)?.takeIf { sourcesDir(it).isDirectory }
                    ?: install(widgetId, widgetVersion, hostCapabilities, extractCommand)
            } catch (e: Exception) {
                Log.e(TAG, "Unable to install $widgetId $widgetVersion", e)
                null
            }
            callback.onResult(manifest?.let {
                Bundle().apply { putString("widgetSourceReference", gson.toJson(WidgetSourceReference(it.id, it.widgetVersion))) }
            })
        }
    }

    override fun getWidgetManifest(widgetId: String, widgetVersion: String, callback: ICommonDynamicContentServiceCallback) {
        val manifest = manifests.firstOrNull { it.id == widgetId && it.widgetVersion == widgetVersion }
        callback.onResult(manifest?.let { widgetsBundle(listOf(it)) })
    }

    override fun onWidgetUsed(widgetId: String, widgetVersion: String) {
        manifests.firstOrNull { it.id == widgetId && it.widgetVersion == widgetVersion }?.let {
            it.lastUsed = System.currentTimeMillis()
            save(it)
        }
    }

    override fun getWidgetSourcesDirectory(
        widgetId: String?, widgetVersion: String?, hostCapabilities: List<WidgetCapability>?, results: ICDCResults
    ) {
        val manifest = latest(widgetId, widgetVersion, hostCapabilities)
        if (manifest == null) {
            results.onFail("Widget $widgetId $widgetVersion is not installed")
        } else {
            results.onResults(Bundle().apply {
                putString("version", manifest.widgetVersion)
                putString("sourcesDir", sourcesDir(manifest).path)
            })
        }
    }

    override fun getWidgetMetadataDirectory(widgetId: String?, widgetVersion: String?, results: ICDCResults) {
        val manifest = manifests.firstOrNull { it.id == widgetId && it.widgetVersion == widgetVersion }
        if (manifest == null) {
            results.onFail("Widget $widgetId $widgetVersion is not installed")
        } else {
            results.onResults(Bundle().apply { putString("metadata", File(sourcesDir(manifest), "metadata").path) })
        }
    }

    override fun getWidgetLatestUpdateOrNull(
        widgetId: String?, widgetVersion: String?, hostCapabilities: List<WidgetCapability>?, results: ICDCResults
    ) {
        results.onResults(widgetsBundle(listOfNotNull(latest(widgetId, widgetVersion, hostCapabilities))))
    }

    override fun addWidgetsManifestListener(listener: IWidgetListListener): ICDCListenerHandler {
        listeners.add(listener)
        listener.onChange(widgetsBundle(manifests))
        return object : ICDCListenerHandler.Stub() {
            override fun cancel() {
                listeners.remove(listener)
            }
        }
    }

    /** The newest installed version that can replace widgetVersion (any version when null). */
    private fun latest(widgetId: String?, widgetVersion: String?, hostCapabilities: List<WidgetCapability>?): WidgetManifest? {
        val wanted = widgetVersion?.let { parseVersion(it) }
        return manifests.filter { manifest ->
            val version = parseVersion(manifest.widgetVersion)
            manifest.id == widgetId && version != null &&
                    (wanted == null || version.isValidReplacementFor(wanted)) &&
                    (hostCapabilities == null || manifest.isSupportedByHostCapabilities(hostCapabilities))
        }.maxByOrNull { parseVersion(it.widgetVersion)!! }
    }

    private fun install(
        widgetId: String, widgetVersion: String, hostCapabilities: List<WidgetCapability>?,
        extractCommand: IWidgetExtractCommand?
    ): WidgetManifest {
        val dir = File(root, "$widgetId/$widgetVersion/sources")
        dir.deleteRecursively()
        dir.mkdirs()
        if (extractCommand != null) {
            val done = CompletableFuture<Unit>()
            extractCommand.extract(dir.path, object : ICDCResults.Stub() {
                override fun onResults(results: Bundle?) {
                    done.complete(Unit)
                }

                override fun onFail(error: String?) {
                    done.completeExceptionally(IOException(error))
                }
            })
            done.get(60, TimeUnit.SECONDS)
        } else {
            download(widgetId, widgetVersion, dir)
        }
        val manifest = gson.fromJson(File(dir, "widget.json").readText(), WidgetManifest::class.java)
            ?: throw IOException("The package of $widgetId has no manifest")
        if (manifest.id != widgetId || hostCapabilities != null && !manifest.isSupportedByHostCapabilities(hostCapabilities)) {
            dir.deleteRecursively()
            throw IOException("The package of $widgetId does not fit this host")
        }
        // The package may be a newer compatible version than the one asked for.
        val sources = sourcesDir(manifest)
        if (sources != dir) {
            sources.deleteRecursively()
            sources.parentFile?.mkdirs()
            if (!dir.renameTo(sources)) throw IOException("Unable to move $dir")
        }
        manifest.bytesSize = sources.walk().filter { it.isFile }.sumOf { it.length() }
        manifest.lastUsed = System.currentTimeMillis()
        manifests.removeAll { it.id == manifest.id && it.widgetVersion == manifest.widgetVersion }
        manifests.add(manifest)
        save(manifest)
        val bundle = widgetsBundle(manifests)
        listeners.forEach { it.onChange(bundle) }
        return manifest
    }

    /** Fetches the package of the newest listed version that can replace widgetVersion, and unzips it. */
    private fun download(widgetId: String, widgetVersion: String, dir: File) {
        val csUrl = SMARTRegionManager(context).getURL("cs")?.trimEnd('/') ?: throw IOException("No Content Services URL")
        val query = "$csUrl/v2/widgets?minSdkVersion=1.0.0&packageName=${URLEncoder.encode(widgetId, "UTF-8")}"
        val wanted = parseVersion(widgetVersion) ?: throw IOException("Bad version $widgetVersion")
        val packages = JsonParser.parseString(read(query).toString(Charsets.UTF_8)).asJsonObject["data"].asJsonArray
            .flatMap { it.asJsonObject["widgetPackages"].asJsonArray }.map { it.asJsonObject }
        val chosen = packages.filter { parseVersion(it["version"].asString)?.isValidReplacementFor(wanted) == true }
            .maxByOrNull { parseVersion(it["version"].asString)!! }
            ?: throw IOException("Content Services has no package of $widgetId $widgetVersion")
        ZipInputStream(read(chosen["packageUrl"].asString).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                val file = File(dir, entry.name)
                if (!file.canonicalPath.startsWith(dir.canonicalPath)) throw IOException("Bad entry ${entry.name}")
                file.parentFile?.mkdirs()
                file.outputStream().use { zip.copyTo(it) }
            }
        }
    }

    private fun read(url: String): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != 200) throw IOException("$url: ${connection.responseCode}")
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    private fun sourcesDir(manifest: WidgetManifest) = File(root, "${manifest.id}/${manifest.widgetVersion}/sources")

    private fun save(manifest: WidgetManifest) {
        File(sourcesDir(manifest), "widget.json").writeText(gson.toJson(manifest))
    }

    private fun widgetsBundle(list: List<WidgetManifest>) = Bundle().apply { putString("widgets", gson.toJson(list)) }

    companion object {
        private var instance: WidgetsServiceStandIn? = null

        /** The one service of the process (a test's new application takes it over). */
        @JvmStatic
        @Synchronized
        fun get(context: Context): WidgetsServiceStandIn =
            instance?.also {
                if (it.context !== context.applicationContext) {
                    it.context = context.applicationContext
                    it.manifests.clear()
                    it.manifests.addAll(it.installed())
                }
            } ?: WidgetsServiceStandIn(context.applicationContext).also { instance = it }
    }
}
