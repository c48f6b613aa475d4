/*
 * Declares how a transformer is obtained for one annotation record.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle

internal interface HtmlTransformerFactory {
    fun create(annotation: AnnotationRecordHandle): HtmlTransformer
}
