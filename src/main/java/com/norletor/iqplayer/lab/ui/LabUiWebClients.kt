package com.norletor.iqplayer.lab.ui

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import timber.log.Timber

/**
 * The lab player page loads in the lab web view itself, so links stay inside it.
 */
internal class LabUiWebViewClient : WebViewClient()

/**
 * Passes the lab page's console output to the log.
 */
internal class LabUiWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Timber.d("Lab: ${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
        return true
    }
}
