package com.norletor.iqplayer.staticlab.glue

import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import timber.log.Timber

/**
 * A static lab page that fails to load leaves the bridge unhealthy.
 */
internal class StaticLabWebViewClient(private val bridge: StaticLabBridge) : WebViewClient() {
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) {
            Timber.e("Static lab page failed to load: ${error.description}")
            bridge.encounteredError = true
        }
    }
}

/**
 * Resumes the caller of evaluateJavascript with the script's JSON result.
 */
internal class JavascriptResultCallback(private val continuation: Continuation<String>) : ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        continuation.resume(value)
    }
}
