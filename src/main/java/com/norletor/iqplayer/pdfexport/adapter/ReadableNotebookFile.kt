package com.norletor.iqplayer.pdfexport.adapter

import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.preview.domain.PreviewGeneratorPool

/** The pages of a lesson in document order, with the pool of generators that renders them. */
class ReadableNotebookFile(
    val pages: List<DocumentStructurePage>,
    val generatorPool: PreviewGeneratorPool
)
