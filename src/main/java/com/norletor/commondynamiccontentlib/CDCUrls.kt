package com.norletor.commondynamiccontentlib

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Private to this file, so other files can reuse the TAG name.
 */
private const val TAG = "CDCUrls"

/**
 * The widgets host page that runs the HTML widgets of a page: it takes the page's widget
 * annotations (addAnnotations) and the loading results (onWidgetLoaded, onWidgetLoadingFailed).
 */
private const val INDEX_URI = "file:///android_asset/widgets/index.html"

/**
 * The URLs of the widgets runtime. indexUri is null until the page can be loaded.
 */
class CDCUrls(
    context: Context,
    scope: CoroutineScope
) {
    val indexUri: StateFlow<String?> = MutableStateFlow(INDEX_URI)
}
