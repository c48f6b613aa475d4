package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

interface LessonDocumentEditor {

    /**
     * Nullable, so callers must handle a page that has no editor.
     */
    fun getPageContentEditor(pageId: UUID): PageContentEditor?

    fun getDocumentStructureEditor(): DocumentStructureEditor?

    fun addResource(pageId: UUID, resourceId: UUID, resource: LessonResource)

    fun saveFilePreview(byteArray: ByteArray)

    fun saveFile()

    fun saveFileCopy(destPath: String)
}
