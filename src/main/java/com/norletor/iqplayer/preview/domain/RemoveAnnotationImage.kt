/*
 * Builds a callback that, when run, takes the annotation out of the helper's content summary
 * counts with -1.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.lesson.domain.PageAnnotation

/**
 * The counts are adjusted first, and then the image entry keyed by the annotation id is removed.
 */
private fun RemoveAnnotationImage(helper: PreviewCache.PagePreviewHelper, record: PageAnnotation): () -> Unit = {
                    helper.updateContentSummaryCounts(record, -1)
                    helper.imageSingleByAnnotationId.remove(record.id)
            }
