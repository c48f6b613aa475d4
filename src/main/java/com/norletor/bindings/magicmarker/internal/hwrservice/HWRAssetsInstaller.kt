/*
 * Keeps handwriting-recognition language packs on disk under a text assets folder. It rebuilds its
 * locale-to-version map from shared preferences, copies a bundled "mul" resource set out of the
 * app assets, and installs or removes downloaded locales. Install calls pass through an unbuffered
 * channel to one worker coroutine started in init, which handles them one at a time: it reads the
 * online manifest, downloads and unzips a locale zip, and moves the files into place. Each state
 * change is published as a LocaleStatus on a StateFlow, which listeners receive in throttled
 * bundles, and saveInstalledAssets keeps the preference set in step with the map.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice

import android.content.Context
import android.util.Log
import androidx.core.os.bundleOf
import com.norletor.bindings.iQVersion
import com.norletor.bindings.magicmarker.internal.defaultHWRAssetsFolder
import com.norletor.bindings.magicmarker.internal.HWRServiceDefaultLocale
import com.norletor.bindings.magicmarker.internal.hwrservice.pojo.LocaleManifest
import com.norletor.bindings.magicmarker.internal.hwrservice.pojo.OnlineLocaleInfo
import com.norletor.bindings.magicmarker.internal.hwrservice.pojo.parseVersion
import com.norletor.bindings.magicmarker.internal.hwrservice.utils.dirLength
import com.norletor.bindings.magicmarker.internal.hwrservice.utils.downloadFile
import com.norletor.bindings.magicmarker.internal.hwrservice.utils.runSafeListener
import com.norletor.bindings.magicmarker.internal.hwrservice.utils.unzipTo
import com.norletor.commonframework.handwritingrecognition.InstallationStatus
import com.norletor.commonframework.handwritingrecognition.LocaleStatus
import com.norletor.commonframework.handwritingrecognition.service.IHWRInstallListener
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

internal class HWRAssetsInstaller(
    private val context: Context,
    private val scope: CoroutineScope,
    baseFolder: File,
    private val settings: HWRServiceSettings,
) {
    /**
     * Maps a locale to its installed version and mirrors the preference entries written as
     * "locale:version".
     */
    private val installedTextAssets: MutableMap<String, String> = HashMap()
    /**
     * The `!!` makes construction throw if the engine version string cannot be parsed; the value
     * is compared against each manifest entry's min and max versions.
     */
    private val currentVersion = com.evtatec.iink.Engine.VERSION.parseVersion()!!
    /**
     * Returns the same mutable map rather than a copy, so readers see later installs and removals.
     */
    val installedAssets: Map<String, String>
        get() = installedTextAssets

    private val assetsDir = File(baseFolder, "recognition_assets_text")
    private val confsDir = File(assetsDir, "conf")
    private val resourcesDir = File(assetsDir, "resources")
    private val sharedPreferences = context.getSharedPreferences("hwr_settings", Context.MODE_PRIVATE)
    /**
     * This is a rendezvous channel, so each send in install suspends until the worker loop is free
     * to receive it.
     */
    private val installQueue = Channel<InstallRequest>()
    /**
     * Holds locales waiting in the queue: install adds one, and the worker removes one when it
     * starts on that locale.
     */
    private val localesQueued = MutableStateFlow(listOf<String>())
    /**
     * Holds only the most recent event, starting as null, which listeners filter out.
     */
    private val _lastInstallLocaleStatus = MutableStateFlow<LocaleStatus?>(null)
    val lastInstallLocaleStatus: StateFlow<LocaleStatus?> = _lastInstallLocaleStatus

    init {
        // Each entry has the form "locale:version"; for example "fr_FR:2.1" gives the key fr_FR
        // with version 2.1.
        val installedLanguages = sharedPreferences.getStringSet("installed_assets", setOf())
        // Set when an entry's files are missing, so that the preference set is rewritten without
        // that entry.
        var missFormattedPrefs = false
        installedLanguages?.forEach { installedLanguage ->
            if (installedLanguage != HWRServiceDefaultLocale.name) {
                Log.d(TAG, "Found existing HWR language pack install for locale $installedLanguage")
                val parts = installedLanguage.split(":")
                // Entries that do not split into exactly two parts are skipped without setting the
                // flag.
                if (parts.size == 2) {
                    if (validateAssetInstall(parts.first())) {
                        Log.d(TAG, "Adding ${parts.first()} = ${parts.last()} to installed list")
                        installedTextAssets[parts.first()] = parts.last()
                    } else {
                        Log.d(TAG, "Files for language pack are missing")
                        missFormattedPrefs = true
                    }
                }
            }
        }
        if (missFormattedPrefs) {
            saveInstalledAssets()
        }

        // Runs after the map is restored. If the selected locale is not the default and has no
        // installed entry, the settings fall back to the default.
        extractLocalAssets()
        val currentLocale = settings.currentLocale
        if (currentLocale != HWRServiceDefaultLocale.name && installedTextAssets[currentLocale] == null) {
            settings.setDefaultLocale()
        }

        // Worker coroutine. The manifest is fetched once before the loop, and a failure there is
        // only logged, so the queue still starts.
        scope.launch {
            try {
                getOnlineLocaleInfo()
            } catch (e: Exception) {
                e.message?.let { Log.e(TAG, it) }
            }

            // This loop is used to process installation requests serially
            for (install in installQueue) {
                try {
                    // The result or the exception reaches the caller suspended in install through
                    // its deferred.
                    install.complete.complete(processInstallAssets(install.locale))
                } catch (e: Exception) {
                    // Any failure is reported as UNINSTALLED for that locale, whatever was on disk
                    // before.
                    _lastInstallLocaleStatus.value = LocaleStatus(install.locale, null, null, false, InstallationStatus.UNINSTALLED)
                    install.complete.completeExceptionally(e)
                }
            }

            Log.d(TAG, "Install queue closed")
        }
    }

    private fun saveInstalledAssets() {
        val editor = sharedPreferences.edit()
        // Rebuilds the whole set from the map, so removed locales drop out; apply() writes in the
        // background.
        editor.putStringSet("installed_assets", installedAssets.map { "${it.key}:${it.value}" }.toSet())
        editor.apply()
    }

    /**
     * Rejects locale strings that resolve outside the two folders. For example, "a/b" gives
     * resources/a as the parent and "../x" normalizes beside resources; both throw.
     */
    private fun requireLocaleInAssets(locale: String) {
        val resourceEntry = File(resourcesDir, locale).absoluteFile.normalize()
        val confEntry = File(confsDir, "$locale.conf").absoluteFile.normalize()
        if (resourceEntry.parentFile != resourcesDir.absoluteFile.normalize() ||
            confEntry.parentFile != confsDir.absoluteFile.normalize()) {
            throw Exception("Invalid locale: $locale")
        }
    }

    private fun validateAssetInstall(locale: String): Boolean {
        // The default locale counts as valid with no files; any other locale needs both its .conf
        // file and its resource directory.
        return locale == HWRServiceDefaultLocale.name || (File(confsDir, "$locale.conf").exists() && File(resourcesDir, locale).exists())
    }

    private fun extractLocalAssets() {
        val assetManager = context.assets

        // Returns without copying when the assets contain no "mul" folder under resources.
        val assetResourceFolder = assetManager.list("resources")?.find { it == "mul" } ?: return
        val resourceFile = File(resourcesDir, assetResourceFolder)

        resourceFile.mkdirs()
        if (!resourceFile.exists()) {
            Log.e(TAG, "Unable to create resourceFile directory: $resourceFile")
            return
        }

        val assets = assetManager.list("resources/$assetResourceFolder") ?: return
        for (assetPath in assets) {
            val assetFile = File(resourceFile, assetPath)
            // Existing files are kept as they are, so later start-ups copy only missing files.
            if (!assetFile.exists()) {
                try {
                    val res = assetFile.createNewFile()
                    if (res) {
                        assetManager.open("resources/$assetResourceFolder/$assetPath").use { inputStream ->
                            FileOutputStream(assetFile).use { outputStream ->
                                inputStream.copyTo(outputStream)
                                outputStream.flush()
                            }
                        }
                    } else {
                        Log.e(TAG, "Unable to create asset file $assetFile")
                        // Stops at the first file that cannot be created, leaving the remaining
                        // assets uncopied.
                        return
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Unable to create asset file $assetFile")
                    // Removes the partly written file so that the next start-up retries it instead
                    // of skipping it.
                    assetFile.delete()
                    return
                }
            }
        }
    }

    /**
     * Validates the locale, marks it QUEUED and suspends until the worker finishes. It returns the
     * assets folder on success and rethrows the worker's exception on failure.
     */
    suspend fun install(locale: String): File {
        // Check if we can download this asset
        if (locale == HWRServiceDefaultLocale.name) {
            throw Exception("Cannot install default locale: ${HWRServiceDefaultLocale.name}")
        }
        requireLocaleInAssets(locale)
        Log.d(TAG, "Schedule locale installation: $locale")
        // A locale requested twice appears twice; the worker's minus removes one occurrence per
        // request.
        localesQueued.value = (localesQueued.value + locale)
        _lastInstallLocaleStatus.value = LocaleStatus(locale, null, null, false, InstallationStatus.QUEUED)
        val complete = CompletableDeferred<File>()
        installQueue.send(InstallRequest(locale, complete))
        return complete.await()
    }

    /**
     * Runs directly on the caller's thread, not through the install queue.
     */
    fun uninstall(locale: String) {
        // The default locale cannot be uninstalled
        if (locale == HWRServiceDefaultLocale.name) {
            throw Exception("Cannot uninstall default locale: ${HWRServiceDefaultLocale.name}")
        }
        requireLocaleInAssets(locale)

        Log.d(TAG, "Uninstalling locale: $locale")

        val installedVersion = installedTextAssets[locale]
            ?: throw Exception("Unable to uninstall $locale. Version for not found")

        val confFile = File(confsDir, "$locale.conf")
        val resourceDirectory = File(resourcesDir, locale)
        // Measured before deletion, so the UNINSTALLED status reports the size that was freed.
        val assetSize = confFile.length() + resourceDirectory.dirLength()

        // Delete the language configuration file.
        confFile.delete()
        // A failed .conf delete aborts before any state changes, so the locale stays recorded as
        // installed.
        if (confFile.exists()) {
            throw Exception("Unable to uninstall $locale. Could not delete the file at: $confFile")
        }

        // The map and preferences are updated before the resource folder is removed; a failed
        // folder delete is only logged.
        installedTextAssets.remove(locale)
        _lastInstallLocaleStatus.value = LocaleStatus(locale, installedVersion, assetSize, false, InstallationStatus.UNINSTALLED)

        if (settings.currentLocale == locale) {
            settings.setDefaultLocale()
        }

        saveInstalledAssets()

        // Delete the language resources directory.
        resourceDirectory.deleteRecursively()
        if (resourceDirectory.exists()) {
            Log.d(TAG, "$locale:$installedVersion uninstalled with errors. Could not delete the resource folder: $resourceDirectory")
        }
        Log.d(TAG, "$locale:$installedVersion uninstalled successfully")

    }

    /**
     * Returns the default assets folder for the default locale. Otherwise it returns the shared
     * assets root only when the locale is recorded and its files exist, and null in every other
     * case.
     */
    fun installedPathAsset(locale: String): String? {
        if (locale == HWRServiceDefaultLocale.name) {
            return defaultHWRAssetsFolder(context)
        }
        installedTextAssets[locale] ?: return null
        return if (validateAssetInstall(locale)) {
            assetsDir.absolutePath
        } else {
            null
        }
    }

    /**
     * collectLatest cancels a pending send when a newer status arrives within 500 ms, while the
     * map keeps the latest status per locale. For example, INSTALLING then INSTALLED for one
     * locale in quick succession gives a single bundle holding INSTALLED.
     */
    fun addInstallListener(listener: IHWRInstallListener): IHWRListenerHandler {
        return runSafeListener(scope, listener.asBinder()) {
            val map = HashMap<String, LocaleStatus>()
            _lastInstallLocaleStatus.filterNotNull().collectLatest {
                map[it.locale] = it
                delay(500) // throttle events

                val bundle = bundleOf(
                    "localeStatus" to map.values.toList(),
                )
                listener.onChange(bundle)
                map.clear()
            }
        }
    }

    /**
     * Runs on the IO dispatcher in this order: dequeue, report INSTALLING, resolve the online
     * version, then reuse or download.
     */
    private suspend fun processInstallAssets(locale: String): File = withContext(Dispatchers.IO) {
        localesQueued.value = localesQueued.value - locale
        _lastInstallLocaleStatus.value = LocaleStatus(locale, null, null, false, InstallationStatus.INSTALLING)

        val confFile = File(confsDir, "$locale.conf")
        val resourceDirectory = File(resourcesDir, locale)

        // If the manifest fails and the locale's files still exist, it reports INSTALLED and
        // returns them. If the files are gone, it clears the entry, resets the selected locale,
        // saves and rethrows.
        val onlineVersion = try {
            getOnlineLocaleInfo()
        } catch (ex: Exception) {
            val installedVersion = installedTextAssets[locale]
            if (installedVersion != null) {
                // Verify if we need to use installed version
                if (validateAssetInstall(locale)) {
                    _lastInstallLocaleStatus.value = LocaleStatus(locale, installedVersion, confFile.length() + resourceDirectory.dirLength(), false, InstallationStatus.INSTALLED)
                    return@withContext assetsDir
                }
                // We need to clean state
                installedTextAssets.remove(locale)
                if (settings.currentLocale == locale) {
                    settings.setDefaultLocale()
                }
                saveInstalledAssets()
            }
            Log.e(TAG, "Unable to install locale: $locale")
            ex.message?.let { Log.e(TAG, it) }
            throw ex
        }
        Log.d(TAG, "Latest online locale version: ${onlineVersion.version}")

        // check if the last version is already installed
        if (validateAssetInstall(locale) && installedTextAssets[locale] == onlineVersion.version) {
            installedTextAssets[locale] = onlineVersion.version
            _lastInstallLocaleStatus.value = LocaleStatus(locale, onlineVersion.version, confFile.length() + resourceDirectory.dirLength(), false, InstallationStatus.INSTALLED)
            saveInstalledAssets()
            return@withContext assetsDir
        } else {
            // The child path's leading slash still resolves inside assetsDir, for example
            // assets/temp/fr_FR.
            val locationFile = File(assetsDir, "/temp/$locale")
            locationFile.mkdirs()

            // Builds the zip address from the manifest entry's base URL and the locale name.
            val fileUrl = "${onlineVersion.url}/$locale.zip"
            val tempFile = downloadFile(fileUrl)
            val files = tempFile.unzipTo(locationFile)
            for (path in files) {
                // Strips the temp folder prefix. For example, ".../temp/fr_FR/conf/fr_FR.conf"
                // becomes "/conf/fr_FR.conf", which lands at assetsDir/conf/fr_FR.conf.
                val relativePath = path.replace(locationFile.absolutePath, "")
                val outputFile = File(assetsDir, relativePath)

                outputFile.parentFile?.mkdirs() // Create parent directories if needed
                // An existing file is deleted first so that the rename can replace it.
                if (outputFile.exists()) {
                    outputFile.delete()
                }
                val srcFile = File(path)
                srcFile.renameTo(outputFile)
                // On a missing output the temp folder is removed and the error is thrown. Files
                // already moved stay in place and the map is not updated.
                if (!outputFile.exists()) {
                    locationFile.deleteRecursively()
                    val errorMessage = "Unable to create asset file $outputFile"
                    Log.e(TAG, errorMessage)
                    throw Exception(errorMessage)
                }
            }
            // The version is recorded only after every file has been moved.
            installedTextAssets[locale] = onlineVersion.version
            saveInstalledAssets()
            locationFile.deleteRecursively()
            _lastInstallLocaleStatus.value = LocaleStatus(locale, onlineVersion.version, confFile.length() + resourceDirectory.dirLength(), false, InstallationStatus.INSTALLED)
            Log.d(TAG, "Text asset installed: $locale:${onlineVersion.version}")
        }
        assetsDir
    }

    private var cachedOnlineLocaleInfo: OnlineLocaleInfo? = null
        private set

    private suspend fun getOnlineLocaleInfo(): OnlineLocaleInfo = withContext(Dispatchers.IO) {
        cachedOnlineLocaleInfo?.let { return@withContext it }
        // The choice between the two manifest files depends only on iQVersion.isIQ4().
        val manifestUrl = if (iQVersion.isIQ4()) {
            "https://downloads.hwr-vendor.example/software/cocoapods/sources/myscript-iink/iq/resources_manifest_iq4.json"
        } else {
            "https://downloads.hwr-vendor.example/software/cocoapods/sources/myscript-iink/iq/resources_manifest.json"
        }
        val json = try {
            // Download the resources manifest
            URL(manifestUrl).readBytes().toString(Charsets.UTF_8)
        } catch (ex: Exception) {
            Log.e(TAG, "Unable to read online manifest")
            throw ex
        }

        // The manifest maps a version key to its LocaleManifest.
        val manifest = Json.decodeFromString<Map<String, LocaleManifest>>(json)

        // Keys are tried newest first, and one unparsable key fails the whole lookup. The first
        // "iq" entry whose inclusive min–max range holds the engine version wins. For example,
        // with engine 2.5 and keys 3.0 (min 3.0) and 2.0 (2.0–2.9), 2.0 is chosen.
        for (key in manifest.keys.sortedByDescending { parseVersion(it) ?: throw Exception("Unable to parse version: $it") }) {
            val localeManifest = manifest[key] ?: continue
            if (localeManifest.compatibility.platforms.contains("iq")) {
                if (currentVersion >= localeManifest.compatibility.minVersion &&
                    currentVersion <= localeManifest.compatibility.maxVersion) {
                    return@withContext OnlineLocaleInfo(key, localeManifest.url)
                } else {
                    Log.d(TAG, "$currentVersion is not in the manifest compatible versions: ${localeManifest.compatibility.minVersion} - ${localeManifest.compatibility.maxVersion}")
                }
            } else {
                Log.d(TAG, "HWR is not compatible with this platform iq")
            }
        }
        // Reached when no entry matches the platform and the version range.
        throw Exception("Unable to find supported locale for current version: $currentVersion")
    }

    companion object {
        private const val TAG = "HWRAssetsInstaller"
    }
}
