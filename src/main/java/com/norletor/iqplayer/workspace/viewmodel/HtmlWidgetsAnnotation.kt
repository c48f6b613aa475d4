/*
 * Pairs an annotation with its widget configuration; widget stays null unless one is given.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle

internal data class HtmlWidgetsAnnotation(
    val annotation: AnnotationRecordHandle,
    val widget: HtmlWidgetConfig? = null,
)
