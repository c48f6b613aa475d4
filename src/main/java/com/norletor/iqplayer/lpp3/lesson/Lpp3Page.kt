/*
 * Wraps one page of a serialized lesson document and forwards edits and a page listener to
 * whichever serialization page is currently active. The active page sits in a state flow that
 * starts at the initial page and is swapped by that page's redirect listener. Each edit is
 * launched asynchronously and first waits until the page type is known, and it is dropped unless
 * the page is a notebook page. A page listener is attached only once the page is ready. Before
 * that, it is held and then attached after page content is set.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.awaitTrue
import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.launchElseLogError
import com.norletor.commonplayer.util.kotlin.unlimitedLauncher
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationDocument
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationPage
import com.norletor.iqplayer.util.math.SimpleRect

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class Lpp3Page(
    private val scope: CoroutineScope,
    private val serializationDocument: Lpp3SerializationDocument,
    private val initialSerializationPage: Lpp3SerializationPage,
    private val isExistingPage: Boolean
) {
    private val serialLauncher = scope.unlimitedLauncher()
    /**
     * Existing pages count as ready immediately, while a new page becomes ready only after
     * setPageContent runs.
     */
    private val isReady = MutableStateFlow(isExistingPage)
    private val serializationPage = MutableStateFlow(initialSerializationPage)
    /**
     * Null means the page type is still unknown, and new pages are treated as notebook pages from
     * the start.
     */
    private val isNotebookPage = MutableStateFlow<Boolean?>(null).apply {
        if(!isExistingPage) {
            value = true
        }

        // Page type of an existing page is unknown until the serialization page reports it once
        if(value == null) {
            // The listener removes itself after the first report, so only the first page type
            // reported is kept.
            serializationPage.value.setPageTypeListener {
                value = it
                serializationPage.value.setPageTypeListener(null)
            }
        }
    }

    suspend fun awaitReady() {
        isReady.awaitTrue()
    }

    /**
     * Holds only the latest listener passed before the page was ready, so a later call overwrites
     * an earlier one.
     */
    private var pendingListener: (suspend (Lpp3PageUpdate) -> Unit)? = null
    init {
        // A non-null redirect target is set up through the document and becomes the active page,
        // while null returns to the initial page. Either change reaches the collector started in
        // setPageListener.
        serializationPage.value.setRedirectListener {
            serializationPage.value = it?.let {
                serializationDocument.setupLpp3SerializationPage(it)
            } ?: initialSerializationPage
        }
    }

    // Runs block only once the page type is known and it is a notebook page
    private fun SerialLauncher.launchElseLogErrorIfNotebookPage(
        block: suspend CoroutineScope.() -> Unit
    ) {
        launchElseLogError {
            // Suspends until the type is known, and a non-notebook page drops the block without
            // running it.
            if(!isNotebookPage.filterNotNull().first()) return@launchElseLogError

            block()
        }
    }

    fun setCanvas(canvas: SimpleRect) {
        serialLauncher.launchElseLogErrorIfNotebookPage {
            serializationPage.value.setCanvas(canvas)
        }
    }

    fun setScreenShade(screenShade: SimpleRect?) {
        serialLauncher.launchElseLogErrorIfNotebookPage {
            serializationPage.value.setScreenShade(screenShade)
        }
    }

    fun setBackground(background: PageStyle) {
        serialLauncher.launchElseLogErrorIfNotebookPage {
            serializationPage.value.setBackground(background)
        }
    }
    fun setAnnotation(annotation: PageAnnotation) {
        serialLauncher.launchElseLogErrorIfNotebookPage {
            serializationPage.value.setAnnotation(annotation)
        }
    }
    fun clearAnnotation(annotationId: UUID) {
        serialLauncher.launchElseLogErrorIfNotebookPage {
            serializationPage.value.clearAnnotation(annotationId)
        }
    }

    fun setPageContent(snapshot: PageSnapshot) {
        serialLauncher.launchElseLogErrorIfNotebookPage {
            serializationPage.value.setPageContent(snapshot)
            // Readiness is set after the content is written. Then any held listener goes through
            // setPageListener, which now passes its readiness check.
            isReady.value = true
            pendingListener?.let {
                setPageListener(it)
                pendingListener = null
            }
        }
    }

    fun setPageListener(listener: suspend (Lpp3PageUpdate) -> Unit) {
        // Before readiness, the listener is stored rather than attached.
        if(!isReady.value) {
            pendingListener = listener
            return
        }

        // For a new page, the first handler gets false and every handler created after a redirect
        // gets true. An existing page passes true every time.
        var firstListen = isExistingPage
        var prevSerializationPage: Lpp3SerializationPage? = null
        scope.launchAndLogError {
            if(!isNotebookPage.filterNotNull().first()) {
                return@launchAndLogError
            }

            // Move the page listener to whichever serialization page is current
            serializationPage.collect {
                // Detaching the previous page's listener leaves the listener bound only to the
                // current serialization page.
                prevSerializationPage?.setPageListener(null)
                prevSerializationPage = it
                val handler = Lpp3PageSerializationUpdateHandler(firstListen, listener)
                firstListen = true
                it.setPageListener(handler::invoke)
            }
        }
    }
}
