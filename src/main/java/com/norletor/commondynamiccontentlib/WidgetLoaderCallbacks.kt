package com.norletor.commondynamiccontentlib

import android.os.Bundle
import android.util.Log
import android.webkit.ValueCallback
import com.norletor.commondynamiccontentservice.internal.ICDCResults
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Logs that the page took a widget's loaded notice.
 */
internal object NotifyWidgetLoadedCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Log.d("WidgetsToHost", "onWidgetLoaded called")
    }
}

/**
 * Logs that the page took a widget's loading failure.
 */
internal object NotifyWidgetLoadingFailedCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Log.d("WidgetsToHost", "onWidgetLoadingFailed called")
    }
}

/**
 * Resumes with the service's answer to a sources-directory lookup, or null when it failed.
 */
internal class WidgetSourcesDirectoryBundleCallback(
    private val continuation: Continuation<Bundle?>
) : ICDCResults.Stub() {
    override fun onResults(results: Bundle?) {
        continuation.resume(results)
    }

    override fun onFail(error: String?) {
        Log.e("WidgetAnnotationLoader", error ?: "Unable to get the widget sources directory")
        continuation.resume(null)
    }
}
