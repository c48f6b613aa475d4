/*
 * Builds a handler that ignores the annotation record passed to it and adds num to the helper's
 * unsupported annotation count.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle

private fun CountUnsupportedAnnotation(helper: PreviewCache.PagePreviewHelper, num: Int) = { _: AnnotationRecordHandle ->
            helper.unsupportedAnnotationCount += num
        }
