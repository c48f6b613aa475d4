/*
 * Mirrors the service's installed widgets list into a state flow and turns the service's
 * callback-based queries for widget sources, metadata and placeholders into suspend functions.
 * Whenever the service client publishes a service, a listener is registered with it, and each
 * onChange replaces widgetsList. When the collection ends, the latest listener handle is
 * cancelled. Each suspend function waits for the first non-null service, then turns one remote
 * callback into a single value, mapping failures to null. getWidgetPlaceholder builds on
 * getWidgetMetadata, which first asks getLatestManifestSupportingVersion which version to use.
 */
package com.norletor.commondynamiccontentlib

import com.google.gson.reflect.TypeToken
import com.norletor.commondynamiccontentshared.models.WidgetManifest
import java.lang.reflect.Type
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.norletor.commondynamiccontentlib.models.WidgetSources
import com.norletor.commondynamiccontentservice.internal.ICDCListenerHandler
import com.norletor.commondynamiccontentservice.internal.ICDCResults
import com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentService
import com.norletor.commondynamiccontentservice.internal.IWidgetListListener
import com.norletor.commondynamiccontentshared.CDCServiceClient
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commondynamiccontentshared.utils.getJson
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

private const val TAG = "WidgetsManifest"

/**
 * This is the bundle key under which the service sends its list of manifests as JSON.
 */
const val widgetsKey = "widgets"

/**
 * Gson needs a TypeToken to keep the element type of a generic list; with a raw list it would
 * produce maps instead of WidgetManifest objects.
 */
val widgetManifestListType: Type  = object : TypeToken<ArrayList<WidgetManifest>>() {}.type

@ExperimentalCoroutinesApi
class WidgetsManifest(
    context: Context,
    scope: CoroutineScope,
) {
    /**
     * The list is replaced as a whole on each change and never edited in place. It stays empty
     * until the first onChange arrives.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val widgetsList: MutableStateFlow<List<WidgetManifest>> = MutableStateFlow(
        mutableListOf(),
    )

    private val localScope = scope + Dispatchers.Main
    private val cdcServiceClient = CDCServiceClient.getInstance(context)
    /**
     * This is a separate copy of the bound service, so the suspend functions can wait for one with
     * filterNotNull().first().
     */
    private val service: MutableStateFlow<ICommonDynamicContentService?> =
        MutableStateFlow(null)
    /**
     * Holds only the most recent registration, and that is the one cancelled when collection
     * completes.
     */
    private var widgetsManifestListenerHandler: ICDCListenerHandler? = null

    private val widgetsManifestListener = object : IWidgetListListener.Stub() {
        override fun onChange(widgets: Bundle) {
            // When getJson gives null, the list becomes empty rather than keeping its old
            // contents.
            widgetsList.value = getJson(widgets, "widgets", widgetManifestListType)
                ?: emptyList()
        }
    }

    init {
        cdcServiceClient.serviceClient.onEach { service ->
            this.service.value = service
            if (service != null) {
                try {
                    // Registration happens for every non-null service the flow publishes.
                    widgetsManifestListenerHandler = service.addWidgetsManifestListener(
                        widgetsManifestListener,
                    )
                } catch (err: Exception) {
                    // A failed registration is only logged, and widgetsList keeps its last value.
                    Log.d("WidgetsManifest", "ServiceClient disconnected", err)
                }
            }
        }.launchIn(localScope).invokeOnCompletion {
            try {
                widgetsManifestListenerHandler?.cancel()
            } catch (err: Exception) {
                Log.d("WidgetsManifest", "ServiceClient disconnected", err)
            }
            widgetsManifestListenerHandler = null
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    suspend fun getWidgetSources(
        widgetId: String?,
        widgetVersion: String?,
        hostCapabilities: List<WidgetCapability>?,
    ): WidgetSources? = withContext(Dispatchers.Main) {
        // Suspends until a service is bound; there is no timeout.
        val service = service.filterNotNull().first()
        // Turns the one-shot callback into a value. Both onFail and a remote call that throws
        // resume with null.
        val resultsBundle = suspendCoroutine<Bundle?> { continuation ->
            try {
                service.getWidgetSourcesDirectory(
                    widgetId,
                    widgetVersion,
                    hostCapabilities,
                    object : ICDCResults.Stub() {
                        override fun onResults(results: Bundle) {
                            continuation.resume(results)
                        }

                        override fun onFail(error: String) {
                            Log.e("WidgetsManifest", error)
                            continuation.resume(null)
                        }
                    },
                )
            } catch (e: Exception) {
                Log.e("WidgetsManifest", "Service API call failed", e)
                continuation.resume(null)
            }
        }
        // Both version and sourcesDir must be present, otherwise the result is null. For example,
        // version "1.2.0" with sourcesDir "/w" gives WidgetSources("1.2.0", "/w").
        resultsBundle?.getString("version")?.let {
            version ->
            resultsBundle.getString("sourcesDir")?.let {
                sourcesDir ->
                WidgetSources(version, sourcesDir)
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    suspend fun getWidgetPlaceholder(
        widgetId: String?,
        widgetVersion: String?,
        hostCapabilities: List<WidgetCapability>? = null,
    ): File? = withContext(Dispatchers.Main) {
        val metadataDirectory = getWidgetMetadata(widgetId, widgetVersion, hostCapabilities)
        // Takes the first file whose name starts with "placeholder.", such as placeholder.png, in
        // the order File.list returns. File.list gives null when the path is not a directory, and
        // then the result is null.
        metadataDirectory?.list { _, name ->
            name.startsWith("placeholder.")
        }?.firstOrNull()?.let { placeholderPath ->
            val placeholderFile = File(metadataDirectory, placeholderPath)
            // The file is checked again before it is returned.
            if (placeholderFile.exists()) {
                placeholderFile
            } else {
                null
            }
        }
    }

    internal suspend fun getWidgetMetadata(
        widgetId: String?,
        widgetVersion: String?,
        hostCapabilities: List<WidgetCapability>? = null,
    ): File? {
        // Waits for a bound service before doing anything else.
        val service = service.filterNotNull().first()
        // Works out which version to ask metadata for; if the service reports no manifest, no
        // metadata request is made.
        val manifestInfo =
            getLatestManifestSupportingVersion(widgetId, widgetVersion, hostCapabilities)
        val latestVersion =
            manifestInfo?.widgetVersion ?: return null
        val resultsBundle = suspendCoroutine<Bundle?> {
            continuation ->
            try {
                // The metadata is requested for the resolved latest version, not for the version
                // the caller passed.
                service.getWidgetMetadataDirectory(
                    widgetId,
                    latestVersion,
                    object : ICDCResults.Stub() {
                    override fun onResults(results: Bundle) {
                        continuation.resume(results)
                    }

                    override fun onFail(error: String) {
                        Log.e("WidgetsManifest", error)
                        continuation.resume(null)
                    }
                })
            } catch (e: Exception) {
                Log.e("WidgetsManifest", "Service API call failed", e)
                continuation.resume(null)
            }
        }
        // A path is returned only if it exists on disk.
        return resultsBundle?.getString("metadata")
            ?.let { metadataPath ->
                File(metadataPath).takeIf { it.exists() }
            }
    }

    internal suspend fun getLatestManifestSupportingVersion(
        widgetId: String?,
        widgetVersion: String?,
        hostCapabilities: List<WidgetCapability>? = null,
    ): WidgetManifest? {
        val service = service.filterNotNull().first()
        // The service answers with a JSON manifest list under "widgets"; a failed call or a thrown
        // error gives null.
        val manifests = suspendCoroutine<List<WidgetManifest>?> { continuation ->
            try {
                service.getWidgetLatestUpdateOrNull(
                    widgetId,
                    widgetVersion,
                    hostCapabilities,
                    object : ICDCResults.Stub() {
                        override fun onResults(widgets: Bundle) {
                            continuation.resume(
                                getJson(
                                    widgets,
                                    "widgets",
                                    widgetManifestListType,
                                ),
                            )
                        }

                        override fun onFail(error: String) {
                            Log.e("WidgetsManifest", error)
                            continuation.resume(null)
                        }
                    },
                )
            } catch (e: Exception) {
                Log.e("WidgetsManifest", "Service API call failed", e)
                continuation.resume(null)
            }
        }
        // The first entry is treated as the latest; an empty or failed result gives null.
        return manifests?.firstOrNull()
    }
}
