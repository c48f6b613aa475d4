/*
 * Runs a JavaScript string in a WebView on its UI thread, either ignoring the result or suspending
 * until the evaluation callback supplies it.
 */
package com.norletor.iqplayer.util.javascript

import android.webkit.WebView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

fun String.postJsToWebView(view: WebView) {
    view.post { view.evaluateJavascript(this, null) }
}

suspend fun String.postJsToWebViewForResult(view: WebView): String = suspendCoroutine { cont ->
    view.post {
        view.evaluateJavascript(this) {
            cont.resume(it)
        }
    }
}
