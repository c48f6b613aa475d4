/*
 * Lists editing and saving commands on a lesson document; all return Unit, so callers get neither
 * a result nor a completion signal.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

interface LessonDocumentEditor {

    fun getPageContentEditor(pageId: UUID): PageContentEditor

    fun getDocumentStructureEditor(): DocumentStructureEditor

    fun addResource(pageId: UUID, resourceId: UUID, resource: LessonResource)

    fun saveFilePreview(byteArray: ByteArray)

    fun saveFile()

    fun saveFileCopy(destPath: String)
}
