/*
 * Holds a page-conversion panel's state as flows. Setters push a preview image and a page content
 * summary into state flows, and convertPage publishes conversion events. Derived flows combine
 * these: visibility needs an active collector of conversionEvents and a summary other than
 * DISABLED, and convertibility needs a CONTENT summary and a loaded preview.
 */
package com.norletor.notebookplayer.classpanel.server.ui.conversionpanel

import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.notebookplayer.classpanel.server.domain.Image
import com.norletor.notebookplayer.classpanel.server.domain.LessonPageLabConversionType
import com.norletor.notebookplayer.classpanel.server.ui.PageContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn

class ConversionPanelViewModel(scope: CoroutineScope){

    private val _pagePreview = MutableStateFlow<Image?>(null)
    private val _conversionEvent: MutableSharedFlow<PageConversionEvent> = mutablePublishFlow<PageConversionEvent>()
    private val _contentSummary = MutableStateFlow<PageContentType?>(null)
    private val _isVisible = MutableStateFlow(false)

    /**
     * True while no image has been set, or while the set image reports isNull.
     */
    val isPreviewLoading: Flow<Boolean> = _pagePreview.map { it == null || it.isNull }

    val pagePreview: Flow<Image> = _pagePreview.filterNotNull()

    // The panel is shown while someone is collecting conversion events
    val conversionEvents: Flow<PageConversionEvent> = _conversionEvent
        .filterNotNull()
        .onStart { _isVisible.value = true }
        .onCompletion { _isVisible.value = false }
        .shareIn(scope, started = SharingStarted.WhileSubscribed())

    val contentSummary: Flow<PageContentType> = _contentSummary.filterNotNull()

    /**
     * combine waits for both sources, and contentSummary filters out null, so this emits nothing
     * from combine until setContentSummary has been called.
     */
    val isVisible: Flow<Boolean> = combine(
        _isVisible,
        contentSummary.map { it != PageContentType.DISABLED }
    ) { isVisible, hasContent -> isVisible && hasContent }.emitOnStart(false)

    /**
     * Emits only once a summary exists, and is true only for CONTENT with a loaded preview.
     */
    val isConvertible: Flow<Boolean> = contentSummary
        .map { it == PageContentType.CONTENT }
        .combine(isPreviewLoading) { hasContent, previewLoading -> hasContent && !previewLoading }

    fun setPagePreview(pagePreview: Image) {
        _pagePreview.value = pagePreview
    }

    /**
     * Returns tryEmit's result, so false means the event was not accepted without suspending.
     */
    fun convertPage(conversionType: LessonPageLabConversionType): Boolean =
        _conversionEvent.tryEmit(PageConversionEvent(conversionType))

    fun setContentSummary(contentSummary: PageContentType) {
        _contentSummary.value = contentSummary
    }
}
