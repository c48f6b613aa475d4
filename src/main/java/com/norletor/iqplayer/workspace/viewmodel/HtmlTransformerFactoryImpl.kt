/*
 * Each call builds a new HtmlTransformerImpl bound to the given annotation, so no transformer is
 * cached or shared between annotations.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle

internal class HtmlTransformerFactoryImpl : HtmlTransformerFactory {
    override fun create(annotation: AnnotationRecordHandle): HtmlTransformer {
        return HtmlTransformerImpl(annotation)
    }
}
