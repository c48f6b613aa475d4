/*
 * Takes a page's widget annotations, hands them to the host page in the web view, and then
 * resolves each one through the bound content service, reporting the outcome back to the page.
 * addAnnotations first calls the page's addAnnotations function and only handles the annotations
 * once that script call returns. addAnnotation looks for the newest installed manifest entry that
 * can replace the requested version and that the host capabilities support, and checks that its
 * sources directory exists. If no such widget is available, it asks the service to install one,
 * optionally through an extract command that writes the widget from the annotation itself. The
 * successful paths, and most failure paths, end in notifyWidgetLoaded or
 * notifyWidgetLoadingFailed, which call back into the page. The service field is shared state: it
 * is set from the service client flow and is null while no service is bound.
 */
package com.norletor.commondynamiccontentlib

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import com.google.gson.Gson
import com.norletor.commondynamiccontentlib.interfaces.AppWidgetExtractCommand
import com.norletor.commondynamiccontentlib.models.WidgetConfiguration
import com.norletor.commondynamiccontentservice.internal.ICDCResults
import com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentService
import com.norletor.commondynamiccontentservice.internal.ICommonDynamicContentServiceCallback
import com.norletor.commondynamiccontentservice.internal.IWidgetExtractCommand
import com.norletor.commondynamiccontentshared.CDCServiceClient
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commondynamiccontentshared.models.WidgetManifest
import com.norletor.commondynamiccontentshared.models.WidgetSourceReference
import com.norletor.commondynamiccontentshared.models.isSupportedByHostCapabilities
import com.norletor.commondynamiccontentshared.utils.getJson
import com.norletor.commondynamiccontentshared.utils.isValidReplacementFor
import com.norletor.commondynamiccontentshared.utils.parseVersion
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

private const val TAG = "WidgetAnnotationLoader"

private const val widgetSourceReferenceKey = "widgetSourceReference"

/**
 * Class to parse page annotation for dynamic widgets, extract interactive widgets into application sandbox,
 * and then load predefined widgets (provided by Common Dynamic Content Service).
 *
 * The result of widget loading (successful or fail) will be broadcast back to the web view.
 */

@ExperimentalCoroutinesApi
internal class WidgetAnnotationLoader(
    context : Context,
    private val cdcWebView: WebView,
    scope: CoroutineScope,
    val hostCapabilities: List<WidgetCapability>
) {

    /**
     * Holds the last value published by the service client flow, so it is null before binding or
     * after a disconnect. It is read at each use rather than captured once.
     */
    var service : ICommonDynamicContentService? = null
    /**
     * Everything launched here runs on the main dispatcher, which is where the WebView's
     * evaluateJavascript calls are made from.
     */
    val localScope = scope + Dispatchers.Main
    val gson = Gson()
    /**
     * Holds the installed widgets list that addAnnotation searches. The list starts empty, so
     * annotations handled before the first list arrives take the install path.
     */
    private val widgetsManifest = WidgetsManifest(context, localScope)

    private val cdcServiceClient = CDCServiceClient.getInstance(context)

    /**
     * Keeps service in step with the client for as long as localScope lives.
     */
    init {
        cdcServiceClient.serviceClient.onEach {
            service = it
        }.launchIn(localScope)
    }

    fun addAnnotations(annotations : List<String>, pageId: String? = null, extractAppWidgetCommand: AppWidgetExtractCommand? = null) {
        // Gson turns the id into a quoted, escaped JavaScript string, and a missing id becomes the
        // JavaScript null. For example, page id p1 and one annotation A give addAnnotations(["A"],
        // "p1").
        var pageIdJson = if (pageId == null) "null" else gson.toJson(pageId)
        cdcWebView.evaluateJavascript("addAnnotations(${gson.toJson(annotations)}, $pageIdJson)") {
            Log.d("WidgetsToHost", "addAnnotation called")
            // This runs in the script's result callback, so resolving the annotations starts only
            // after the page's addAnnotations call has returned.
            localScope.launch {
                annotations.forEach {
                    addAnnotation(it, extractAppWidgetCommand)
                }
            }
        }
    }

    /**
     * Parse, extract and load interactive widget
     */
    internal fun addAnnotation(
        widgetAnnotation: String,
        extractAppWidgetCommand: AppWidgetExtractCommand?
    ) {
        // Malformed JSON drops the annotation, and the page is not told about it.
        val annotation = try {
            gson.fromJson(widgetAnnotation, LPP2Dot0Annotation::class.java)
        } catch (e: Exception) {
            Log.e("WidgetAnnotationLoader", "Unable to parse widget annotation", e)
            return
        }

        // An annotation without a widgetConfig is skipped silently.
        val widgetConfig = annotation.widgetConfig?: return
        // With no bound service nothing can be resolved, so the page is told the widget failed
        // with "Unsupported".
        if (service == null) {
            localScope.launch {
                notifyWidgetLoadingFailed(widgetConfig, "Unsupported")
            }
            return
        }

        // An unparsable requested version also ends here silently, with no message to the page.
        val widgetDescriptorVersion = parseVersion(widgetConfig.version) ?: return
        // A candidate must have the requested type as its id and a parsable version that
        // isValidReplacementFor accepts, and it must fit the host capabilities. The maximum is
        // taken by parsed version, and the !! holds because the filter kept only parsable
        // versions. For example, with 1.3 and 1.5 installed and both accepted for a request of
        // 1.2, 1.5 wins.
        val installedWidget = widgetsManifest.widgetsList.value.filter {
            val idCompatible = it.id == widgetConfig.type
            val widgetVersion = if (idCompatible) parseVersion(it.widgetVersion) else null
            idCompatible && widgetVersion != null &&
                    widgetVersion.isValidReplacementFor(widgetDescriptorVersion) &&
                    it.isSupportedByHostCapabilities(hostCapabilities)
        }.maxByOrNull { parseVersion(it.widgetVersion)!! }

        localScope.launch {
            // A manifest entry alone is not enough: the widget's sources directory must also exist
            // on disk, otherwise the install path runs.
            if (installedWidget != null && isSourcesAvailable(installedWidget.id, installedWidget.widgetVersion)) {
                try {
                    // A failed usage report is only logged and does not stop the widget from
                    // loading.
                    service?.onWidgetUsed(installedWidget.id, installedWidget.widgetVersion)
                } catch (e: Exception) {
                    Log.e("WidgetAnnotationLoader", "Service API call failed", e)
                }
                // The page gets back its own id, type and store, but with the installed version,
                // which can be newer than the one it asked for.
                notifyWidgetLoaded(
                    WidgetConfiguration(
                        widgetConfig.id,
                        widgetConfig.type,
                        installedWidget.widgetVersion,
                        widgetConfig.store
                    )
                )
            } else {
                // The service gets a way to have the widget written from the annotation only when
                // the caller supplied an extract command. The service chooses the destination
                // directory and learns the outcome through installWidgetListener.
                val callback = extractAppWidgetCommand?.let { extractCommand ->
                    object: IWidgetExtractCommand.Stub() {
                        override fun extract(destinationDir : String, installWidgetListener: ICDCResults) {
                            localScope.launch {
                                try {
                                    val destinationDirUri = Uri.fromFile(File(destinationDir))
                                    extractCommand.extract(widgetAnnotation, destinationDirUri, widgetConfig.type, widgetConfig.version)
                                    // On success, the requested type and version are reported to
                                    // the service under the widgetSourceReference key.
                                    installWidgetListener.onResults(Bundle().apply {
                                        putParcelable("widgetSourceReference", WidgetSourceReference(widgetConfig.type, widgetConfig.version))
                                    })
                                } catch (e: Exception) {
                                    Log.e("WidgetAnnotationLoader", "Exception when extracting the widget: ${widgetConfig.type}:${widgetConfig.version}", e)
                                    // An extraction failure is reported to the service's listener,
                                    // not directly to the page.
                                    installWidgetListener.onFail(e.message)
                                }
                            }
                        }
                    }
                }

                try {
                    // The service may have been set to null since the check above; in that case
                    // the page is told "Service disconnected".
                    service?.let {
                        it.installWidget(
                            widgetConfig.type,
                            widgetConfig.version,
                            hostCapabilities,
                            callback,
                            installWidgetCallback(it, widgetConfig)
                        )
                    } ?: notifyWidgetLoadingFailed(widgetConfig, "Service disconnected")
                } catch (e: Exception) {
                    Log.e("WidgetAnnotationLoader", "Unable to install the widget", e)
                    // A remote call that throws is turned into a generic install failure for the
                    // page.
                    notifyWidgetLoadingFailed(widgetConfig, "Unable to install the widget")
                }
            }
        }
    }

    /**
     * Answers an install request: a widget installed (or extracted) by the service is reported
     * used and loaded, with the version installed; anything else is reported to the page as failed.
     */
    private fun installWidgetCallback(service: ICommonDynamicContentService, widgetConfig: WidgetConfiguration) =
        object : ICommonDynamicContentServiceCallback.Stub() {
            override fun onResult(result: Bundle?) {
                // The reference is read on the callback's thread, and the work is then moved onto
                // the main scope, where the WebView is called.
                val reference = result?.getJson(widgetSourceReferenceKey, WidgetSourceReference::class.java)
                localScope.launch {
                    // A missing reference in the result means the install failed.
                    if (reference == null) {
                        notifyWidgetLoadingFailed(widgetConfig, "Unable to install the widget")
                        return@launch
                    }
                    try {
                        service.onWidgetUsed(reference.type, reference.version)
                    } catch (e: Exception) {
                        Log.e("WidgetAnnotationLoader", "Service API call failed", e)
                    }
                    // The page is given the version that the service actually installed.
                    notifyWidgetLoaded(WidgetConfiguration(widgetConfig.id, widgetConfig.type, reference.version, widgetConfig.store))
                }
            }
        }

    /**
     * Pass back widget loading success through the cdc webview
     */
    internal fun notifyWidgetLoaded(widgetConfiguration: WidgetConfiguration) {
        // Gson writes the whole configuration, store included, straight into the script as an
        // object literal.
        cdcWebView.evaluateJavascript("onWidgetLoaded(${gson.toJson(widgetConfiguration)})", NotifyWidgetLoadedCallback)
    }

    /**
     * Pass back widget loading failure through the cdc webview
     */
    internal fun notifyWidgetLoadingFailed(widgetConfiguration: WidgetConfiguration, error: String) {
        // The error text is JSON-encoded as well, so any quotes in it cannot break the script.
        cdcWebView.evaluateJavascript("onWidgetLoadingFailed(${gson.toJson(widgetConfiguration)}, ${gson.toJson(error)})", NotifyWidgetLoadingFailedCallback)
    }

    /**
     * Check if there is a widget extracted in application sandbox
     */
    internal suspend fun isSourcesAvailable(widgetId: String, widgetVersion : String): Boolean =
        suspendCoroutine<Bundle?> { continuation ->
            try {
                // A local copy makes the null check and the remote call use the same service.
                val currentService = service
                if (currentService == null) {
                    // When no service is bound, the sources count as not available, which sends
                    // addAnnotation down the install path.
                    continuation.resume(null)
                    return@suspendCoroutine
                }
                // The coroutine stays suspended until the callback passed here resumes the
                // continuation.
                currentService.getWidgetSourcesDirectory(
                    widgetId,
                    widgetVersion,
                    hostCapabilities,
                    WidgetSourcesDirectoryBundleCallback(continuation)
                )
            } catch (e: Exception) {
                Log.e("WidgetAnnotationLoader", "Service API call failed", e)
                continuation.resume(null)
            }
        }.let { bundle ->
            val destinationDirPath = bundle?.getString("sourcesDir")?: return false
            return File(destinationDirPath).exists()
        }
}
