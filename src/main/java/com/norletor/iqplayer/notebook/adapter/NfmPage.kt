/*
 * One page read from a notebook, holding its title, native record and style handles, size,
 * optional bounds, and its foreground annotations, background annotations and widgets.
 */
package com.norletor.iqplayer.notebook.adapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle

internal interface NfmPage {
    val title: String
    val pageRecord: PageRecordHandle
    val pageSize: NfmPageSize
    val pageBounds: NfmPageBounds?
    val styleRecord: PageStyleRecordHandle
    fun takeForegroundAnnotations(): Array<AnnotationRecordHandle>
    fun takeBackgroundAnnotations(): Array<AnnotationRecordHandle>
    fun takeWidgets(): Array<NfmWidget>
}
